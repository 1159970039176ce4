/*
 * Shows a form for applying for a craftsman role: the user picks a trade from a fixed list, then a
 * job type from the application's per-trade cache, enters a name and phone, and submits. On create
 * it asks the server for the user's existing applications (tag 0). The reply fills advs, which is
 * used to refuse job types already applied for, and a pending or rejected record turns the form
 * read-only. Selecting in mCategory rebuilds mProfession, whose position sets currentGongZhong,
 * and submitApply uses both spinners' tags plus currentHangYe and currentGongZhong to build the
 * tag-1 request. Launched with isMessage, it loads one record by uuid instead and only swaps the
 * spinners for text views.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gj580.luban.bean.ApplyAdvUser;
import cn.gj580.luban.bean.EmloymentType;
import cn.gj580.luban.tools.NormalTools;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCraftsman extends BaseActivity {
    private TextView mReturn;
    private TextView mSubmit;
    private Spinner mCategory;
    private Spinner mProfession;
    private EditText mRealname;
    private EditText mPhone;
    private ArrayAdapter<String> mCategoryAdapter;
    private ArrayAdapter<String> mProfessionAdapter;
    /**
     * Position 0 is a prompt; positions 1 to 3 become currentHangYe and are used as the key for
     * getGongZhongByHangye, so reordering this array changes which job-type list each entry loads.
     */
    private String[] occupationMenu = {"请选择行业", "装饰装修", "建筑工程", "路桥工程"};
    /**
     * Starts at 1 and changes only when a non-prompt trade is selected, so picking the prompt
     * again keeps the last trade's value.
     */
    private int currentHangYe = 1;
    /**
     * Job-type names shown in mProfession, rebuilt on each trade selection with a prompt in slot
     * 0.
     */
    private String[] categoryMenu;

    /**
     * Index into the current trade's job-type list, set to the mProfession position minus one, so
     * it is -1 while the prompt is selected; submitApply's prompt-text checks keep that -1 from
     * reaching the list lookup.
     */
    private int currentGongZhong = 0;
    private boolean isMessage;
    private Intent intent;
    private TextView mCategoryTxt;
    private TextView mProfessionTxt;
    private TextView craftsmanApplyTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type_craftsman);
        intent = getIntent();
        setProgressText("数据加载中");
        setProgressType(true);
        findID();
        initView();
        // Must be read before initData, which branches on it to choose the query.
        isMessage = intent.getBooleanExtra("isMessage", false);
        initData();
        // In message mode the spinners get no adapters or listeners, and the phone watcher is not
        // added; the isMessage reply handler hides the spinners in favour of the text views.
        if (!isMessage) {
            initSpinnerData(0);
            initAdapter();
            judgePhoneFormat();
        }
    }

    private void findID() {
        mReturn = (TextView) findViewById(R.id.craftsmanApply_return);
        mSubmit = (TextView) findViewById(R.id.craftsmanApply_submit_txt);
        mCategory = (Spinner) findViewById(R.id.craftsmanApply_category_sp);
        mProfession = (Spinner) findViewById(R.id.craftsmanApply_profession_sp);
        mRealname = (EditText) findViewById(R.id.craftsmanApply_realName_edit);
        mPhone = (EditText) findViewById(R.id.craftsmanApply_phone_edit);
        mCategoryTxt = (TextView) findViewById(R.id.craftsmanApplyCategoryTxt);
        mProfessionTxt = (TextView) findViewById(R.id.craftsmanApplyProfessionTxt);
        craftsmanApplyTxt = (TextView) findViewById(R.id.craftsmanApplyTxt);
    }

    private void initView() {
        Typeface tf = NormalTools.getIconTypeface(this);
        mReturn.setTypeface(tf);
        mReturn.setOnClickListener(cListener);
        mSubmit.setOnClickListener(cListener);
    }

    /**
     * The field initializer runs before onCreate, so the listener exists when initView attaches
     * it; showData later removes it from mSubmit.
     */
    View.OnClickListener cListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.craftsmanApply_return:
                    finish();
                    break;
                case R.id.craftsmanApply_submit_txt:
                    submitApply();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Position 0 only resets mProfession to a one-entry prompt. For a trade, if the cache holds no
     * job types for any of trades 1 to 3, it calls getGongZhong and re-enters with the same
     * position once that reports completion; otherwise it builds the list straight from the cache.
     * Example: picking 建筑工程 (position 2) with three cached job types gives a four-entry spinner.
     */
    private void initSpinnerData(final int position) {
        if (position == 0) {
            mProfessionAdapter = new ArrayAdapter<String>(ApplyCraftsman.this, android.R.layout.simple_spinner_item, new String[]{"请选择行业"});
            mProfession.setAdapter(mProfessionAdapter);
        } else {
            currentHangYe = position;
            if (app().getGongZhongByHangye(1).isEmpty() && app().getGongZhongByHangye(2).isEmpty() && app().getGongZhongByHangye(3).isEmpty()) {
                app().getGongZhong(new LuBanApplication.OnApplicationObserver() {
                    @Override
                    public void onApplicationDoEnd() {
                        initSpinnerData(position);
                    }
                });
            } else {
                setProgressText("数据加载中");
                ArrayList<EmloymentType> arrayList = app().getGongZhongByHangye(position);
                // The header takes slot 0 and list entry N goes to slot N + 1, so the spinner's
                // position P maps to list index P - 1; an empty list leaves just the header.
                categoryMenu = new String[arrayList.size() + 1];
                categoryMenu[0] = "请选择工种";
                int i = 1;
                String name;
                for (EmloymentType emloymentType : arrayList) {
                    name = emloymentType.getName();
                    categoryMenu[i] = name;
                    i++;
                }
                mProfessionAdapter = new ArrayAdapter<String>(ApplyCraftsman.this, android.R.layout.simple_spinner_item, categoryMenu);
                mProfession.setAdapter(mProfessionAdapter);
                dismissProgress();
            }
        }
    }

    /**
     * Once the field holds at least 11 characters, each change is checked with
     * NormalTools.regularJudge and a failure shows a toast. The isFocusable test lets showData
     * fill the field without that toast.
     */
    private void judgePhoneFormat() {
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 11 && mPhone.isFocusable()) {
                    boolean isPhoneFormat = NormalTools.regularJudge(s.toString());
                    if (!isPhoneFormat) {
                        NormalTools.toastHint(getApplicationContext(), "您输入的手机号格式不正确，请重新输入...");
                    }
                }
            }
        });
    }

    /**
     * Checks run in order: name, phone, trade tag, job-type tag, then phone format, stopping with
     * a toast at the first failure. The tags hold the display text stored by the selection
     * listeners, so a prompt text or a missing tag counts as no choice. Only after these pass is
     * the job type's uuid looked up and compared against advs.
     */
    private void submitApply() {
        String realName = mRealname.getText().toString();
        String phone = mPhone.getText().toString();
        String profession = (String) mProfession.getTag();
        String category = (String) mCategory.getTag();

        if (!TextUtils.isEmpty(profession)) {
            L.i("工种", profession);
        }

        if (TextUtils.isEmpty(realName)) {
            NormalTools.toastHint(getApplicationContext(), "真实姓名不能为空，请输入...");
        } else if (TextUtils.isEmpty(phone)) {
            NormalTools.toastHint(getApplicationContext(), "手机号码不能为空，请输入...");
        } else if (TextUtils.isEmpty(category) || "请选择行业".equals(category)) {
            NormalTools.toastHint(getApplicationContext(), "申请的类型不能为空，请选择...");
        } else if (TextUtils.isEmpty(profession) || "请选择工种".equals(profession) || "请选择行业".equals(profession)) {
            NormalTools.toastHint(getApplicationContext(), "申请的工种不能为空，请选择...");
        } else if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(phone) && !("请选择".equals(profession))
                && !TextUtils.isEmpty(profession) && !TextUtils.isEmpty(category)) {
            boolean isPhoneFormat = NormalTools.regularJudge(phone);
            if (isPhoneFormat) {
                // The job type is taken from the trade and index recorded by the selection
                // listeners, not from the tag text.
                EmloymentType current = app().getGongZhongByHangye(currentHangYe).get(currentGongZhong);
                String uuid = current.getUuid();
                if (isCraftsApplyed(uuid)) {
                    NormalTools.toastHint(getApplicationContext(), "此类工种，你已经申请过了，请重新选择");
                } else {
                    networkRequestsSubmit(realName, phone, profession);
                    L.i(ApplyCraftsman.class.getSimpleName(), profession);
                }
            } else {
                NormalTools.toastHint(getApplicationContext(), "手机号码格式不正确，请重新输入...");
            }
        }
    }

    /**
     * Builds the trade adapter once and reuses it if already set, then wires both selection
     * listeners. Each listener colours the selected view white and stores its text as the
     * spinner's tag, which submitApply reads back. The null check skips selection events that
     * arrive without a view.
     */
    private void initAdapter() {
        if (mCategoryAdapter == null) {
            mCategoryAdapter = new ArrayAdapter<String>(ApplyCraftsman.this, android.R.layout.simple_spinner_item, occupationMenu);
        }
        mCategory.setAdapter(mCategoryAdapter);
        mProfession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.title_text_white_color));
                    String profession = textView.getText().toString();
                    mProfession.setTag(profession);

                    // Slot 0 is the header ("请选择工种", or the "请选择行业" placeholder before a
                    // trade is picked), so position P is entry P - 1 of the trade's job-type list.
                    currentGongZhong = position - 1;
                    if (currentGongZhong >= 0) {
                        EmloymentType current = app().getGongZhongByHangye(currentHangYe).get(currentGongZhong);
                        String uuid = current.getUuid();
                        // This is only a warning on selection; submitApply repeats the same check
                        // and refuses the submit.
                        if (isCraftsApplyed(uuid)) {
                            NormalTools.toastHint(getApplicationContext(), "此类工种，你已经申请过了，请重新选择");
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //返回你选择的行业名字
        mCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                if (textView != null) {
                    textView.setTextColor(getResources().getColor(R.color.title_text_white_color));
                    String category = textView.getText().toString();
                    mCategory.setTag(category);
                    // Changing the trade rebuilds the job-type list for that position; position 0
                    // resets it to the prompt.
                    initSpinnerData(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Only application results 2 and 3 change the screen. The spinners give way to text views
     * filled from the record, the name and phone fields are filled and made unfocusable, and
     * submit is disabled, greyed and relabelled as pending (2) or rejected (3). A null record or
     * any other result leaves the editable form as it is.
     */
    private void showData(ApplyAdvUser advUser) {
        if (advUser != null) {
            if (advUser.getApplyResult() == 2 || advUser.getApplyResult() == 3) {
                mCategory.setVisibility(View.GONE);
                mProfession.setVisibility(View.GONE);
                craftsmanApplyTxt.setText("请你检查如下信息，有误以便与客服人员联系：");
                mCategoryTxt.setVisibility(View.VISIBLE);
                mProfessionTxt.setVisibility(View.VISIBLE);
                mCategoryTxt.setFocusable(false);
                mProfessionTxt.setFocusable(false);
                mRealname.setFocusable(false);
                mRealname.setText(advUser.getContact());
                // Focus is turned off before setText, so the phone watcher's isFocusable test
                // skips the format toast for this fill.
                mPhone.setFocusable(false);
                mPhone.setText(advUser.getPhone());
                if (advUser.getEmloymentType() != null) {
                    mCategoryTxt.setText(advUser.getEmloymentType().getHanyeStr());
                    mProfessionTxt.setText(advUser.getEmloymentType().getName());
                } else {
                    mCategoryTxt.setText("未填写");
                    mProfessionTxt.setText("未填写");
                }
                mSubmit.setClickable(false);
                mSubmit.setOnClickListener(null);
                mSubmit.setBackgroundColor(Color.GRAY);
                if (advUser.getApplyResult() == 2) {
                    mSubmit.setText("待审核中");
                } else if (advUser.getApplyResult() == 3) {
                    mSubmit.setText("审核拒绝");
                }

            }
        }

    }

    /**
     * Without a session token the screen closes at once. Otherwise it posts a search to
     * Config.SEARCH_DATA with tag 0, restricted in both modes to records owned by the current user
     * ID. Message mode asks for one record by the uuid extra; otherwise it asks for the user's
     * applyOneUser records whose applyResult is 1 or 2.
     */
    private void initData() {
        if (app().getSessionToken() == null) {
            finish();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                if (isMessage) {
                    String uuid = intent.getStringExtra("uuid");
                    L.i("uuid=" + uuid);
                    jsonObject.put("modelType", "message");
                    jsonObject.put("uuid", uuid);
                } else {
                    jsonObject.put("modelType", "applyOneUser");
                    jsonObject.put("where", "dropdown.applyResult = 1 or dropdown.applyResult = 2");
                    JSONObject dropdownObject = new JSONObject();
                    jsonObject.put("dropdown", dropdownObject);
                }
                JSONObject oneUserObject = new JSONObject();
                oneUserObject.put("_owner", app().getSessionToken().getUserID());

                jsonObject.put("oneUser", oneUserObject);
                jsonObject.put("resultMode", "full");
                jsonObject.put("sessionID", app().getSessionToken().getSessionID());
                L.i("初始化数据" + jsonObject.toString());

                startRequest(Config.SEARCH_DATA, jsonObject, true, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提交数据
     */
    private void networkRequestsSubmit(String realName, String phone, String profession) {
        // Builds the application: contact and phone under one, the chosen job type's uuid as a
        // one-element array under arrayModel.gongZhong, and applyResult 2 under dropdown, the
        // value showData labels as pending. The uuid is looked up from currentHangYe and
        // currentGongZhong.
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject one = new JSONObject();
            one.put("phone", phone);
            one.put("contact", realName);

            JSONObject arrayModel = new JSONObject();
            JSONArray uuids = new JSONArray();
            uuids.put(app().getGongZhongByHangye(currentHangYe).get(currentGongZhong).getUuid());
            arrayModel.put("gongZhong", uuids);

            JSONObject dropdown = new JSONObject();
            dropdown.put("applyResult", 2);
            jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
            jsonRequest.put("modelType", "applyOneUser");
            jsonRequest.put("one", one);
            jsonRequest.put("arrayModel", arrayModel);
            jsonRequest.put("dropdown", dropdown);

            L.i(getClass().getSimpleName(), jsonRequest.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setProgressText("申请工匠提交中");
        // Tag 1 routes the reply to the submit branches of requestSuccess and requestFaile.
        startRequest(Config.EVALUATE, jsonRequest, true, 1);
    }

    @Override
    protected void requestSuccess(JSONObject result, int tag) {
        switch (tag) {
            case 0:
                if (isMessage) {
                    isMessage(result);
                } else {
                    craftsman(result);
                }
                break;
            case 1:
                NormalTools.toastHint(getApplicationContext(), "资料提交成功");
                finish();
                break;
            case 10:
                if (isMessage) {
                    L.i(getClass().getSimpleName(), result.toString());
                } else {
                    craftsman(result);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestFaile(VolleyError error, int code, int tag) {
        switch (tag) {
            case 1:
                NormalTools.toastHint(getApplicationContext(), "申请失败，请您重新提交申请...");
                break;
            case 10:
                NormalTools.toastHint(getApplicationContext(), "数据加载失败...");
                break;
            default:
                break;
        }
    }

    /**
     * Each record parsed from a load reply is appended here; isCraftsApplyed scans it to stop a
     * second application for the same job type.
     */
    List<ApplyAdvUser> advs = new ArrayList<>();

    /**
     * Parses each element of the reply's data array with ApplyAdvUser.parseJSONObject and keeps
     * the non-null results in advs. Only the last element's result goes to showData. Example:
     * records with results 1 then 2 show the pending read-only form, and the reverse order leaves
     * it editable. An empty array or a null last parse also leaves it editable.
     */
    private void craftsman(JSONObject result) {
        L.i(getClass().getSimpleName(), result.toString());
        try {
            JSONArray jsonArray = result.getJSONArray("data");
            ApplyAdvUser adv = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                adv = ApplyAdvUser.parseJSONObject(jsonObject);
                if (adv != null) {
                    advs.add(adv);
                }
            }
            showData(adv);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that stops at the first record whose employment type has this uuid. Records
     * without an employment type are skipped, and an empty advs gives false.
     */
    private boolean isCraftsApplyed(String uuid) {
        boolean apply = false;
        for (ApplyAdvUser adv : advs) {
            if (adv.getEmloymentType() != null && adv.getEmloymentType().getUuid().equals(uuid)) {
                apply = true;
                break;
            }
        }
        return apply;
    }

    /**
     * Message-mode reply: swaps the spinners for the text views and logs the result without
     * filling any field from it.
     */
    private void isMessage(JSONObject result) {
        isMessageShow();
        L.i(getClass().getSimpleName(), result.toString());
    }

    private void isMessageShow() {
        mCategory.setVisibility(View.GONE);
        mProfession.setVisibility(View.GONE);
        mCategoryTxt.setVisibility(View.VISIBLE);
        mProfessionTxt.setVisibility(View.VISIBLE);

    }
}
