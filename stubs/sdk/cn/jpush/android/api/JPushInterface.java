// Stand-in for the JPush push service: keeps alias, tags and the stopped state; pushes reach the app only as the broadcasts named by ACTION_* / EXTRA_* below.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	/** A custom (in-app) message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** A notification was shown. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** The message text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** The extras sent with a message or notification (a JSON string). */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static boolean debug;
	private static boolean initialized;
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		initialized = true;
		log("init");
	}

	public static void setAliasAndTags(Context context, final String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		alias = newAlias;
		tags = newTags == null ? Collections.<String>emptySet() : new HashSet<String>(newTags);
		log("alias=" + alias + " tags=" + tags);
		if (callback != null) {
			final Set<String> given = tags;
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, given);
				}
			});
		}
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		setAliasAndTags(context, newAlias, tags, callback);
	}

	/** Removes the notifications shown by the app. */
	public static void clearAllNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static void onResume(Activity activity) {
		log("resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		log("pause " + activity.getClass().getSimpleName());
	}

	public static void stopPush(Context context) {
		stopped = true;
		log("stopPush");
	}

	public static void resumePush(Context context) {
		stopped = false;
		log("resumePush");
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	private static void log(String msg) {
		if (debug) {
			Log.d(TAG, msg + (initialized ? "" : " (not initialised)"));
		}
	}
}
