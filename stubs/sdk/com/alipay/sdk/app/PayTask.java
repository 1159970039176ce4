// Stand-in for the Alipay payment service: pay() answers "cancelled" (resultStatus 6001) unless a test called grantNext first; a granted payment is first posted to the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PaymentNotice;

public class PayTask {
	private static boolean granted;

	/** Test hook: the next payment is made (resultStatus 9000). */
	public static void grantNext() {
		granted = true;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the order described by orderInfo (key="value" pairs joined by &amp;). Blocks, so it must be
	 * called off the main thread. Answers "resultStatus={..};memo={..};result={..}".
	 */
	public synchronized String pay(String orderInfo, boolean showLoading) {
		if (orderInfo == null || !orderInfo.contains("out_trade_no=") || !orderInfo.contains("total_fee=")) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		if (granted) {
			granted = false;
			PaymentNotice.post(field(orderInfo, "notify_url"), "out_trade_no", field(orderInfo, "out_trade_no"),
					"total_fee", field(orderInfo, "total_fee"), "trade_status", "TRADE_SUCCESS");
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	private static String field(String orderInfo, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
