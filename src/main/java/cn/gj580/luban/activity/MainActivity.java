/*
 * Hosts four tab pages in a ViewPager driven by a bottom RadioGroup, and keeps the checked radio
 * button and the visible page in step in both directions. The radio buttons are given new ids 100
 * to 103, so a checked id minus 100 is a page index and a page index plus 100 is an id. Each page
 * fragment is told when it starts or stops showing. On resume, an app-wide action string can send
 * the user to a given page. Activity results are passed to all four fragments, and finish may send
 * the task to the back instead of closing.
 */
package cn.gj580.luban.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.gj580.luban.fragment.BaseFragment;
import cn.gj580.luban.fragment.EmploymentFragment;
import cn.gj580.luban.fragment.OrderFragment;
import cn.gj580.luban.fragment.ShopFragment;
import cn.gj580.luban.fragment.UserSpaceFragment;
import cn.gj580.luban.tools.NormalTools;
import cn.jpush.android.api.JPushInterface;

import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;

public class MainActivity extends FragmentActivity {
    private RadioGroup bottomGroup;
    /**
     * Index i in bottomBtns, bottomText and mainFragments always means the same tab; all three
     * arrays hold four entries, and their order must match the pager's page order.
     */
    private RadioButton[] bottomBtns;
    private TextView[] bottomText;
    private BaseFragment[] mainFragments;
    private ViewPager mainPager;

    public ViewPager getMainPager() {
        return mainPager;
    }

    public RadioGroup getBottomGroup() {
        return bottomGroup;
    }

    MainPagerAdapter mainPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NormalTools.initTitleBackgroud(this);
        findView();
        initView();
    }

    private void findView() {
        bottomBtns = new RadioButton[4];
        bottomText = new TextView[4];
        mainFragments = new BaseFragment[4];
        bottomGroup = (RadioGroup) findViewById(R.id.main_activity_bottom_group);
        bottomBtns[0] = (RadioButton) findViewById(R.id.main_activity_bottom_btn1);
        bottomBtns[1] = (RadioButton) findViewById(R.id.main_activity_bottom_btn2);
        bottomBtns[2] = (RadioButton) findViewById(R.id.main_activity_bottom_btn3);
        bottomBtns[3] = (RadioButton) findViewById(R.id.main_activity_bottom_btn4);
        bottomText[0] = (TextView) findViewById(R.id.main_bottom_text1);
        bottomText[1] = (TextView) findViewById(R.id.main_bottom_text2);
        bottomText[2] = (TextView) findViewById(R.id.main_bottom_text3);
        bottomText[3] = (TextView) findViewById(R.id.main_bottom_text4);
        mainPager = (ViewPager) findViewById(R.id.main_activity_content_space);
        // Array order fixes the page positions, which other code refers to as the literals 2
        // (orders) and 3 (user space).
        mainFragments[0] = new EmploymentFragment();
        mainFragments[1] = new ShopFragment();
        mainFragments[2] = new OrderFragment();
        mainFragments[3] = new UserSpaceFragment();
    }

    private void initView() {

        Typeface tf = NormalTools.getIconTypeface(this);
        for (int i = 0; i < bottomBtns.length; i++) {
            // Overwriting the ids with 100+i makes checkedId - 100 a page index, e.g. the third
            // button gets id 102 and selects page 2; this must run before the listener is attached
            // and before check(100).
            bottomBtns[i].setId(i + 100);
            bottomBtns[i].setTypeface(tf);
        }

        // The listener is attached before check(100) so that the first check can run the colouring
        // and startShow logic for tab 0.
        bottomGroup.setOnCheckedChangeListener(bottomCheckChange);
        bottomGroup.check(100);
        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), mainFragments);
        mainPager.setAdapter(mainPagerAdapter);
        // Swipes come back through pagerChange as check(position + 100), which re-enters
        // bottomCheckChange; its setCurrentItem then targets the page already shown, so the round
        // trip ends there.
        mainPager.setOnPageChangeListener(pagerChange);
    }

    private RadioGroup.OnCheckedChangeListener bottomCheckChange = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 未登录时选中订单页(102)，改为转到用户空间并标记加载订单
            if ((LuBanApplication.getAppInstance().getSessionToken() == null || LuBanApplication.getAppInstance()
                    .getCurrentUser() == null) && checkedId == 102) {
                // With no session token or no user, choosing tab 102 (orders) is redirected: the
                // "loadOrder" flag is left for the user-space page, page 3 is shown and radio 103
                // is checked, which re-enters this listener and runs the normal branch for tab 3.
                LuBanApplication.getAppInstance().goMainActivityAction = "loadOrder";
                mainPager.setCurrentItem(3);
                bottomGroup.check(103);
                // When page 3 is already showing, its onResume is called directly.
                if (mainFragments[3].isShow()) {
                    mainFragments[3].onResume();
                }
                return;
            }

            // The loop shows the checked tab and dismisses any other tab still showing; the icon
            // and label are coloured red when selected and gray otherwise.
            mainPager.setCurrentItem(checkedId - 100);
            for (int i = 0; i < bottomText.length; i++) {
                if (bottomBtns[i].isChecked()) {
                    mainFragments[i].startShow();
                    bottomText[i].setTextColor(getResources().getColor(R.color.main_textcolor_red));
                    bottomBtns[i].setTextColor(getResources().getColor(R.color.main_textcolor_red));
                } else {
                    if (mainFragments[i].isShow()) {
                        mainFragments[i].startDismiss();
                    }
                    bottomText[i].setTextColor(getResources().getColor(R.color.main_textcolor_gray));
                    bottomBtns[i].setTextColor(getResources().getColor(R.color.main_textcolor_gray));
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerChange = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Maps a swiped page back to its radio id, e.g. page 1 checks id 101.
            bottomGroup.check(position + 100);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 根据应用记录的动作 goMainActivityAction 跳转到相应的模块
     */
    private void initDoWhatType() {
        // "confirmOrder" and "loadOrder" move to page 3 but leave the flag set; the other three
        // actions clear it after moving.
        String type = LuBanApplication.getAppInstance().goMainActivityAction;
        // 确认完任务，跳转到用户空间
        if ("confirmOrder".equals(type)) {

            // Only this branch scrolls with animation; the others jump straight to the page.
            mainPager.setCurrentItem(3);
        }
        // 加载订单：设置为用户空间界面，方法结束后不删除标志
        else if ("loadOrder".equals(type)) {
            mainPager.setCurrentItem(3, false);
        }
        // 跳转到订单界面
        else if ("goToOrder".equals(type)) {
            mainPager.setCurrentItem(2, false);
            LuBanApplication.getAppInstance().goMainActivityAction = null;

        }
        // 支付成功后的页面跳转
        else if ("paysuccess".equals(type)) {
            mainPager.setCurrentItem(2, false);
            LuBanApplication.getAppInstance().goMainActivityAction = null;
        }
        // 跳转到用户空间界面
        else if ("goToUserSpace".equals(type)) {
            mainPager.setCurrentItem(3, false);
            LuBanApplication.getAppInstance().goMainActivityAction = null;
        }
    }

    @Override
    protected void onResume() {
        L.i("\u4e3b\u9875\u9762\u5f00\u59cb\u7ee7\u7eed\u4e86");
        super.onResume();
        // 获取当前显示的内容模块索引
        int i = mainPager.getCurrentItem();
        if (!mainFragments[i].isShow()) {
            mainFragments[i].startShow();
            L.i("\u4e3b\u9875\u9762\u5f00\u59cb\u7ee7\u7eed\u4e86,\u5f53\u524d\u663e\u793a\u7684\u6a21\u5757\u662f:"+i+"\u6211\u5f00\u59cb\u5c55\u793a\u4e86");
        }
        for (BaseFragment f : mainFragments) {
            // 触发每个模块的方法回调，这些模块还有其他的方法需要被回调
            f.onActivityResume();
            if (f != mainFragments[i]) {
                if (f.isShow()) {
                    f.startDismiss();
                    L.i("\u4e3b\u9875\u9762\u5f00\u59cb\u7ee7\u7eed\u4e86,\u6709\u4e2a\u6a21\u5757 \u6d88\u5931\u4e86");
                }
            }
        }
        // Runs after the show/dismiss pass, so a page change made here goes through pagerChange
        // and the radio listener, which redo show/dismiss for the new page.
        initDoWhatType();
        // JPush统计分析
        JPushInterface.onResume(this);
        L.i("\u4e3b\u9875\u9762\u5f00\u59cb\u7ee7\u7eed\u4e86,\u5f53\u524d\u663e\u793a\u7684\u6a21\u5757\u662f:"+i+"\u663e\u793a\u72b6\u6001\u4e3a:"+mainFragments[i].isShow()+"app\u52a8\u4f5c:"+LuBanApplication.getAppInstance().goMainActivityAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * 将Activity收到的回调结果分发给每个模块
     * 
     * @param requestCode
     *            请求代码
     * @param resultCode
     *            结果状态码
     * @param data
     *            数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 触发每个模块的方法回调，这些模块还有其他的方法需要被回调
        for (BaseFragment f : mainFragments) {
            // Every fragment receives each result, whichever one started the request, and they
            // receive it before super runs.
            f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重写了方法，已登录时只退到后台，不结束主页
     */
    @Override
    public void finish() {
        // With no session token the activity finishes and moveTaskToBack(true) moves the task back
        // from any position. With a token only moveTaskToBack(false) runs, which moves the task
        // only if this is the root activity, and the activity stays alive.
        if (LuBanApplication.getAppInstance().getSessionToken() == null) {
            super.finish();
            moveTaskToBack(true);
        } else {
            moveTaskToBack(false);
        }
    }

    /**
     * Serves the fragment array built in findView by index; the page count is the array length,
     * which is four.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        BaseFragment[] fragments;

        public MainPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments[index];
        }
    }
}
