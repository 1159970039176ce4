// Stand-in for the UnionPay payment service: startPay answers pay_result "cancel" to the activity's onActivityResult (through uppay.PayActivity) unless a test called grantNext; a granted payment is first posted, with its tn, to the backend the app is set to (luban.server).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

import standin.PaymentNotice;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	private static boolean granted;

	/** Test hook: the next payment is made (pay_result "success"). */
	public static void grantNext() {
		granted = true;
	}

	/** Pays the transaction tn; mode "00" production, "01" test. */
	public static int startPay(Activity activity, String tn, String mode) {
		String result;
		if (tn == null || tn.length() == 0) {
			result = "fail";
		} else {
			result = granted ? "success" : "cancel";
		}
		granted = false;
		if ("success".equals(result)) {
			PaymentNotice.post(PaymentNotice.onBackend("unionpay/notifyData"), "tn", tn, "respCode", "00");
		}
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("pay_result", result);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
