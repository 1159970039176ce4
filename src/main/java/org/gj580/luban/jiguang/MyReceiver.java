package org.gj580.luban.jiguang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.gj580.luban.bean.OrderInformation;
import cn.jpush.android.api.JPushInterface;

import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送接收器：消息或通知的附加字段(EXTRA_EXTRA)带一个订单(服务器返回的订单记录 JSON)时，
 * 存入 app.allOrderTable 再通知订单页
 */
public class MyReceiver extends BroadcastReceiver {

	/** 订单推送监听 */
	public interface NotifiOrderChange {
		void onReceive(OrderInformation order);
	}

	private static NotifiOrderChange notifiOrderChange;

	public static void setNotifiOrderChange(NotifiOrderChange change) {
		notifiOrderChange = change;
	}

	public static void clearNotifiOrderChange() {
		notifiOrderChange = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				&& !JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			return;
		}
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (TextUtils.isEmpty(extra)) {
			return;
		}
		OrderInformation order;
		try {
			order = OrderInformation.parseJSONObject(new JSONObject(extra));
		} catch (JSONException e) {
			L.w("MyReceiver", e);
			return;
		}
		if (order == null || order.getUuid() == null) {
			return;
		}
		// 先放入订单表，列表只保存 uuid
		LuBanApplication.getAppInstance().allOrderTable.put(order.getUuid(), order);
		if (notifiOrderChange != null) {
			notifiOrderChange.onReceive(order);
		}
	}
}
