/*
 * Signs in or binds an account through QQ. startLogin opens the Tencent login. The result must
 * come back through onActivityResultData to reach loginListener, which stores the openid and token
 * and calls checkIdExist. checkExist then logs in with the openid or moves to registration with
 * the Tencent instance. getBindJson fetches the QQ nickname and passes it, with the openid, to
 * sendBindJson.
 */
package cn.gj580.luban.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 登录/绑定：授权结果经 onActivityResult 转到 onActivityResultData
 */
public class LoginBindQQ extends LoginBind {
    private static final String APP_ID = "QQ_APP_ID_PLACEHOLDER";

    private final Tencent mTencent;
    private final IUiListener loginListener;

    public LoginBindQQ(Activity activity) {
        super(activity);
        // Login type 2 marks QQ.
        loginType = 2;
        mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        loginListener = new QQBaseUIListener(activity) {
            @Override
            protected void doComplete(JSONObject values) {
                try {
                    // A response without openid, access_token or expires_in throws here. It is
                    // then sent to onError with code -1, which closes the dialog and reports
                    // failure.
                    mTencent.setOpenId(values.getString("openid"));
                    mTencent.setAccessToken(values.getString("access_token"), values.getString("expires_in"));
                    checkIdExist(mTencent.getOpenId());
                } catch (JSONException e) {
                    onError(new UiError(-1, "QQ返回数据异常", values.toString()));
                }
            }

            @Override
            public void onError(UiError e) {
                super.onError(e);
                dissmissDialog();
                onFail();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                dissmissDialog();
                onFail();
            }
        };
    }

    @Override
    public void startLogin() {
        super.startLogin();
        // Requests the "all" scope through the shared listener.
        mTencent.login(context, "all", loginListener);
    }

    @Override
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        // The activity must forward its onActivityResult here; otherwise loginListener never
        // receives the result.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void checkExist(boolean isExist) {
        if (isExist) {
            // The openid is used as both arguments.
            luBanLogin(mTencent.getOpenId(), mTencent.getOpenId());
        } else {
            goToRegister(mTencent);
        }
    }

    /** 取 QQ 昵称后发送绑定数据；取不到昵称时只绑定 QQId */
    @Override
    public void getBindJson(final Handler h) {
        // Every callback ends in sendBindJson; error and cancel send a null nickname, so the bind
        // still proceeds.
        new UserInfo(context, mTencent.getQQToken()).getUserInfo(new QQBaseUIListener(context) {
            @Override
            protected void doComplete(JSONObject values) {
                sendBindJson(h, values.optString("nickname", null));
            }

            @Override
            public void onError(UiError e) {
                sendBindJson(h, null);
            }

            @Override
            public void onCancel() {
                sendBindJson(h, null);
            }
        });
    }

    private void sendBindJson(Handler h, String nickname) {
        // Sends the openid under QQId and the nickname under QQNiCheng.
        sendBindJson(h, "QQId", mTencent.getOpenId(), "QQNiCheng", nickname);
    }
}
