/*
 * Centred, non-focusable error dialog that shows the service-error layout at 140 by 340 dp. show
 * does nothing while the dialog is already visible and logs any error from showing. Plain dismiss
 * calls are ignored; only dismiss(true) sets the one-shot flag that lets the real dismiss run.
 */
package cn.gj580.luban.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.R;

public class PopupwindowService404 extends Dialog {
    private View parent;
    private View mView;
    boolean isDismiss;

    @SuppressLint("InflateParams")
    public PopupwindowService404(View parent) {
        super(parent.getContext(), R.style.DialogStyle);
        this.parent = parent;
        mView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_service_404_error, null);
        // Converts 140 by 340 dp to pixels for the content size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(NormalTools.dip2px(getContext(), 140), NormalTools.dip2px(getContext(), 340));
        this.setContentView(mView, params);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void show() {
        try {
            // Skipping when already visible keeps repeated error reports from showing it twice.
            if (!isShowing())
                super.show();
        } catch (Exception e) {
            Log.w("PopupwindowService404", e.getMessage());
        }
    }
    /**
     * true closes the dialog; false leaves it open and the flag cleared.
     */
    public void dismiss(boolean isDis) {
        this.isDismiss = isDis;
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // A plain dismiss, such as from the back key, closes nothing unless dismiss(true) set the
        // flag.
        if (isDismiss) {
            super.dismiss();
            isDismiss = false;
        }
    }
}
