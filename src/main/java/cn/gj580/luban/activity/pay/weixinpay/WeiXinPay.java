/*
 * Starts an in-app payment for one order. The constructor creates an IWXAPI handle for the
 * activity and registers the app id. pay() posts the user, order, amount and session to the
 * server's prepay endpoint through the application's Volley queue. If the reply's data object has
 * no retcode, its fields fill a PayReq that goes to the SDK, and sendReq's boolean picks onSuccess
 * or onFail. Each failure path (request build, error reply, bad reply, network error) ends in
 * onFail, and subclasses override the two empty hooks to react.
 */
package cn.gj580.luban.activity.pay.weixinpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.gj580.luban.Config;
import org.gj580.luban.LuBanApplication;
import org.json.JSONException;
import org.json.JSONObject;

/** 微信支付调用 */
public class WeiXinPay {

    /**
     * Gives pay() the application and its request queue, and is the context for every toast.
     */
    Activity context;

    private IWXAPI api;

    public WeiXinPay(Activity context) {
        this.context = context;

        // The handle is bound to this activity, and registration happens here so the app id is set
        // before pay() sends anything.
        api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Holds the request from the latest successful prepay reply; each reply replaces it.
     */
    private PayReq req;

    /**
     * The order uuid goes to the server as attach and price goes as total_fee, both unchanged; the
     * result arrives later through the callbacks, not as a return value.
     */
    public void pay(final String userID, String orderUuid, int price) {
        final LuBanApplication app = (LuBanApplication) context.getApplication();

        JSONObject jr = new JSONObject();
        try {
            jr.put("userID", userID);
            jr.put("attach", orderUuid);
            jr.put("total_fee", price);
            // Reads the session without a null check, so a session token must exist before pay()
            // is called.
            jr.put("sessionID", app.getSessionToken().getSessionID());
            jr.put("body", "鲁班联盟订单");
        } catch (JSONException e) {
            e.printStackTrace();
            onFail();
            return;
        }

        // 不记录 sessionID
        Log.i("WeiXinPay", "传递：" + orderUuid + " " + price);
        Request<JSONObject> lureq = new JsonObjectRequest(Config.WXPAY, jr,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        Log.d("PAY_GET", "返回:" + arg0);
                        try {
                            JSONObject data = arg0.getJSONObject("data");
                            // A retcode key inside data marks an error reply; its message is read
                            // from retmsg on the top-level response.
                            if (data != null && !data.has("retcode")) {
                                req = new PayReq();
                                req.appId = data.getString("appid");
                                req.partnerId = data.getString("partnerid");
                                req.prepayId = data.getString("prepayid");
                                req.nonceStr = data.getString("noncestr");
                                req.timeStamp = data.getString("timestamp");
                                req.packageValue = data.getString("package");
                                req.sign = data.getString("sign");
                                req.extData = "app data";
                                // A true result only means the SDK accepted the request, so
                                // onSuccess runs before the user finishes paying.
                                if (api.sendReq(req)) {
                                    onSuccess();
                                } else {
                                    onFail();
                                }
                            } else {
                                Log.d("PAY_GET", "返回错误" + arg0.getString("retmsg"));
                                Toast.makeText(context, "返回错误" + arg0.getString("retmsg"),
                                        Toast.LENGTH_SHORT).show();

                                onFail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "返回错误", Toast.LENGTH_SHORT).show();

                            onFail();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                arg0.printStackTrace();
                Toast.makeText(context, "订单获取异常", Toast.LENGTH_SHORT).show();

                onFail();
            }
        });

        // The request runs asynchronously, and pay() returns before either listener runs.
        app.addToRequestQueue(lureq);
    }

    protected void onSuccess() {

    }

    protected void onFail() {

    }
}
