/*
 * Non-focusable progress dialog with a spinner above a bold label whose trailing dots animate.
 * show starts a loop: mRun sends the handler a step number, and the handler sets the label to the
 * base text plus that many dots. While the dialog is showing, the handler reposts mRun after 500
 * ms. The step cycles 1, 2, 3, 0, 1, and the loop ends by itself once the dialog is no longer
 * showing.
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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.gj580.luban.R;

public class LuBanProgressPopup extends Dialog {
    private LinearLayout mView;
    TextView text;

    String mTextStr;

    public LuBanProgressPopup(Context context, String textStr) {
        super(context, R.style.DialogStyle);
        init(context, textStr);
    }

    public LuBanProgressPopup(Context context) {
        super(context, R.style.DialogStyle);
        // The default label reads "craftsman in transit".
        init(context, "工匠运输中");
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    text.setText(mTextStr);
                    break;
                case 1:
                    text.setText(mTextStr + ".");
                    break;
                case 2:
                    text.setText(mTextStr + "..");
                    break;
                case 3:
                    text.setText(mTextStr + "...");
                    break;
                default:
                    break;
            }
            // After dismissal, the next message still updates the text but does not repost, which
            // ends the loop.
            if (isShowing())
                postDelayed(mRun, 500);
        }
    };
    private Runnable mRun = new Runnable() {
        // The counter lives as long as the runnable, so a later show continues the cycle where it
        // stopped rather than at 1.
        int i = 1;

        @Override
        public void run() {
            // Wraps after three dots, e.g. i = 4 becomes 0, and the label shows the bare text.
            if (i > 3)
                i = 0;
            mHandler.sendEmptyMessage(i);
            i++;
        }
    };

    private void init(Context context, String textStr) {
        mTextStr = textStr;
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setAlpha(0.6f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setGravity(Gravity.CENTER);
        ProgressBar pro = new ProgressBar(context);
        mView.addView(pro, dp(20), dp(20));
        text = new TextView(context);
        text.setTextSize(16f);
        // The initial label carries one dot; a null text leaves it empty.
        if (textStr != null)
            text.setText(textStr + ".");
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(Color.WHITE);
        // A fixed 300 dp width keeps the dialog from resizing as the dots change.
        mView.addView(text, dp(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(params);
        mView.setPadding(dp(30), dp(6), dp(30), dp(6));
        setContentView(mView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The window does not take input focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // With null text there is no animation loop.
        if (mTextStr != null) {
            // Removing first keeps repeated show calls from running two loops side by side.
            mHandler.removeCallbacks(mRun);
            mHandler.post(mRun);
        }
    }

    /**
     * The new text appears at the next tick, up to 500 ms later; it must be non-null at show time
     * for the loop to start.
     */
    public void setText(String text) {
        mTextStr = text;
    }

    public int dp(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void dismiss() {
        // Dismiss failures are logged, not thrown.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
