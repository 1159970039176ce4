/*
 * Signs in or binds an account through WeChat. startLogin sends an auth request. WXEntryActivity
 * hands the reply to the static setAuthResp, and the screen's onResume calls onActivityRusume,
 * which uses each reply once. A successful code is exchanged for a token on a worker thread
 * through HttpUtil. The parsed WXBean is stored on the main thread and its unionid goes to
 * checkIdExist. checkExist, getBindJson and the bind data all use that unionid.
 */
package cn.gj580.luban.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gj580.luban.bean.weichat.WXBean;
import cn.gj580.luban.bean.weichat.WXUserInfo;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.gj580.luban.L;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录/绑定：授权结果经 wxapi.WXEntryActivity 送回，界面 onResume 时调用 onActivityRusume 继续
 */
public class LoginBindWinXin extends LoginBind {
    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String APP_SECRET = "WX_APP_SECRET_PLACEHOLDER";
    /** 微信开放接口地址 */
    public static final String WX_API = System.getProperty("luban.weixin.api", "https://api.weixin.qq.com/");

    /** 已收到微信授权结果，等待 onActivityRusume 处理 */
    public static boolean isWXLogin;
    /**
     * Static because WXEntryActivity has no reference to this object; it holds at most one reply
     * until the next resume.
     */
    private static SendAuth.Resp authResp;

    private final IWXAPI api;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WXBean wx;

    public LoginBindWinXin(Activity activity) {
        super(activity);
        loginType = 1;
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
        api.registerApp(APP_ID);
    }

    @Override
    public void startLogin() {
        super.startLogin();
        // Clears any earlier reply so a stale result is not handled after a new request.
        isWXLogin = false;
        authResp = null;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // If the request cannot be sent to WeChat, the login fails at once.
        if (!api.sendReq(req)) {
            fail("未能打开微信");
        }
    }

    /** WXEntryActivity 交来的授权结果 */
    public static void setAuthResp(SendAuth.Resp resp) {
        authResp = resp;
        isWXLogin = true;
    }

    public void onActivityRusume() {
        // Taking the reply and clearing it means a later resume cannot handle the same reply
        // twice. With no reply, nothing happens.
        SendAuth.Resp resp = authResp;
        authResp = null;
        isWXLogin = false;
        if (resp == null) {
            return;
        }
        // Cancel gets its own message. Any other error code, or success without a code, is
        // reported as a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            fail("微信登录已取消");
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK || resp.code == null) {
            fail("微信登录失败");
        } else {
            getAccessToken(resp.code);
        }
    }

    /** 用授权码换取 access_token、openid、unionid */
    private void getAccessToken(final String code) {
        new Thread() {
            @Override
            public void run() {
                // On network failure httpsGet returns "", which makes new JSONObject throw. That
                // leaves bean null, as does a response missing any of the three fields.
                String s = HttpUtil.httpsGet(WX_API + "sns/oauth2/access_token?appid=" + APP_ID + "&secret="
                        + APP_SECRET + "&code=" + code + "&grant_type=authorization_code");
                WXBean bean = null;
                try {
                    bean = WXBean.parseJSONObject(new JSONObject(s));
                } catch (JSONException e) {
                    L.w("LoginBindWinXin", e);
                }
                final WXBean result = bean;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the main-looper handler, so wx is set
                        // and read on that thread.
                        if (result == null) {
                            fail("微信登录失败");
                        } else {
                            wx = result;
                            // The unionid, not the openid, identifies the account here.
                            checkIdExist(wx.getUnionid());
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void checkExist(boolean isExist) {
        if (isExist) {
            luBanLogin(wx.getUnionid(), wx.getUnionid());
        } else {
            goToRegister(wx);
        }
    }

    @Override
    public void getBindJson(final Handler h) {
        // Relies on wx having been set by a successful token exchange. The nickname comes from
        // WXUserInfo once onLoadEnd fires.
        final WXUserInfo info = new WXUserInfo(wx);
        info.getUserInfo(new WXUserInfo.OnWXObserve() {
            @Override
            public void onLoadEnd() {
                sendBindJson(h, "WeixinId", wx.getUnionid(), "WeixinNiCheng", info.getNickname());
            }
        });
    }
}
