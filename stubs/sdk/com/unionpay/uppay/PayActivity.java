// Stand-in for the UnionPay payment screen: answers at once with the pay_result UPPayAssistEx put in its intent.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", getIntent().getStringExtra("pay_result")));
		finish();
	}
}
