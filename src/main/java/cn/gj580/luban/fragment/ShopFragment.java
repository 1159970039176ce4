/*
 * Shop tab with two controls. Tapping the logo toggles JPush between stopped and resumed. The
 * product-manual button opens ProductManualActivity only for a logged-in craftsman. onShow hides
 * that button and its caption for anyone else, reading app and btn, which onCreateView assigns.
 */
package cn.gj580.luban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import cn.gj580.luban.activity.shop.ProductManualActivity;
import cn.gj580.luban.tools.NormalTools;
import cn.jpush.android.api.JPushInterface;

import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class ShopFragment extends BaseFragment {
    ImageButton btn;
    LuBanApplication app;
    View logo;
    /**
     * Holds the push state after the last logo tap; each tap re-reads the real state from JPush
     * rather than trusting this flag.
     */
    boolean pushStopped;
    @Override
    protected int onCreateLayout() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        app = LuBanApplication.getAppInstance();
        shopInitId();
    }

    private void shopInitId() {
        btn = (ImageButton) findViewById(R.id.btn);
        logo = findViewById(R.id.shop_ImageTxt);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stopped service leads to resumePush and a running one to stopPush, so
                // consecutive taps alternate.
                pushStopped = JPushInterface.isPushStopped(getActivity());
                if (pushStopped) {
                    pushStopped = !pushStopped;
                    Log.d("Shop","你执行了resumepush");
                    JPushInterface.resumePush(getActivity());
                } else {
                    pushStopped = !pushStopped;
                    Log.d("Shop","你执行了stoppush");
                    JPushInterface.stopPush(getActivity());
                }

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role is checked before login: a non-craftsman gets the not-a-craftsman hint
                // whatever the session state, while a craftsman without a session token gets the
                // login hint.
                if (app.getCurrentUser() != null && app.getCurrentUser().isCraftsman()) {
                    if (app.getSessionToken() == null) {
                        NormalTools.toastHint(getContext(), "未登录请登录");
                    } else {
                        Intent intent = new Intent(getContext(), ProductManualActivity.class);
                        startActivity(intent);
                    }
                } else {
                    NormalTools.toastHint(getContext(), "您还不是工匠，不能查看产品手册！");
                }
            }
        });
    }

    @Override
    public void onShow() {
        // Runs on each startShow once attached, so the visibility follows the current user at the
        // moment the tab is shown.
        if (app.getCurrentUser() != null && app.getCurrentUser().isCraftsman()) {
            btn.setVisibility(View.VISIBLE);
            findViewById(R.id.shop_text).setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
            findViewById(R.id.shop_text).setVisibility(View.GONE);
        }
        super.onShow();
    }
}
