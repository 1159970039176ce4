// Stand-in for the WeChat sign-in and payment service: answers every request "cancelled" through the app's <package>.wxapi.WXEntryActivity / WXPayEntryActivity unless a test called grantNext; a granted payment is first posted, with its prepayid, to the backend the app is set to (luban.server).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import standin.PaymentNotice;

public class WXAPIFactory {
	private static boolean granted;
	private static String grantedCode;

	/**
	 * Test hook: the next request is granted (errCode 0); a sign-in answer then carries this code,
	 * which the app exchanges for the account's token.
	 */
	public static void grantNext(String code) {
		granted = true;
		grantedCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private String appId;
		private boolean registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			appId = id;
			registered = id != null && id.length() > 0;
			return registered;
		}

		/**
		 * Builds the answer here and starts the app's own entry activity directly, whereas the
		 * WeChat SDK hands the request to the WeChat app; any request other than PayReq or
		 * SendAuth.Req gives false.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered) {
				return false;
			}
			BaseResp resp;
			String entry;
			if (req instanceof PayReq) {
				PayResp pay = new PayResp();
				pay.prepayId = ((PayReq) req).prepayId;
				pay.extData = ((PayReq) req).extData;
				resp = pay;
				entry = ".wxapi.WXPayEntryActivity";
			} else if (req instanceof SendAuth.Req) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.state = ((SendAuth.Req) req).state;
				auth.code = granted ? grantedCode : null;
				resp = auth;
				entry = ".wxapi.WXEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			resp.errCode = granted ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
			if (granted && resp instanceof PayResp) {
				PaymentNotice.post(PaymentNotice.onBackend("wxpay/notifyData"), "prepayid", ((PayResp) resp).prepayId,
						"result_code", "SUCCESS");
			}
			granted = false;
			grantedCode = null;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry));
			intent.putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				return false;
			}
			return true;
		}

		/**
		 * Only answers reach the handler: unlike the WeChat SDK, this stub never calls onReq.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle b = intent == null ? null : intent.getExtras();
			if (b == null || !b.containsKey("wx_resp_type")) {
				return false;
			}
			BaseResp resp;
			switch (b.getInt("wx_resp_type")) {
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(b);
			handler.onResp(resp);
			return true;
		}
	}
}
