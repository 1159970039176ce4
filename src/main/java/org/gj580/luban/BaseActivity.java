/*
 * Base screen that locks portrait orientation, owns a progress indicator and sends JSON POST
 * requests through the application's Volley queue. Each reply becomes a call to the requestSuccess
 * or requestFaile hook, which subclasses override. A single request goes through startRequest,
 * whose listeners run on the main thread. A batch goes through startRequestList, whose worker
 * thread blocks on one future per URL and posts each result to mHandler for main-thread dispatch.
 * Both paths share the indicator: setProgressType picks a popup or a dialog, showProgress creates
 * it lazily, and each completion path calls dismissProgress.
 */
package org.gj580.luban;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.LuBanProgressDailog;
import cn.gj580.luban.ui.LuBanProgressPopup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * Created lazily by setProgressText or showProgress, so at most one popup and one dialog exist
     * per activity.
     */
    private LuBanProgressPopup mProgressPopup;
    private LuBanProgressDailog mProgressDailog;
    /**
     * Chooses which indicator setProgressText and showProgress use; it is false by default, so the
     * popup is used unless setProgressType(true) is called first.
     */
    private boolean isDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置成竖屏
        NormalTools.initTitleBackgroud(BaseActivity.this);
    }

    /**
     * The first call for the current type builds that indicator with the text; later calls update
     * the text of whichever indicators already exist.
     */
    public void setProgressText(String text) {
        if (mProgressPopup == null && !isDailog) {
            mProgressPopup = new LuBanProgressPopup(this, text);
        } else if (mProgressDailog == null && isDailog) {
            mProgressDailog = new LuBanProgressDailog(this, text);
        } else {
            if (mProgressPopup != null) {
                mProgressPopup.setText(text);
            }
            if (mProgressDailog != null) {
                mProgressDailog.setText(text);
            }
        }
    }

    protected void setProgressType(boolean isDialog) {
        isDailog = isDialog;
    }

    public void showProgress() {
        if (!isDailog) {
            if (mProgressPopup == null)
                mProgressPopup = new LuBanProgressPopup(this);
            mProgressPopup.show();
        } else {
            if (mProgressDailog == null)
                mProgressDailog = new LuBanProgressDailog(this);
            mProgressDailog.show();
        }
    }

    public void dismissProgress() {
        // Both kinds are checked, since setProgressType may switch the type after one indicator
        // was already created.
        if (mProgressPopup != null && mProgressPopup.isShowing()) {
            mProgressPopup.dismiss();
        }
        if (mProgressDailog != null && mProgressDailog.isShowing()) {
            mProgressDailog.dismiss();
        }
    }

    /**
     * 设置要显示网络请求的提示吐司
     */
    protected void setRequestToastIsShow() {

    }

    //post请求
    public void startRequest(String url, JSONObject jo, boolean isShowProgress, int tag) {
        // The same flag also decides whether failure toasts appear, because createRequest receives
        // it as isShowToast.
        if (isShowProgress) {
            showProgress();
        }
        Request<JSONObject> request = createRequest(url, jo, tag, isShowProgress);
        app().addToRequestQueue(request);
        // start() follows every add, so a queue halted by stopRequest runs again on the next
        // request.
        app().getRequestQueue().start();
    }

    private Request<JSONObject> createRequest(String url, JSONObject jo, final int tag, final boolean isShowToast) {
        Request<JSONObject> req = new JsonObjectRequest(url, jo, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A reply counts as success only when its "code" field equals 1; any other
                    // value goes to requestFaile unchanged, e.g. a reply with code 3 gives
                    // requestFaile(null, 3, tag).
                    if(code==1){
                        requestSuccess(response, tag);
                    }else{
                        if(isShowToast){
                            NormalTools.toastHint(getApplicationContext(), response.getJSONObject("error").getString("message"));
                        }
                        requestFaile(null, code, tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestFaile(null, -2, tag);
                }
                // Runs after both outcomes of a parsed reply, so the indicator never stays up.
                dismissProgress();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(isShowToast){
                    NormalTools.toastHint(getApplicationContext(), "对不起,服务器刚刚正在开小差");
                }
                error.printStackTrace();
                // Transport failures, timeouts included, are reported as code -1 together with the
                // Volley error.
                requestFaile(error, -1, tag);
                dismissProgress();
            }
        });
        // Caching is off, so each call reaches the server.
        req.setShouldCache(false);
        return req;
    }


    private Request<JSONObject> createRequest(String url, JSONObject jo, RequestFuture<JSONObject> future) {
        // The future serves as both success and error listener, so future.get() returns the reply
        // or throws ExecutionException wrapping the Volley error.
        Request<JSONObject> req = new JsonObjectRequest(url, jo, future, future);
        req.setShouldCache(false);
        return req;
    }

    /**
     * 批量发起请求
     */
    public void startRequestList(final String[] urls, final JSONObject[] jos, final boolean isShowProgress, final int tag) {
        // Each URL pairs with the JSON body at the same index. Results arrive with tag + index,
        // e.g. tag 100 with three URLs gives 100, 101 and 102.
        if (urls.length != jos.length) {
            throw new ArrayIndexOutOfBoundsException("urls 与  jos 长度不一致 不匹配");
        }
        if (isShowProgress) {
            showProgress();
        }
        // The loop waits on each future before adding the next request, so batch requests run one
        // at a time in array order.
        new Thread() {
            public void run() {
                JSONObject[] results = new JSONObject[urls.length];
                for (int i = 0; i < urls.length; i++) {
                    RequestFuture<JSONObject> future = RequestFuture.newFuture();
                    Request<JSONObject> req = createRequest(urls[i], jos[i], future);
                    //设置超时时间与重试次数
                    req.setRetryPolicy(new DefaultRetryPolicy( 5000, 2,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    app().addToRequestQueue(req);
                    Message msg = Message.obtain();
                    msg.what = 10099;
                    msg.arg1 = 0;
                    results[i] = getJson(future, tag + i, msg);
                }
                // Sent only after every future has finished, so the indicator is dismissed once
                // for the whole batch.
                mHandler.sendEmptyMessage(100999);
            }

            // Blocks until the reply arrives, then sends its code in arg1 and the reply in obj. If
            // get() fails, result stays null and code -2 is sent with no object. If the reply
            // lacks "code", arg1 counts down from 0 and the same future is read again: 0, -1 and
            // -2 each retry, at -3 the recursion stops and -2 is sent, so four reads in all.
            private JSONObject getJson(RequestFuture<JSONObject> future, int tag, Message msg) {
                JSONObject result = null;
                msg.arg2 = tag;
                try {
                    result = future.get();
                    int code = result.getInt("code");
                    msg.arg1 = code;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                    L.i("BaseActivity", result.toString());
                    return result;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //当code小于-2时候不进行重复获取数据
                if (msg.arg1 > -3 && result != null) {
                    msg.arg1--;
                    L.w("BaseActivity", "请求异常！进行重复获取 tag:" + tag);
                    result = getJson(future, tag, msg);
                } else {
                    msg.arg1 = -2;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
                return result;
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message kinds 10099 and 100999 belong to the batch path; any other kind goes to the
            // overridable handleMessage.
            switch (msg.what) {
                case 10099:
                    if (msg.arg1 == 1) {
                        BaseActivity.this.requestSuccess((JSONObject) msg.obj, msg.arg2);
                    } else if (msg.arg1 > 0) {
                        try {
                            Toast.makeText(BaseActivity.this.getApplicationContext(), ((JSONObject) msg.obj).getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        NormalTools.toastHint(BaseActivity.this.getApplicationContext(), "服务器异常");
                        BaseActivity.this.requestFaile(null, msg.arg1, msg.arg2);
                    }
                    break;
                case 100999:
                    BaseActivity.this.dismissProgress();
                    break;
                default:
                    BaseActivity.this.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Receives mHandler messages whose what is neither 10099 nor 100999; does nothing by default.
     */
    protected void handleMessage(Message msg) {

    }

    /**
     * 访问网络成功后调用这个方法
     *
     * @param result
     * @param tag
     */
    protected void requestSuccess(JSONObject result, int tag) {

    }

    /**
     * Called on the main thread with code -1 for a transport error, -2 for an unreadable reply, or
     * the server's own code. The error argument is non-null only for -1 from startRequest.
     */
    protected void requestFaile(VolleyError error, int code, int tag) {
    }

    /**
     * Hides the indicator so it does not outlive the visible screen.
     */
    @Override
    protected void onStop() {
        dismissProgress();

        super.onStop();
    }

    public void stopRequest() {
        // Halts the queue returned by the application instance until the next startRequest starts
        // it again.
        app().getRequestQueue().stop();
        dismissProgress();
    }

    public LuBanApplication app() {
        return LuBanApplication.getAppInstance();
    }

}
