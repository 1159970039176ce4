// Stand-in for the JPush SDK's callback of an alias/tags setting.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** status 0 = success. */
	void gotResult(int status, String alias, Set<String> tags);
}
