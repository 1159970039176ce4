package org.gj580.luban.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.tools.LoginBindWinXin;
import cn.gj580.luban.tools.NormalTools;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.gj580.luban.LuBanApplication;

/**
 * 微信支付结果回调(微信 SDK 约定的类名)：按结果设置 goMainActivityAction，
 * 成功时回到主页面订单页(MainActivity 读取 "paysuccess")，取消或失败时回到支付页(OrderGoPay 读取)
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, LoginBindWinXin.APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	/** 微信发来的请求：本应用不处理 */
	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		LuBanApplication app = LuBanApplication.getAppInstance();
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			app.goMainActivityAction = "paysuccess";
			NormalTools.toastHint(getApplicationContext(), "支付成功");
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			app.goMainActivityAction = "cancle pay";
			NormalTools.toastHint(getApplicationContext(), "支付已取消");
		} else {
			app.goMainActivityAction = "fail pay";
			NormalTools.toastHint(getApplicationContext(), "支付失败");
		}
	}
}
