/*
 * Employment tab with three category buttons and a no-network banner. Each button opens
 * EmploymentActivity with an int extra "current" set to a resource id for the chosen category. The
 * banner is shown only when the application reports no network, and tapping it opens the system
 * settings screen. onCreateView runs findView, then initView, then examineNet; the last two use
 * the views findView looks up, so that order is required.
 */
package cn.gj580.luban.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gj580.luban.activity.employment.EmploymentActivity;
import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class EmploymentFragment extends BaseFragment {
    View titleBar;
    private View decorationCompanyBtn, architecturalWorkBtn, roadBridgeBtn;
    private TextView empCautionIconTxt, empRightIconTxt;
    private RelativeLayout empMonitorRLayout;
    /**
     * Created lazily in onCreateView and reused for every category launch; each launch overwrites
     * its class and the "current" extra, so no value from an earlier click survives.
     */
    private Intent intent;
    @Override
    protected int onCreateLayout() {
        return R.layout.fragment_employment;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        if (intent == null) {
            intent = new Intent();
        }
        findView();
        initView();
        examineNet();
    }
    private void examineNet(){
        // The network is checked once per view creation, so the banner does not follow later
        // network changes from this code.
        if(LuBanApplication.getAppInstance().checkNetWork()){
            empMonitorRLayout.setVisibility(View.GONE);
        }else{
            empMonitorRLayout.setVisibility(View.VISIBLE);
        }
    }
    private void findView(){
        titleBar = findViewById(R.id.titleBar);
        decorationCompanyBtn = findViewById(R.id.decoration_company_btn);
        architecturalWorkBtn = findViewById(R.id.architectural_work_btn);
        roadBridgeBtn = findViewById(R.id.road_bridge_btn);
        empCautionIconTxt = (TextView) findViewById(R.id.empCautionIconTxt);
        empRightIconTxt = (TextView) findViewById(R.id.empRightIconTxt);
        empMonitorRLayout = (RelativeLayout) findViewById(R.id.empMonitorRLayout);
    }
    private void initView(){
        Typeface tf = NormalTools.getIconTypeface(getActivity());
        empCautionIconTxt.setTypeface(tf);
        empRightIconTxt.setTypeface(tf);

        decorationCompanyBtn.setOnClickListener(click);
        architecturalWorkBtn.setOnClickListener(click);
        roadBridgeBtn.setOnClickListener(click);
        empMonitorRLayout.setOnClickListener(click);
    }
    /**
     * Assigned during instance construction, so it exists before initView registers it on the four
     * views; the view id picks the action, and an unmatched id does nothing.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int current;
            switch (v.getId()) {
                case R.id.empMonitorRLayout:
                    openSystemSetting();
                    break;
                case R.id.decoration_company_btn:
                    // For example, tapping the decoration button puts R.id.employment_decoration
                    // under "current", so the launched activity receives that id.
                    current = R.id.employment_decoration;
                    intent.setClass(getActivity(), EmploymentActivity.class);
                    intent.putExtra("current", current);
                    startActivity(intent);
                    break;
                case R.id.architectural_work_btn:
                    current = R.id.employment_architectural;
                    intent.setClass(getActivity(), EmploymentActivity.class);
                    intent.putExtra("current", current);
                    startActivity(intent);
                    break;
                case R.id.road_bridge_btn:
                    current = R.id.employment_road_bridege;
                    intent.setClass(getActivity(), EmploymentActivity.class);
                    intent.putExtra("current", current);
                    startActivity(intent);
                    break;
            }
        }
    };
    //开启系统系统设置界面
    private void openSystemSetting() {
        Intent intent = new Intent();
        // This string is the value of Settings.ACTION_SETTINGS.
        intent.setAction("android.settings.SETTINGS");
        startActivity(intent);
    }
}
