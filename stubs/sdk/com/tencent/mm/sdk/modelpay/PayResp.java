// Stand-in for the WeChat SDK's payment answer.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		b.putString("wx_resp_prepayid", prepayId);
		b.putString("wx_resp_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle b) {
		super.fromBundle(b);
		prepayId = b.getString("wx_resp_prepayid");
		extData = b.getString("wx_resp_extdata");
	}
}
