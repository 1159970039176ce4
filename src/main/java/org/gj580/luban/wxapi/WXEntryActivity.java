package org.gj580.luban.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.gj580.luban.tools.LoginBindWinXin;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录结果回调(微信 SDK 约定的类名)：把授权结果交给 LoginBindWinXin，随即关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (resp instanceof SendAuth.Resp) {
			LoginBindWinXin.setAuthResp((SendAuth.Resp) resp);
		}
	}
}
