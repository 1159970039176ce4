/*
 * Shows an inflated layout as a full-width popup anchored to the bottom of a parent view, and can
 * dim the host activity window while it is open. The constructor inflates the layout and sets
 * focus, outside touches and soft-input resizing. show runs the onCreate hook once, before the
 * first display, and then shows the popup at the bottom unless it is already visible. Dimming
 * stores the activity window, so dismiss can reset that window's alpha to fully opaque before
 * closing.
 */
package cn.gj580.luban.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.gj580.luban.R;

public class BottomPopupWindow extends PopupWindow {
    /**
     * Anchor view for showAtLocation; subclasses read it when they show themselves.
     */
    protected View parent;
    private View mView;
    /**
     * Set only by setOutsideBackgroudToDark; while it stays null, dismiss leaves the activity
     * window alone.
     */
    private Window outWindow;

    /**
     * Returns the view inflated in the constructor, which findViewById and subclasses search for
     * their widgets.
     */
    @Override
    public View getContentView() {
        return mView;
    }

    public BottomPopupWindow(View parent, int layout) {
        super(parent.getContext());
        this.parent = parent;
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // PopupWindow needs a non-null background before outside touches and the back key can
        // dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        mView = LayoutInflater.from(parent.getContext()).inflate(layout,
                null);
        setContentView(mView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    /**
     * Uses a default alpha of 0.7.
     */
    public void setOutsideBackgroudToDark(Activity activity) {
        setOutsideBackgroudToDark(activity, 0.7f);
    }

    /**
     * Alpha applies to the whole activity window, e.g. 0.7 leaves it at 70% opacity until dismiss
     * sets it back to 1.
     */
    public void setOutsideBackgroudToDark(Activity activity, float alpha) {
        outWindow = activity.getWindow();
        WindowManager.LayoutParams lp = outWindow.getAttributes();
        lp.alpha = alpha;
        outWindow.setAttributes(lp);
    }


    /**
     * Keeps onCreate to a single run across repeated show calls.
     */
    private boolean isFristShow = true;

    public void show() {
        if (isFristShow) {
            onCreate();
            isFristShow = false;
        }
        setAnimationStyle(R.style.bottom_window_animotion_style);
        if (!isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Subclass hook that runs once, before the first show; it does nothing here.
     */
    protected void onCreate() {

    }

    @Override
    public void dismiss() {
        if (outWindow != null) {
            WindowManager.LayoutParams lp = outWindow.getAttributes();
            lp.alpha = 1f;
            outWindow.setAttributes(lp);
        }
        super.dismiss();
    }

}
