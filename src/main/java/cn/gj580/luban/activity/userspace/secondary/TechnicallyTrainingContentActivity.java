/*
 * Shows one training article. onCreate reads the "Uuid" extra and getTrains posts a JSON search
 * request tagged 0. When requestSuccess gets tag 0, it parses the "data" object into a
 * TechnicallyCultivate, takes the first work-type id from data.arrayModel.gongZhong, and hands
 * both to showInfo. showInfo fills the title, category, date, view count and HTML body. findId
 * must run before initView and showInfo because both use the view fields it sets.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.bean.TechnicallyCultivate;
import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职工培训内容界面
 */

public class TechnicallyTrainingContentActivity extends BaseActivity{

    private TextView mReturn;
    private TextView mContentTitle;
    private TextView mSort;
    private TextView mInsertDate;
    private TextView mVisitNumber;
    private WebView mCultivateContent;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_technically_training_craftsman);
        findId();
        initView();
        mIntent = getIntent();
        String uuid = mIntent.getStringExtra("Uuid");
        getTrains(uuid);
    }

    private void findId() {
        mReturn = (TextView) findViewById(R.id.trainingContent_return);
        mContentTitle = (TextView) findViewById(R.id.trainingContent_title);
        mSort = (TextView) findViewById(R.id.training_category);
        mInsertDate = (TextView) findViewById(R.id.insertDate_txt);
        mVisitNumber = (TextView) findViewById(R.id.visitNumber_txt);
        mCultivateContent = (WebView) findViewById(R.id.trainingContent_webV);
    }

    private void initView() {
        Typeface iconTf = NormalTools.getIconTypeface(this);
        mReturn.setTypeface(iconTf);
        mReturn.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The only handled id is the back button, which closes the screen.
            switch (view.getId()) {
                case R.id.trainingContent_return: finish();
            }
        }
    };

    /**
     * A null techC leaves every view untouched. uuid here is the work-type id pulled from the
     * response, not the article id; when it is null or empty the category view is never set.
     */
    private void showInfo(TechnicallyCultivate techC, final String uuid) {
        if (techC != null) {
            if (TextUtils.isEmpty(techC.getHeadline()) == true) {
                mContentTitle.setText("标题");
            } else {
                mContentTitle.setText(techC.getHeadline());
            }
            if (!TextUtils.isEmpty(uuid)) {
                // The lookup runs inside onApplicationDoEnd, so getGongZhongById is consulted only
                // after getGongZhong reports it has finished.
                app().getGongZhong(new LuBanApplication.OnApplicationObserver() {
                    @Override
                    public void onApplicationDoEnd() {

                        EmloymentType e = app().getGongZhongById(uuid);
                        if (e != null) {
                            // For example, an industry string "建筑" and a name "木工" give
                            // "建筑\t\t|\t木工".
                            mSort.setText(e.getHanyeStr() + "\t\t|\t" + e.getName());
                        } else {
                            mSort.setText("");

                        }

                    }
                });
            }
            if (TextUtils.isEmpty(techC.get_insertDate()) == true) {
                mInsertDate.setText("创建时间:");
            } else {
                mInsertDate.setText("创建时间:" + "\t\t" + techC.get_insertDate());
            }
            // Both branches produce the same format, so a count of 12 shows "浏览次数:\t\t12次".
            if (techC.getViewcount() == 0) {
                mVisitNumber.setText("浏览次数:\t\t0次" );
            } else {
                mVisitNumber.setText("浏览次数:\t\t" + techC.getViewcount()+"次" );
            }
            if (!TextUtils.isEmpty(techC.getTrainingContent())) {
                WindowManager wm = (WindowManager) this
                        .getSystemService(Context.WINDOW_SERVICE);
                // Width is in pixels and picks a percentage scale. For example, 720 gives 90, 480
                // gives 70, and exactly 520 fails ">520" and also gives 70.
                int width = wm.getDefaultDisplay().getWidth();
                if (width > 650) {
                    mCultivateContent.setInitialScale(90);
                } else if (width > 520) {
                    mCultivateContent.setInitialScale(80);
                } else if (width > 450) {
                    mCultivateContent.setInitialScale(70);
                } else if (width > 300) {
                    mCultivateContent.setInitialScale(60);
                } else {
                    mCultivateContent.setInitialScale(50);
                }
                // Single-column layout with overview mode fits the HTML to the screen width
                // instead of letting it scroll sideways.
                mCultivateContent.getSettings().setLayoutAlgorithm(
                        WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mCultivateContent.getSettings().setLoadWithOverviewMode(true);
                mCultivateContent.getSettings().setDefaultTextEncodingName(
                        "utf-8");//设置默认编码格式
                // The server's HTML string is loaded with a null base URL, so relative links and
                // images have no site to resolve against.
                mCultivateContent.loadDataWithBaseURL(null, techC.getTrainingContent(),
                        "text/html", "utf-8", null);
            }

        }
    }

    /**
     * An empty id sends no request and shows no progress text. A JSONException while building the
     * body is only printed, and the request is still sent with whatever fields were added.
     */
    private void getTrains(String Uuid) {
        if (!TextUtils.isEmpty(Uuid)){
            JSONObject json = new JSONObject();
            try {
                json.put("modelType", "peiXun");
                json.put("resultMode", "full");
                json.put("sessionID", app().getSessionToken().getSessionID());
                json.put("uuid", Uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setProgressText("数据加载中");
            // the request body carries the session id, so only the content id is logged
            L.i("json传送出>>uuid=" + Uuid);
            // Tag 0 is what routes the reply to case 0 in requestSuccess.
            startRequest(Config.SEARCH_CULTIVATE_CONTENT, json, true, 0);
        }

    }

    @Override
    protected void requestSuccess(JSONObject requst, int tag) {
        switch (tag) {
            case 0:
                L.i(requst.toString());
                try {
                    TechnicallyCultivate techC = TechnicallyCultivate.parseJSONObject(requst.getJSONObject("data"));
                    // 没有工种的内容照样显示，只是不显示分类
                    JSONObject arrayModel = requst.getJSONObject("data").optJSONObject("arrayModel");
                    JSONArray gongZhong = arrayModel == null ? null : arrayModel.optJSONArray("gongZhong");
                    // optString(0, null) yields null for an empty array. For example,
                    // {"gongZhong":["a1","b2"]} yields "a1" and ignores the rest.
                    String uuid = gongZhong == null ? null : gongZhong.optString(0, null);
                    showInfo(techC, uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }
}
