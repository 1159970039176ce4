/*
 * Signs in or binds an account through Weibo single sign-on. startLogin asks SsoHandler to
 * authorize. The activity must forward its results to onActivityResultData so the listener fires.
 * A valid token leads to checkIdExist with the uid, and checkExist then logs in or registers.
 * getBindJson reads the screen name from the users/show API and sends it with the uid.
 */
package cn.gj580.luban.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.gj580.luban.L;
import org.json.JSONObject;

/**
 * 微博登录/绑定：授权结果经 onActivityResult 转到 onActivityResultData
 */
public class LoginBindWeiBo extends LoginBind {
    private static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
    /** 微博开放接口地址 */
    public static final String WEIBO_API = System.getProperty("luban.weibo.api", "https://api.weibo.com/");

    private final SsoHandler ssoHandler;
    private Oauth2AccessToken mAccessToken;

    public LoginBindWeiBo(Activity activity) {
        super(activity);
        // Login type 3 marks Weibo.
        loginType = 3;
        ssoHandler = new SsoHandler(activity, APP_KEY);
    }

    @Override
    public void startLogin() {
        super.startLogin();
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                // A token parsed from the bundle but not valid is reported as a failed login.
                if (mAccessToken.isSessionValid()) {
                    checkIdExist(mAccessToken.getUid());
                } else {
                    fail("微博登录失败");
                }
            }

            @Override
            public void onCancel() {
                fail("微博登录已取消");
            }
        });
    }

    @Override
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void checkExist(boolean isExist) {
        if (isExist) {
            // The uid is used as both arguments.
            luBanLogin(mAccessToken.getUid(), mAccessToken.getUid());
        } else {
            goToRegister(mAccessToken);
        }
    }

    /** 取微博昵称后发送绑定数据；取不到昵称时只绑定 WeiboId */
    @Override
    public void getBindJson(final Handler h) {
        // A GET with the token and uid as query parameters; mAccessToken must already be set by a
        // completed login.
        JsonObjectRequest req = new JsonObjectRequest(WEIBO_API + "2/users/show.json?access_token="
                + mAccessToken.getToken() + "&uid=" + mAccessToken.getUid(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // screen_name becomes null when the response lacks it.
                        sendBindJson(h, response.optString("screen_name", null));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, the cause is logged and the bind goes on without a
                        // nickname.
                        L.w("LoginBindWeiBo", error.getCause() + "");
                        sendBindJson(h, null);
                    }
                });
        app.addToRequestQueue(req);
        // Starts the shared queue after adding the request.
        app.getRequestQueue().start();
    }

    private void sendBindJson(Handler h, String nickname) {
        // Sends the uid under WeiboId and the screen name under WeiboNiCheng.
        sendBindJson(h, "WeiboId", mAccessToken.getUid(), "WeiboNiCheng", nickname);
    }
}
