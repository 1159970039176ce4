/*
 * Centred, non-focusable error dialog that shows the service-error layout at 140 by 340 dp, with
 * its an_quan_mao image hidden. Plain dismiss calls are ignored. Closing needs dismiss(true),
 * which sets a one-shot flag, lets the real dismiss run and clears the flag again.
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
import android.widget.ImageView;

import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.R;

public class OrderWindowService404 extends Dialog {
    private View parent;
    private View mView;
    boolean isDismiss;
    private ImageView anQuan;

    @SuppressLint("InflateParams")
    public OrderWindowService404(View parent) {
        super(parent.getContext(), R.style.DialogStyle);
        this.parent = parent;

        mView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_service_404_error, null);
        anQuan = (ImageView) mView.findViewById(R.id.an_quan_mao);
        anQuan.setVisibility(View.GONE);
        // Converts 140 by 340 dp to pixels for the content size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(NormalTools.dip2px(getContext(), 140), NormalTools.dip2px(getContext(), 340));
        this.setContentView(mView, params);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.CENTER);
        // Outside touches do not close it, in line with the guarded dismiss.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    @SuppressLint("HandlerLeak")
    public void show() {
        // Errors from showing are logged, not thrown; there is no isShowing check here.
        try {
            super.show();
        } catch (Exception e) {
            Log.w("PopupwindowService404", e.getMessage());
        }
    }
    /**
     * true closes the dialog; false leaves it open, since dismiss then does nothing.
     */
    public void dismiss(boolean isDis) {
        this.isDismiss = isDis;
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // E.g. the back key or any plain dismiss() call does nothing while the flag is false.
        if (isDismiss) {
            super.dismiss();
            // Clearing the flag means later plain dismiss calls are ignored again.
            isDismiss = false;
        }
    }
}
