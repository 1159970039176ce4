// Stand-in for the Weibo SDK's listener of a sign-in answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
	/** values: uid, access_token, expires_in. */
	void onComplete(Bundle values);

	void onCancel();
}
