/*
 * Small top-of-screen progress dialog with bold white text beside a spinner, built in code.
 * setDurentTime arms an optional auto-close: for durations of at least 1000 ms it creates a
 * handler that dismisses the dialog if it is still showing, and any smaller value removes that
 * handler. show posts the delayed close on the current handler before showing, so a duration set
 * after show applies from the next show.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LuBanProgressDailog extends Dialog {
    private LinearLayout mView;
    TextView text;
    private String mTextStr;

    public LuBanProgressDailog(Context context, String textStr) {
        super(context);
        init(context, textStr);
    }

    /**
     * The default label reads "network request in progress".
     */
    public LuBanProgressDailog(Context context) {
        super(context);
        init(context, "网络请求中");
    }

    /**
     * Changes the visible label at once.
     */
    public void setText(String text) {
        mTextStr = text;
        this.text.setText(mTextStr);
    }

    /**
     * Delay in milliseconds for postDelayed in show; meaningful only while mHandler is non-null.
     */
    private int durentTime;
    private Handler mHandler;

    @SuppressLint("HandlerLeak")
    public void setDurentTime(int durentTime, final String msg) {
        // E.g. 500 clears the handler, so there is no auto-close; 3000 closes the dialog three
        // seconds after each show.
        if (durentTime >= 1000) {
            this.durentTime = durentTime;
            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread.
            mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (LuBanProgressDailog.this.isShowing()) {// 仍在显示时关闭
                        // Any exception from dismiss is swallowed.
                        try {
                            LuBanProgressDailog.this.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            };
        } else {
            mHandler = null;
        }
    }

    private void init(Context context, String textStr) {
        mTextStr = textStr;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setGravity(Gravity.CENTER);
        text = new TextView(context);
        text.setText(mTextStr);
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(Color.WHITE);
        ProgressBar pro = new ProgressBar(context);
        mView.addView(text);
        mView.addView(pro, dp(20), dp(20));
        mView.setLayoutParams(params);
        mView.setBackgroundColor(Color.parseColor("#50afafaf"));
        mView.setPadding(dp(30), dp(6), dp(30), dp(6));
        setContentView(mView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Places the dialog at the top of the screen instead of the centre.
        window.setGravity(Gravity.TOP);
        setCanceledOnTouchOutside(false);
    }

    public int dp(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void show() {
        // The timer is armed on every show; a close still pending from an earlier show is dropped.
        if (mHandler != null) {
            final Handler handler = mHandler;
            handler.removeCallbacksAndMessages(null);
            // removeCallbacksAndMessages(null) clears both this runnable and any message it has
            // already sent.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, durentTime);
        }
        super.show();
    }

}
