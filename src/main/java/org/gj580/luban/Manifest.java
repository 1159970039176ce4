/*
 * Holds the permission string used to deliver JPush messages to this app.
 */
package org.gj580.luban;

/**
 * 配置权限的类 记住这个类名与路径不要修改 AndroidManifest文件中将用到
 * 
 */
public final class Manifest {
	public final static class permission {
		///极光推送权限
		public final static String JPUSH_MESSAGE = "org.gj580.luban.permission.JPUSH_MESSAGE";
	}
}
