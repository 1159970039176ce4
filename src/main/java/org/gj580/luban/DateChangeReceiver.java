/*
 * Broadcast receiver whose onReceive ignores every intent it is given.
 */
package org.gj580.luban;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DateChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
