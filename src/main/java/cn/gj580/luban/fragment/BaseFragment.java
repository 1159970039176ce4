/*
 * Base for fragments that supply a layout id and a setup hook. onCreateView inflates the layout
 * into a transparent full-size LinearLayout, then runs the subclass hook, then runs onShow if
 * startShow was already called. startShow and startDismiss keep the isShow flag that a host
 * toggles, and onShow and onDismiss are the callbacks subclasses can override.
 */
package cn.gj580.luban.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseFragment extends Fragment {
    View mView;
    private boolean isShow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout pLayout = new LinearLayout(getContext().getApplicationContext());
        pLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        pLayout.setBackgroundColor(Color.TRANSPARENT);
        // With a non-null root, inflate attaches the layout to pLayout and returns pLayout, so
        // mView is the wrapper and findViewById searches inside it.
        mView = inflater.inflate(onCreateLayout(), pLayout);
        onCreateView(savedInstanceState);
        if (isShow) {
            onShow();
        }
        return mView;
    }
    public Context getContext() {
        return getActivity();
    }
    public boolean isShow() {
        return isShow;
    }
    public View findViewById(int id) {
        return mView.findViewById(id);
    }
    protected abstract int onCreateLayout();
    protected abstract void onCreateView(Bundle saveBundle);
    public void onShow() {}
    public void onActivityResume() {}
    public void startShow() {
        isShow = true;
        // Before the fragment is attached, only the flag is set, and onCreateView calls onShow
        // later.
        if (getActivity() != null) {
            onShow();
        }
    }
    public void startDismiss() {
        isShow = false;
        onDismiss();
    }
    public void onDismiss() {}
}
