/*
 * Shows the current user's ratings in three tabs: orders still waiting for a rating, ratings the
 * user sent, and ratings the user received. The two rating tabs are split into star bands: all,
 * stars >= 8, stars from 4 up to below 8, and stars below 4. Each list is fetched page by page
 * from Config.SEARCH_DATA, and each request carries an integer tag. The requestSuccess and
 * requestFaile callbacks route each reply by that tag to the code that fills the matching uuid
 * list. Loaded lists are kept and shown again when the user switches back. At start, eight count
 * queries run, and their totals become the labels of the four filter buttons.
 */
package cn.gj580.luban.activity.userspace;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.gj580.luban.bean.Evaluation;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.db.CacheOrder;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.FlushListView;
import cn.gj580.luban.ui.adapter.AllOrderBaseAdapter;
import cn.gj580.luban.ui.adapter.EvaluateAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two radio groups drive all loading: the top group picks the tab and the inner group picks the
 * star filter. The adapters' page callbacks then ask for the next page of whichever list is
 * showing.
 */
public class EvaluationManagementActivity extends BaseActivity {

    private TextView mReturn;
    private TextView mTitle;
    private RadioButton mToEvaluate;
    private RadioButton mAccomplishEvaluate;
    private RadioButton mReceiveEvaluate;
    private RadioButton mAllEvaluate;
    private RadioButton mGoodEvaluate;
    private RadioButton mMiddleEvaluate;
    private RadioButton mNegativeEvaluate;
    private ListView mFlushLV;
    private RadioGroup mEvaluateRGp;

    //待评价的Adapter
    private AllOrderBaseAdapter mToEvaluateAdapter;
    //给出和收到的评价共用的Adapter
    private EvaluateAdapter mEvaluateAdapter;
    /**
     * Holds every rating parsed from sent or received replies, keyed by uuid. The EvaluateAdapter
     * is built on this map and looks up the uuids in whatever list it is given.
     */
    private HashMap<String, Evaluation> mEvaluationMap = new HashMap<>();
    /**
     * Uuid lists of sent ratings, one per filter. Null means that filter has not been loaded yet,
     * and that is what makes accomplishEvaluate send a first request instead of showing the held
     * list.
     */
    private List<String> mIGiveGood;
    private List<String> mIGiveMiddle;
    private List<String> mIGiveNegative;
    private List<String> mIGiveAll;

    //接收到的评价
    private List<String> mReceiveAll;
    /**
     * These follow the same null-until-loaded rule as the sent lists. receiveEvaluateContent fills
     * them for tags 11, 12 and 13, and fills mReceiveAll for tag 10.
     */
    private List<String> mReceiveGood;
    private List<String> mReceiveMiddle;
    private List<String> mReceiveNegative;

    //评价类型选择子项目
    private RadioGroup mEvaluateTypeRGp;

    private LinearLayout evaluate_LLayout;
    private CheckBox mContentIconfont;
    private View mContent;

    /**
     * isFlushOld is true only while a page callback is building its request, so that request skips
     * the held-list shortcut and its rows are appended. The two end flags turn true once a page
     * comes back shorter than its limit, and after that they block further paging.
     */
    private boolean isFlushOld, isEvaEnd, isWaitToPingJiaEnd;

    private Intent intent;
    /**
     * Read once from the launching intent; initView clears it after it picks the starting tab.
     */
    private boolean isMessage;//为true时默认显示我给出的评价


    /**
     * Order matters here. The rating adapter must exist before initView checks a tab, because
     * checking a tab fires evaluatePersonageClick, which puts that adapter on the list. Views are
     * looked up before listeners are wired, and the count queries go out last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_evaluation_management);
        intent = getIntent();
        setProgressText("数据获取中");
        setProgressType(true);
        isMessage = intent.getBooleanExtra("isMessage", false);
        initEvaluateAdapter();
        findId();
        initView();
        show();
        countEvaluate();
    }

    private void initView() {
        mEvaluateRGp.setOnCheckedChangeListener(evaluatePersonageClick);
        // The listener is set before setChecked, so checking the starting tab fires
        // evaluatePersonageClick and loads that tab.
        if (!isMessage) {
            mToEvaluate.setChecked(true);
        } else {
            mAccomplishEvaluate.setChecked(true);
            // 只决定默认显示的分类，之后点待评价照常加载
            isMessage = false;
        }
        mEvaluateTypeRGp.setOnCheckedChangeListener(evaluateTypeClick);
        mReturn.setOnClickListener(evaluateClick);
        // These placeholders stay until the count replies, tags 100 to 107, replace them.
        mAllEvaluate.setText("全部\t{0}");
        mGoodEvaluate.setText("好评\t{0}");
        mMiddleEvaluate.setText("中评\t{0}");
        mNegativeEvaluate.setText("差评\t{0}");
    }

    private void findId() {
        // The icon typeface from NormalTools is applied to both the content checkbox and the
        // return text.
        Typeface tf = NormalTools.getIconTypeface(this);
        mContentIconfont = findViewById(R.id.evaluate_icon_content);
        mContentIconfont.setTypeface(tf);
        mReturn = findViewById(R.id.evaluationM_return_txt);
        mReturn.setTypeface(tf);
        mTitle = findViewById(R.id.evaluate_identity);
        mEvaluateRGp = findViewById(R.id.evaluate_RGroup);
        mToEvaluate = findViewById(R.id.to_evaluate_rtn);
        mAccomplishEvaluate = findViewById(R.id.accomplish_evaluate_rtn);
        mReceiveEvaluate = findViewById(R.id.receive_evaluate_rtn);
        mFlushLV = findViewById(R.id.activity_evaluation_fLv);
        evaluate_LLayout = findViewById(R.id.evaluate_LLayout);

        //评价类型选择子项目
        mEvaluateTypeRGp = findViewById(R.id.evaluateType_RGroup);
        mAllEvaluate = findViewById(R.id.evaluateAll_RBtn);
        mGoodEvaluate = findViewById(R.id.evaluateGood_RBtn);
        mMiddleEvaluate = findViewById(R.id.evaluateMiddle_RBtn);
        mNegativeEvaluate = findViewById(R.id.evaluateNegative_RBtn);
    }

    //待评价/我给出的/我收到的 评价分类切换
    RadioGroup.OnCheckedChangeListener evaluatePersonageClick = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.to_evaluate_rtn:
                    // By the time a user taps this tab, initView has already cleared isMessage.
                    // Opening the tab resets the order offset. The adapter is built once, and its
                    // page callback fetches the page at the offset the adapter passes, unless a
                    // short page has already ended the list.
                    if (!isMessage) {
                        orderNumber = 0;
                        if (mToEvaluateAdapter == null) {
                            mToEvaluateAdapter = new AllOrderBaseAdapter(EvaluationManagementActivity.this, null) {
                                @Override
                                protected void onFlushPager(int number) {
                                    if (!isWaitToPingJiaEnd) {
                                        isFlushOld = true;
                                        orderNumber = number;
                                        toEvalueteOrder();
                                        isFlushOld = false;
                                    }
                                }
                            };
                        }
                        // Orders are fetched only when none are held, so coming back to this tab
                        // reuses the orders already loaded.
                        if (mOrderData == null || mOrderData.isEmpty()) {
                            toEvalueteOrder();
                        }
                        mFlushLV.setAdapter(mToEvaluateAdapter);
                        evaluate_LLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.accomplish_evaluate_rtn:
                    // The filter buttons are shared by both rating tabs, so their labels are first
                    // reset to the sent counts stored on the current user.
                    showIEvaluateNumber();
                    evaNumber = 0;
                    evaluate_LLayout.setVisibility(View.VISIBLE);
                    isEvaEnd = false;
                    // If the filter is already on All, checking it again would fire no change
                    // event, so the load is called directly. Otherwise, checking All lets
                    // evaluateTypeClick do the load.
                    if (mEvaluateTypeRGp.getCheckedRadioButtonId() == R.id.evaluateAll_RBtn) {
                        accomplishEvaluate();
                    } else {
                        mAllEvaluate.setChecked(true);
                    }
                    mFlushLV.setAdapter(mEvaluateAdapter);
                    break;
                case R.id.receive_evaluate_rtn:
                    // Mirrors the sent-ratings case, using the received counts and
                    // receiveEvaluate.
                    showReEvaluateNumber();
                    evaNumber = 0;
                    evaluate_LLayout.setVisibility(View.VISIBLE);
                    mFlushLV.setAdapter(mEvaluateAdapter);
                    isEvaEnd = false;
                    if (mEvaluateTypeRGp.getCheckedRadioButtonId() == R.id.evaluateAll_RBtn) {
                        receiveEvaluate();
                    } else {
                        mAllEvaluate.setChecked(true);
                    }
                    mFlushLV.setAdapter(mEvaluateAdapter);
                    break;
            }
        }
    };

    //评价类型切换
    private RadioGroup.OnCheckedChangeListener evaluateTypeClick = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any new filter starts again from offset 0 with paging reopened. Every branch calls
            // the same loader, and the loader itself reads which filter is checked.
            isEvaEnd = false;
            switch (checkedId) {
                case R.id.evaluateAll_RBtn:
                    evaNumber = 0;
                    if (mAccomplishEvaluate.isChecked()) {
                        accomplishEvaluate();
                    } else {
                        receiveEvaluate();
                    }
                    break;
                case R.id.evaluateGood_RBtn:
                    evaNumber = 0;
                    if (mAccomplishEvaluate.isChecked()) {
                        accomplishEvaluate();
                    } else {
                        receiveEvaluate();
                    }
                    break;
                case R.id.evaluateMiddle_RBtn:
                    evaNumber = 0;
                    if (mAccomplishEvaluate.isChecked()) {
                        accomplishEvaluate();
                    } else {
                        receiveEvaluate();
                    }
                    break;
                case R.id.evaluateNegative_RBtn:
                    evaNumber = 0;
                    if (mAccomplishEvaluate.isChecked()) {
                        accomplishEvaluate();
                    } else {
                        receiveEvaluate();
                    }
                    break;
            }
        }
    };

    //返回按钮点击事件
    private View.OnClickListener evaluateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The return text closes the activity; the content row case flips the checkbox.
            switch (v.getId()) {
                case R.id.evaluationM_return_txt:
                    finish();
                    break;
                case R.id.evaluate_content_LLayout:
                    mContentIconfont.setChecked(!mContentIconfont.isChecked());
                    break;
                default:
                    break;
            }
        }
    };

    //全选按钮事件监听
    CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Writes the state into a static field of Evaluation, which every instance shares,
            // then swaps the checkbox text and background.
            Evaluation.isChecked = isChecked;
            if (isChecked) {
                mContentIconfont.setText(getResources().getColor(R.string.iconFont_tetragonum_true));
                mContentIconfont.setBackgroundColor(getResources().getColor(R.color.Click_box));
            } else {
                mContentIconfont.setText(getResources().getColor(R.string.iconFont_tetragonum_false));
                mContentIconfont.setBackgroundColor(getResources().getColor(R.color.main_alph_white));
            }
        }
    };

    /**
     * Sets the title label by whether the current user is a craftsman.
     */
    private void show() {
        if (!app().getCurrentUser().isCraftsman()) {
            mTitle.setText("个人身份");
        } else {
            mTitle.setText("工匠身份");
        }
    }

    /**
     * Built once. Its page callback runs only while isEvaEnd is false, raises isFlushOld for the
     * length of the call, and fetches the next page of the sent or received list at the offset the
     * adapter passes.
     */
    private void initEvaluateAdapter() {
        if (mEvaluateAdapter == null) {
            mEvaluateAdapter = new EvaluateAdapter(getApplicationContext(), mEvaluationMap) {
                @Override
                protected void onFlush(int number) {
                    if (!isEvaEnd) {
                        isFlushOld = true;
                        evaNumber = number;
                        if (mAccomplishEvaluate.isChecked()) {
                            accomplishEvaluate();
                        } else {
                            receiveEvaluate();
                        }
                        isFlushOld = false;
                    }
                }
            };
        }
    }

    FlushListView.OnRefreshListener onRefreshListener = new FlushListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Reloads whichever tab is checked. After the branch, receiveEvaluate runs in every
            // case, and it returns without a request while the pending tab is checked.
            if (mToEvaluate.isChecked()) {
                L.i("待评价的订单");
                toEvalueteOrder();
            } else if (mAccomplishEvaluate.isChecked()) {
                L.i("我给出的评价");
                L.i("我给出的评价" + mReceiveEvaluate.isChecked());
                L.i("我给出的评价" + mToEvaluate.isChecked());
                L.i("我给出的评价" + mAccomplishEvaluate.isChecked());
                accomplishEvaluate();
            } else {
                L.i("我收到的评价");
            }
            receiveEvaluate();
        }
    };

    //计数当前用户不同的评价
    private void countEvaluate() {
        // Builds eight count queries. Indexes 0 to 3 match ratings the user sent and 4 to 7
        // ratings the user received, and i % 4 picks the band: 0 none, 1 stars >= 8, 2 from 4 up
        // to below 8, 3 below 4. For example, i = 6 counts received ratings with 4 <= stars < 8,
        // and requestSuccess handles its reply under tag 106.
        String[] urls = new String[8];
        JSONObject[] jos = new JSONObject[8];
        for (int i = 0; i < 8; i++) {
            JSONObject jo = new JSONObject();
            try {
                JSONObject oneUser = new JSONObject();
                if (i < 4) {
                    oneUser.put("sendUser", app().getSessionToken().getUserID());
                } else {
                    oneUser.put("receiveUser", app().getSessionToken().getUserID());
                }
                jo.put("oneUser", oneUser);

                JSONObject pagination = new JSONObject();
                pagination.put("offset", 0);
                pagination.put("limit", -1);
                jo.put("pagination", pagination);
                jo.put("modelType", "pingJia");
                jo.put("sessionID", app().getSessionToken().getSessionID());
                // Asks for a total instead of records; requestSuccess reads it from data.count.
                jo.put("resultMode", "count");

                urls[i] = Config.SEARCH_DATA;
                if (i % 4 == 0) {
                    //全部评价不加筛选条件
                } else if (i % 4 == 1) {
                    jo.put("where", "one.stars>=8");
                } else if (i % 4 == 2) {
                    jo.put("where", "one.stars<8 and one.stars>=4");
                } else if (i % 4 == 3) {
                    jo.put("where", "one.stars<4");
                }
                jos[i] = jo;
                L.i("EvaluationManagementActivity", jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // requestSuccess reads these replies under tags 100 to 107, one for each index 0 to 7
        // here.
        startRequestList(urls, jos, false, 100);
    }

    //评价分页查询起始数
    private int evaNumber;

    /**
     * 我发出的评价
     */
    private void accomplishEvaluate() {
        // Does nothing while the pending tab is checked. For the checked filter it first shows the
        // list already held, then sends a request only when that list is null or a page is being
        // appended; otherwise it returns. Example: Good is loaded, the user switches to Middle,
        // then back to Good, and Good is shown from memory with no request. Tags 0 to 3 mean All,
        // Good, Middle and Negative.
        if (!mToEvaluate.isChecked()) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("resultMode", "full");
                JSONObject oneUser = new JSONObject();
                oneUser.put("sendUser", app().getSessionToken().getUserID());
                jo.put("oneUser", oneUser);

                JSONObject pagination = new JSONObject();
                // evaNumber is 0 after a tab or filter switch, and the adapter's offset while
                // paging.
                pagination.put("offset", evaNumber);
                pagination.put("limit", Config.EVA_LOAD_LIMIT);
                jo.put("pagination", pagination);

                jo.put("modelType", "pingJia");
                jo.put("sessionID", app().getSessionToken().getSessionID());
                //设置评价类型筛选条件
                if (!mAllEvaluate.isChecked()) {    // 非全部评价
                    if (mGoodEvaluate.isChecked()) {
                        mEvaluateAdapter.setData(mIGiveGood);
                        if (isFlushOld || mIGiveGood == null)
                            jo.put("where", "one.stars>=8");
                        else {
                            return;
                        }
                        // The third argument is !isFlushOld, so first loads and page appends
                        // differ in that flag.
                        startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 1);
                    } else if (mMiddleEvaluate.isChecked()) {
                        mEvaluateAdapter.setData(mIGiveMiddle);
                        if (isFlushOld || mIGiveMiddle == null)
                            jo.put("where", "one.stars<8 and one.stars>=4");
                        else {
                            return;
                        }
                        startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 2);
                    } else if (mNegativeEvaluate.isChecked()) {
                        mEvaluateAdapter.setData(mIGiveNegative);
                        if (isFlushOld || mIGiveNegative == null)
                            jo.put("where", "one.stars<4");
                        else {
                            return;
                        }
                        startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 3);
                    }
                } else {
                    // All sends no where clause, so every rating the user sent matches.
                    mEvaluateAdapter.setData(mIGiveAll);
                    if (isFlushOld || mIGiveAll == null) {
                        startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 0);
                    } else {
                        return;
                    }
                    jo.put("resultMode", "full");
                }
                L.i("我给出的评价" + 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 我接收到的评价
     */
    private void receiveEvaluate() {
        // Mirrors accomplishEvaluate for ratings sent to the user, with tags 10 to 13. Here the
        // where clause is added before the held-list check.
        if (!mToEvaluate.isChecked()) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("resultMode", "full");
                JSONObject oneUser = new JSONObject();
                oneUser.put("receiveUser", app().getSessionToken().getUserID());
                jo.put("oneUser", oneUser);

                JSONObject pagination = new JSONObject();
                pagination.put("offset", evaNumber);
                pagination.put("limit", Config.EVA_LOAD_LIMIT);
                jo.put("pagination", pagination);

                jo.put("modelType", "pingJia");
                jo.put("sessionID", app().getSessionToken().getSessionID());
                //设置评价类型筛选条件
                if (!mAllEvaluate.isChecked()) {    // 非全部评价
                    if (mGoodEvaluate.isChecked()) {
                        jo.put("where", "one.stars>=8");
                        mEvaluateAdapter.setData(mReceiveGood);
                        if (mReceiveGood == null || isFlushOld) {
                            startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 11);
                        } else {
                            return;
                        }
                    } else if (mMiddleEvaluate.isChecked()) {
                        jo.put("where", "one.stars<8 and one.stars>=4");
                        mEvaluateAdapter.setData(mReceiveMiddle);
                        if (mReceiveMiddle == null || isFlushOld) {
                            startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 12);
                        } else {
                            return;
                        }
                    } else if (mNegativeEvaluate.isChecked()) {
                        jo.put("where", "one.stars<4");
                        mEvaluateAdapter.setData(mReceiveNegative);
                        if (mReceiveNegative == null || isFlushOld) {
                            startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 13);
                        } else {
                            return;
                        }
                    }
                } else {
                    mEvaluateAdapter.setData(mReceiveAll);
                    if (mReceiveAll == null || isFlushOld) {
                        startRequest(Config.SEARCH_DATA, jo, !isFlushOld, 10);
                    } else {
                        return;
                    }
                }
                L.i("我收到的评价" + 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uuids of pending orders in load order, resolved through app().allOrderTable. Null until the
     * first page or the cache fallback fills it.
     */
    private List<String> mOrderData;
    /**
     * Offset for the next order page; reset to 0 whenever the pending tab is chosen.
     */
    private int orderNumber;

    /**
     * Requests one page of orders with tag 21 and has no held-list shortcut. The role sets both
     * the filter and the user field: a craftsman is matched as receiver with
     * gongJiangPingJiaStatus 2, and anyone else as sender with userPingJiaStatus 2. The user id
     * comes from getCurrentUser().getUserUuid(), not from the session token the rating queries
     * use.
     */
    private void toEvalueteOrder() {
        JSONObject jsonRequest = new JSONObject();    // json请求
        try {
            jsonRequest.put("modelType", "order");
            jsonRequest.put("sessionID", app().getSessionToken().getSessionID());

            JSONObject pagination = new JSONObject();
            pagination.put("offset", orderNumber);        // 分页查询起始数
            pagination.put("limit", Config.ORDER_LOAD_LIMIT);    // 每页多少条

            jsonRequest.put("resultMode", "full");
            jsonRequest.put("pagination", pagination);

            JSONObject dropdown = new JSONObject();        // 评价状态筛选
            JSONObject oneUser = new JSONObject();
            if (app().getCurrentUser().isCraftsman()) {
                dropdown.put("gongJiangPingJiaStatus", 2);
                oneUser.put("receiveUser", app().getCurrentUser().getUserUuid());
            } else {
                dropdown.put("userPingJiaStatus", 2);
                oneUser.put("sendUser", app().getCurrentUser().getUserUuid());
            }
            jsonRequest.put("oneUser", oneUser);

            jsonRequest.put("dropdown", dropdown);

            startRequest(Config.SEARCH_DATA, jsonRequest, !isFlushOld, 21);
            L.i("待评价的订单" + 0);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    //获取数据成功，保存数据
    @Override
    protected void requestSuccess(JSONObject result, int tag) {
        // Routes each reply by the tag it was sent with: 21 is pending orders, 0 to 3 are sent
        // ratings, 10 to 13 are received ratings, and 100 to 107 are counts.
        switch (tag) {
            case 21:
                toEvaluateOrder(result);
                L.i("待评价的订单+数据成功回来");
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                accomplishEvaluateContent(result, tag);
                L.i("我给出的评价+数据已成功回来");
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                receiveEvaluateContent(result, tag);
                L.i("我收到的评价+数据已成功回来");
                break;
            case 100:
                try {
                    L.i("计数" + tag, result.toString());
                    // Counts are stored on the current user so showIEvaluateNumber and
                    // showReEvaluateNumber can relabel the buttons later. Because both rating tabs
                    // share the buttons, a label changes now only when the tab this count belongs
                    // to is checked.
                    app().getCurrentUser().iEvnAllNumber = result.getJSONObject("data").getInt("count");
                    if (mAccomplishEvaluate.isChecked()) mAllEvaluate.setText("全部\t{" + app().getCurrentUser().iEvnAllNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 101:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().iEvnGoodNumber = result.getJSONObject("data").getInt("count");
                    if (mAccomplishEvaluate.isChecked()) mGoodEvaluate.setText("好评\t{" + app().getCurrentUser().iEvnGoodNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().iEvnModNumber = result.getJSONObject("data").getInt("count");
                    if (mAccomplishEvaluate.isChecked()) mMiddleEvaluate.setText("中评\t{" + app().getCurrentUser().iEvnModNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 103:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().iEvnNecNumber = result.getJSONObject("data").getInt("count");
                    if (mAccomplishEvaluate.isChecked()) mNegativeEvaluate.setText("差评\t{" + app().getCurrentUser().iEvnNecNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 104:
                try {
                    app().getCurrentUser().rEvnAllNumber = result.getJSONObject("data").getInt("count");
                    L.i("计数" + tag, result.toString());
                    if (mReceiveEvaluate.isChecked()) mAllEvaluate.setText("全部\t{" + app().getCurrentUser().rEvnAllNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 105:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().rEvnGoodNumber = result.getJSONObject("data").getInt("count");
                    if (mReceiveEvaluate.isChecked()) mGoodEvaluate.setText("好评\t{" + app().getCurrentUser().rEvnGoodNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 106:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().rEvnModNumber = result.getJSONObject("data").getInt("count");
                    if (mReceiveEvaluate.isChecked()) mMiddleEvaluate.setText("中评\t{" + app().getCurrentUser().rEvnModNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 107:
                L.i("计数" + tag, result.toString());
                try {
                    app().getCurrentUser().rEvnNecNumber = result.getJSONObject("data").getInt("count");
                    if (mReceiveEvaluate.isChecked()) mNegativeEvaluate.setText("差评\t{" + app().getCurrentUser().rEvnNecNumber + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Relabels the filter buttons from the sent counts stored on the current user. These are
     * whatever the user object holds until the count replies arrive.
     */
    private void showIEvaluateNumber() {
        mAllEvaluate.setText("全部\t{" + app().getCurrentUser().iEvnAllNumber + "}");
        mGoodEvaluate.setText("好评\t{" + app().getCurrentUser().iEvnGoodNumber + "}");
        mMiddleEvaluate.setText("中评\t{" + app().getCurrentUser().iEvnModNumber + "}");
        mNegativeEvaluate.setText("差评\t{" + app().getCurrentUser().iEvnNecNumber + "}");
    }

    /**
     * Same as showIEvaluateNumber, but reads the received counts.
     */
    private void showReEvaluateNumber() {
        mAllEvaluate.setText("全部\t{" + app().getCurrentUser().rEvnAllNumber + "}");
        mGoodEvaluate.setText("好评\t{" + app().getCurrentUser().rEvnGoodNumber + "}");
        mMiddleEvaluate.setText("中评\t{" + app().getCurrentUser().rEvnModNumber + "}");
        mNegativeEvaluate.setText("差评\t{" + app().getCurrentUser().rEvnNecNumber + "}");
    }

    /**
     * Parses one page of pending orders. A page shorter than Config.ORDER_LOAD_LIMIT ends paging;
     * with a limit of 10, a page of 4 rows sets the end flag. Each parsed order goes into
     * app().allOrderTable and the local order cache, and its uuid is appended, so pages build up
     * in mOrderData. Rows that parse to null are skipped.
     */
    private void toEvaluateOrder(JSONObject result) {
        try {
            JSONArray jA = result.getJSONArray("data");
            if (jA.length() < Config.ORDER_LOAD_LIMIT) {
                isWaitToPingJiaEnd = true;
            }
            for (int i = 0; i < jA.length(); i++) {
                OrderInformation toEvaluateOrder = OrderInformation.parseJSONObject(jA.getJSONObject(i));
                if (toEvaluateOrder != null) {
                    app().allOrderTable.put(toEvaluateOrder.getUuid(), toEvaluateOrder);
                    if (mOrderData == null) {
                        mOrderData = new ArrayList<>();
                    }
                    mOrderData.add(toEvaluateOrder.getUuid());
                    CacheOrder.cacheOrder(toEvaluateOrder);
                }
            }
            mToEvaluateAdapter.setData(mOrderData);
            // The adapter is put back on the list only if the pending tab is still checked, so
            // this reply does not replace another tab's list.
            if (mToEvaluate.isChecked()) {
                mFlushLV.setAdapter(mToEvaluateAdapter);
            }
            L.i("待评价的订单+数据已加载完（执行mFlush消失）");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of sent ratings to the list chosen by tag (1 Good, 2 Middle, 3 Negative,
     * anything else All) and stores each rating in mEvaluationMap. Rows without a uuid are
     * skipped, and a repeated uuid replaces its map entry but is added to the list again. isEvaEnd
     * is shared by all lists, so a short page stops paging until a tab or filter switch resets it.
     */
    private void accomplishEvaluateContent(JSONObject result, int tag) {
        NormalTools.saveFileToSdcard("我给出的评价.txt", result + "");
        try {
            JSONArray jA = result.getJSONArray("data");
            if (jA.length() < Config.EVA_LOAD_LIMIT) {
                isEvaEnd = true;
            }
            for (int i = 0; i < jA.length(); i++) {
                Evaluation evaluation = Evaluation.parseJSONObject(jA.getJSONObject(i));
                if (evaluation.getUuid() != null) {
                    if (tag == 1) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mIGiveGood == null) {
                            mIGiveGood = new ArrayList<>();
                        }
                        mIGiveGood.add(evaluation.getUuid());
                    } else if (tag == 2) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mIGiveMiddle == null) {
                            mIGiveMiddle = new ArrayList<>();
                        }
                        mIGiveMiddle.add(evaluation.getUuid());
                    } else if (tag == 3) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mIGiveNegative == null) {
                            mIGiveNegative = new ArrayList<>();
                        }
                        mIGiveNegative.add(evaluation.getUuid());
                    } else {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mIGiveAll == null) {
                            mIGiveAll = new ArrayList<>();
                        }
                        mIGiveAll.add(evaluation.getUuid());
                    }
                }
            }
            // A radio group keeps only one filter checked, so at most one of these runs, and none
            // runs if the user has left the sent tab. This hands the adapter the list a first load
            // has just created, after accomplishEvaluate had given it null.
            if (mAccomplishEvaluate.isChecked() && mAllEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mIGiveAll);
            }
            if (mAccomplishEvaluate.isChecked() && mNegativeEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mIGiveNegative);
            }
            if (mAccomplishEvaluate.isChecked() && mMiddleEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mIGiveMiddle);
            }
            if (mAccomplishEvaluate.isChecked() && mGoodEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mIGiveGood);
            }
            L.i("我给出的评价+数据已加载完，flush消失");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as accomplishEvaluateContent for received ratings: 11 Good, 12 Middle, 13 Negative,
     * anything else All, filling the received lists.
     */
    private void receiveEvaluateContent(JSONObject result, int tag) {
        try {
            JSONArray jA = result.getJSONArray("data");
            if (jA.length() < Config.EVA_LOAD_LIMIT) {
                isEvaEnd = true;
            }
            for (int i = 0; i < jA.length(); i++) {
                Evaluation evaluation = Evaluation.parseJSONObject(jA.getJSONObject(i));
                if (evaluation.getUuid() != null) {
                    if (tag == 11) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mReceiveGood == null) {
                            mReceiveGood = new ArrayList<>();
                        }
                        mReceiveGood.add(evaluation.getUuid());
                    } else if (tag == 12) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mReceiveMiddle == null) {
                            mReceiveMiddle = new ArrayList<>();
                        }
                        mReceiveMiddle.add(evaluation.getUuid());
                    } else if (tag == 13) {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mReceiveNegative == null) {
                            mReceiveNegative = new ArrayList<>();
                        }
                        mReceiveNegative.add(evaluation.getUuid());
                    } else {
                        mEvaluationMap.put(evaluation.getUuid(), evaluation);
                        if (mReceiveAll == null) {
                            mReceiveAll = new ArrayList<>();
                        }
                        mReceiveAll.add(evaluation.getUuid());
                        L.i("receiveEvaluateAll", evaluation.getUuid());
                    }
                }
            }
            // As with sent ratings, at most one of these applies, and only while the received tab
            // is checked.
            if (mReceiveEvaluate.isChecked() && mAllEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mReceiveAll);
            }
            if (mReceiveEvaluate.isChecked() && mNegativeEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mReceiveNegative);
            }
            if (mReceiveEvaluate.isChecked() && mMiddleEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mReceiveMiddle);
            }
            if (mReceiveEvaluate.isChecked() && mGoodEvaluate.isChecked()) {
                mEvaluateAdapter.setData(mReceiveGood);
            }
            L.i("我收到的评价+数据加载完成，Flush消失已执行");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取数据失败，改用缓存的待评价订单
    @Override
    protected void requestFaile(VolleyError paramVolleyError, int code, int tag) {
        // Any failed list request, whether for pending orders or ratings, falls back to the cached
        // pending orders. Failed count requests (100 and up) change nothing.
        switch (tag) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 21:
                ArrayList<OrderInformation> mData;
                // Reads cached orders with yanShouStatus "2" whose rating status for the user's
                // role is not "1". A null current user takes the non-craftsman query.
                if (app().getCurrentUser() != null && app().getCurrentUser().isCraftsman()) {
                    mData = CacheOrder.getOrderList("yanShouStatus = ? and gongJiangPingJiaStatus != ?", new String[]{"2", "1"});
                } else {
                    mData = CacheOrder.getOrderList("yanShouStatus = ? and userPingJiaStatus != ?", new String[]{"2", "1"});
                }
                if (mData != null) {
                    if (mOrderData == null) {
                        mOrderData = new ArrayList<>();
                    }
                    // The list is rebuilt only when the sizes differ. With 5 uuids held and 3
                    // cached orders, it is cleared and refilled with those 3; with 3 held and 3
                    // cached, it is kept as is even if the uuids differ.
                    if (mOrderData.size() != mData.size()) {
                        mOrderData.clear();
                        for (OrderInformation o : mData) {
                            app().allOrderTable.put(o.getUuid(), o);
                            mOrderData.add(o.getUuid());
                        }
                    }
                }
                // Skipped when the pending tab's adapter has not been built yet.
                if (mToEvaluateAdapter != null) {
                    mToEvaluateAdapter.setData(mOrderData);
                }
                break;
            default:
                break;
        }
    }
}
