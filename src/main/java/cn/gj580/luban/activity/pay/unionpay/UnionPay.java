/*
 * Starts a UnionPay payment in two steps. First a Volley request asks the server for a transaction
 * number (tn); then UPPayAssistEx opens the payment plugin with it. pay returns at once, and
 * failures at any step before the plugin opens go to onFail, which subclasses override.
 */
package cn.gj580.luban.activity.pay.unionpay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.unionpay.UPPayAssistEx;

import org.gj580.luban.Config;
import org.gj580.luban.LuBanApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付调用：向服务器取交易流水号(tn)后启动银联控件，
 * 支付结果由调用的 Activity 在 onActivityResult 中以 pay_result 收到
 */
public class UnionPay {

    Activity context;

    /** "00" 正式环境 */
    private static final String MODE = "00";

    public UnionPay(Activity context) {
        this.context = context;
    }

    /**
     * price is sent unchanged as total_fee, and the order uuid as attach.
     */
    public void pay(String userID, String orderUuid, int price) {
        LuBanApplication app = (LuBanApplication) context.getApplication();
        JSONObject jr = new JSONObject();
        try {
            jr.put("userID", userID);
            jr.put("attach", orderUuid);
            jr.put("total_fee", price);
            jr.put("sessionID", app.getSessionToken().getSessionID());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the request body cannot be built, the failure is reported and nothing is sent.
            onFail();
            return;
        }
        Log.i("UnionPay", "传递：" + orderUuid + " " + price);
        Request<JSONObject> req = new JsonObjectRequest(Config.UNIONPAY, jr,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        String tn = data == null ? null : data.optString("tn", null);
                        // Both code == 1 and a tn inside data are required. A missing data object
                        // or tn counts as an error even when code is 1.
                        if (response.optInt("code") == 1 && tn != null) {
                            UPPayAssistEx.startPay(context, tn, MODE);
                        } else {
                            JSONObject error = response.optJSONObject("error");
                            // The server's error.message is added when present; otherwise only the
                            // fixed prefix is shown.
                            Toast.makeText(context, "返回错误" + (error == null ? "" : error.optString("message")),
                                    Toast.LENGTH_SHORT).show();
                            onFail();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "订单获取异常", Toast.LENGTH_SHORT).show();
                        onFail();
                    }
                });
        // Volley delivers onResponse and onErrorResponse on the main thread, so the Toasts and
        // startPay run there.
        app.addToRequestQueue(req);
    }

    /**
     * Called for a body build error, a server error or a network error. The plugin's own result
     * arrives through onActivityResult instead.
     */
    protected void onFail() {
        Log.i("UnionPay", "支付未完成");
    }
}
