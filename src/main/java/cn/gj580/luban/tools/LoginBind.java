/*
 * Base for third-party and phone logins run from an Activity. A subclass sets loginType and calls
 * checkIdExist with an account id, then receives checkExist(true) or checkExist(false) from the
 * server lookup. It then calls either luBanLogin, which passes app.login an observer that calls
 * onLoginEnd, or goToRegister. loginType picks the JSON key for the id in both requests, and one
 * lazily created progress dialog is shared by every step.
 */
package cn.gj580.luban.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.gj580.luban.activity.userspace.RegisterActivity;
import cn.gj580.luban.ui.LuBanProgressDailog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.gj580.luban.Config;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBind {
    private LuBanProgressDailog dialog;
    protected Activity context;
    protected LuBanApplication app;
    /**
     * 1, 2 and 3 select the WeixinId, QQId and WeiboId keys; any other value, including the
     * default 0, selects PhoneNumber.
     */
    protected int loginType;

    public LoginBind(Activity activity) {
        this.context = activity;
        app = LuBanApplication.getAppInstance();
    }

    public void startLogin() {
        if (dialog == null)
            dialog = new LuBanProgressDailog(context, "三方接入中...");
        dialog.show();
    }

    public void dissmissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    private String getLoginType() {
        String s;
        switch (loginType) {
            case 1:
                s = "WeixinId";
                break;
            case 2:
                s = "QQId";
                break;
            case 3:
                s = "WeiboId";
                break;
            default:
                s = "PhoneNumber";
                break;
        }
        return s;
    }

    protected void checkIdExist(String openId) {
        if (dialog == null)
            dialog = new LuBanProgressDailog(context, "三方接入中...");
        dialog.show();
        // The hook runs after the dialog is visible and before the request is built.
        onPrepareLogin();
        JSONObject jr = new JSONObject();
        try {
            // A JSONException here is only logged, so the request is still sent with whatever body
            // was built.
            jr.put(getLoginType(), openId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Config.SEARCH_USER, jr, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                L.i("LoginBind" + getLoginType(), response.toString());
                try {
                    int code = response.getInt("code");
                    // Code 1 means the id is known and 401 means it is not. Any other code, or a
                    // body without a readable code, just closes the dialog without calling
                    // checkExist. The two handled cases leave the dialog open for the following
                    // login or registration step to close.
                    switch (code) {
                        case 1:
                            checkExist(true);
                            break;
                        case 401:
                            checkExist(false);
                            break;
                        default:
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.w(getClass().getSimpleName(), "cause:" + error.getCause() + " msg:" + error.getMessage());
                Toast.makeText(context, "鲁班服务器异常", Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The request goes on the application's shared queue, which is started explicitly here.
        app.addToRequestQueue(req);
        app.getRequestQueue().start();
    }

    protected void checkExist(boolean isExist) {

    }

    protected void goToRegister(Object userData) {
        if (dialog != null)
            dialog.dismiss();
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("loginType", loginType);
        // The user data travels through the application object rather than the Intent; only
        // loginType is put in the extras.
        app.data = userData;
        context.startActivity(intent);
    }

    /**
     * Passed to app.login; when onApplicationDoEnd runs, onLoginEnd is called only if both a
     * session token and a current user are set, so otherwise only the dialog closes.
     */
    private LuBanApplication.OnApplicationObserver obvser = new LuBanApplication.OnApplicationObserver() {
        @Override
        public void onApplicationDoEnd() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (app.getSessionToken() != null && app.getCurrentUser() != null) {
                onLoginEnd();
            }
        }
    };

    protected void luBanLogin(JSONObject object) {
        app.login(object, true, obvser);
    }

    protected void luBanLogin(String openId, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put(getLoginType(), openId);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.i("QQLoginTest", json.toString());
        luBanLogin(json);
    }

    protected void onLoginEnd() {
    }

    protected void onFail() {
    }

    protected void onPrepareLogin() {
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
    }

    protected void getUserInfo(Handler handler) {
    }

    public void getBindJson(Handler handler) {
    }

    /** 把三方账号（及昵称）的 updateUser 请求体交给 handler（what 为 1025） */
    protected void sendBindJson(Handler handler, String idKey, String id, String nickKey, String nickname) {
        JSONObject body = new JSONObject();
        try {
            JSONObject attributes = new JSONObject();
            attributes.put(idKey, id);
            // Omitted when nickname is null, so only the id key is sent.
            if (nickname != null) {
                attributes.put(nickKey, nickname);
            }
            // Needs a logged-in session, since both ids come from app.getSessionToken().
            body.put("uuid", app.getSessionToken().getUserID());
            body.put("sessionID", app.getSessionToken().getSessionID());
            body.put("stringAttributes", attributes);
        } catch (JSONException e) {
            L.w("LoginBind", e);
        }
        // The dialog closes before the handler receives the body.
        dissmissDialog();
        handler.obtainMessage(1025, body).sendToTarget();
    }

    /**
     * Common failure path: closes the dialog, shows msg, then calls the onFail hook.
     */
    protected void fail(String msg) {
        dissmissDialog();
        NormalTools.toastHint(context, msg);
        onFail();
    }
}
