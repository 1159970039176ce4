// Stand-in for the WeChat SDK's sign-in request and answer (the answer carries a one-time code).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("wx_resp_code", code);
			b.putString("wx_resp_state", state);
		}

		@Override
		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			code = b.getString("wx_resp_code");
			state = b.getString("wx_resp_state");
		}
	}
}
