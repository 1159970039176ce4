/*
 * Starts an Alipay payment from an order string and reports the result on the main thread.
 * setOrderInfo must be called before pay, or a null order string is passed. pay runs the blocking
 * SDK call on a new thread, reads resultStatus from the result and posts the outcome. Subclasses
 * override onSuccess and onFail; by default both only log.
 */
package cn.gj580.luban.activity.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gj580.luban.Config;
import org.gj580.luban.L;

/** 支付宝支付调用：支付结果在 UI 线程回调 onSuccess / onFail */
public class AliPay {

    Activity context;

    private String orderInfo;

    /**
     * Bound to the main looper, so the callbacks run on the UI thread whichever thread created
     * this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AliPay(Activity context) {
        this.context = context;
    }

    /**
     * 订单信息
     *
     * @param subject 商品名称
     * @param body 商品描述
     * @param price 金额(元)
     * @param outTradeNo 订单编号
     */
    public void setOrderInfo(String subject, String body, String price, String outTradeNo) {
        // Builds key="value" pairs joined by &. The values are inserted as given, and notify_url
        // always comes from Config.PAY_NOTIFI.
        orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"&notify_url=\"" + Config.PAY_NOTIFI + "\"";
    }

    public void pay() {
        new Thread() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, which is why it runs on its own
                // thread.
                final String result = new PayTask(context).pay(orderInfo, true);
                L.i("AliPay", result);
                // Takes the digits between the braces; "resultStatus={9000};..." yields "9000".
                // With no match, the status is "" and is treated as a failure.
                Matcher m = Pattern.compile("resultStatus=\\{(\\d*)\\}").matcher(result);
                final String status = m.find() ? m.group(1) : "";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            onSuccess();
                        } else {
                            // 6001 用户取消，其余为支付失败
                            Toast.makeText(context, "6001".equals(status) ? "支付已取消" : "支付失败",
                                    Toast.LENGTH_SHORT).show();
                            onFail();
                        }
                    }
                });
            }
        }.start();
    }

    protected void onSuccess() {
        L.i("AliPay", "支付成功");
    }

    protected void onFail() {
        L.i("AliPay", "支付未完成");
    }
}
