// Stand-in for the Baidu map SDK's initializer: keeps the application context the map pieces load resources from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context appContext) {
		context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
