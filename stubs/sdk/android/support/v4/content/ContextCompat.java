// Stand-in for the support library's ContextCompat (support-v4 r7 lacks it): the one method the app calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
