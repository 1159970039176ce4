/*
 * Lets a craftsman apply for a guarantee of one chosen type and shows an application that is
 * already pending. On start it sends two searches for the user's existing guarantee records, one
 * with applyResult 2 and one with applyResult 1. The success handler collects the type names of
 * parsed records into mGuaranteeArray and passes the last parsed record to showInfo, which locks
 * the form when that record's applyResult is 2. Tapping the type row opens CraftsmanGuaranteeType
 * with mGuaranteeArray via startActivityForResult(112), and the returned type number is kept in
 * mAg and shown. Submitting first needs a chosen type and a confirmation dialog; it then checks
 * the reason text and posts the application with tag 1, closing the screen on success.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.ApplyGuarantee;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.MessageAlertDialog;

import com.android.volley.VolleyError;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CraftsmanApplySubmitActivity extends BaseActivity {

    private TextView mReturn;
    private TextView mTowardsRight;
    private TextView mSubmit;
    private RelativeLayout mGuaranteeTypeClick;
    private TextView mGuaranteeType;
    /**
     * Display names of the types found in the search results. It stays null until a non-empty
     * result arrives, and the type page uses it to block repeat applications. Slots for records
     * that fail to parse stay null.
     */
    private String[] mGuaranteeArray;
    private Intent intent;
    /**
     * Holds the type number returned by the type page. It is created only on the first valid
     * result, so it stays null until a type has been picked here.
     */
    private ApplyGuarantee mAg;
    private EditText mContent;
    private MessageAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guarantee_submit);
        setProgressText("数据加载中");
        // Progress settings are made before initData so the search requests start with the loading
        // text; guaranteeRequest swaps the text before its own request.
        setProgressType(true);

        intent = getIntent();
        findID();
        initView();
        // Must run after findID and initView, because the responses write into these views and
        // rely on their listeners already being set.
        initData();
    }

    private void findID() {

        mReturn = (TextView) findViewById(R.id.guarantee_submit_return);
        mTowardsRight = (TextView) findViewById(R.id.guarantee_submit_rightTxt);
        mSubmit = (TextView) findViewById(R.id.guaranteeApply_submit_txt);
        mGuaranteeTypeClick = (RelativeLayout) findViewById(R.id.guarantee_submit_RLayout);
        mGuaranteeType = (TextView) findViewById(R.id.guaranteeType_submit_txt);
        mContent = (EditText) findViewById(R.id.guaranteeParticular_edit);
    }

    private View.OnClickListener guaranteeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.guarantee_submit_return:
                    finish();
                    break;
                case R.id.guarantee_submit_RLayout:
                    // 首次申请时没有已申请过的类型（mGuaranteeArray 为 null），类型页此时全部可选
                    getIntent().putExtra("isType", mGuaranteeArray);
                    // The activity's own launch intent is retargeted and reused, so any extras it
                    // arrived with also go to the type page. Request code 112 must match the check
                    // in onActivityResult.
                    getIntent().setClass(CraftsmanApplySubmitActivity.this, CraftsmanGuaranteeType.class);
                    startActivityForResult(getIntent(), 112);
                    break;
                case R.id.guaranteeApply_submit_txt:
                    String mGt = mGuaranteeType.getText().toString().trim();
                    // Compares against the same placeholder text that showInfo writes when no type
                    // is known; the confirmation dialog only opens once a real type name is shown.
                    if ("未选择".equals(mGt)) {

                        Toast.makeText(CraftsmanApplySubmitActivity.this, "保障类型未选择，请选择", Toast.LENGTH_SHORT).show();
                    }else {

                    // 每次重新创建，确保提示中的保障类型为当前所选
                    dialog = new MessageAlertDialog(CraftsmanApplySubmitActivity.this, clickListener, "你提交的保障类型为《" + mGt + "》，请再次确认！");
                    dialog.show();
                }
                    break;
            }
        }
    };
    /**
     * Called back by the confirmation dialog. The button index is ignored, so every callback goes
     * on to validation and submission.
     */
    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            craftsmanInfo();
        }
    };

    // 控件初始化
    private void initView() {

        Typeface tf = NormalTools.getIconTypeface(this);
        mReturn.setTypeface(tf);
        mTowardsRight.setTypeface(tf);
        mReturn.setOnClickListener(guaranteeClick);
        mGuaranteeTypeClick.setOnClickListener(guaranteeClick);
        mSubmit.setOnClickListener(guaranteeClick);
    }

    /*
    applyResult 为 2 时锁定表单，显示待审核状态
    */
    private void showInfo(int applyResult, String guaranteeType, String content) {

        // Only status 2 changes the screen. Any other value leaves the form editable and does not
        // copy the record's type or text into it.
        if (applyResult == 2) {
            // 设置不可点击
            mGuaranteeTypeClick.setFocusable(false);
            mGuaranteeTypeClick.setClickable(false);
            mGuaranteeType.setFocusable(false);
            mGuaranteeType.setClickable(false);
            // Clearing the listener keeps the type page from opening even if the row is made
            // clickable again later.
            mGuaranteeTypeClick.setOnClickListener(null);
            mGuaranteeType.setFocusable(false);
            mContent.setFocusable(false);

            mTowardsRight.setVisibility(View.INVISIBLE);
            mSubmit.setText("待审核中...");
            mSubmit.setFocusable(false);
            // Removing the submit listener here keeps a pending application from being sent again
            // from this screen.
            mSubmit.setOnClickListener(null);
            mSubmit.setBackgroundColor(Color.GRAY);

            if (!TextUtils.isEmpty(guaranteeType)) {
                mGuaranteeType.setText(guaranteeType);
            }else {
                mGuaranteeType.setText("未选择");
            }
            if (!TextUtils.isEmpty(content)) {
                mContent.setText(content);
            }else {
                mContent.setText("未填写");
            }
        }
    }

    /**
     * The reason text is checked before the type label. The type number that is sent comes from
     * mAg, not from the label text.
     */
    private void craftsmanInfo() {

        String gType = mGuaranteeType.getText().toString().trim();
        String gTypeContent = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(gTypeContent)) {
            Toast.makeText(CraftsmanApplySubmitActivity.this, "保障申请的原因不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(gType)) {
            Toast.makeText(CraftsmanApplySubmitActivity.this, "保障类型未选择，请选择", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(gTypeContent) && !TextUtils.isEmpty(gType)) {
            // 详情，与保障类型
            guaranteeRequest(mAg.getGuaranteeType(), gTypeContent);
        }
    }

    /**
     * 接收申请保障资料类型
     *
     * @param requestCode 请求码
     * @param resultCode  回调码
     * @param data        附加数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes must be 112. The type page returns "type" as the list position plus one, so
        // the first row yields 1.
        if (requestCode == 112 && resultCode == 112) {
            int type = data.getIntExtra("type", 1000);
            L.i("type=" + type);
            // 1000 is the default when the extra is missing, and 0 is also rejected. For example,
            // picking the third row returns 3, which is stored and then shown through
            // getGuaranteeTypeStr.
            if (type != 0 && type != 1000) {
                if (mAg == null) {
                    mAg = new ApplyGuarantee();
                }
                mAg.setGuaranteeType(type);
                mGuaranteeType.setText(mAg.getGuaranteeTypeStr());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {

        // Without a logged-in user no search is sent, so mGuaranteeArray stays null and the type
        // page allows every type.
        if (app().getCurrentUser() != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("sessionID", app().getSessionToken().getSessionID());
                json.put("userID", app().getSessionToken().getUserID());
                json.put("modelType", "baoZhang");
                // The copy is taken before either dropdown is added, so the two request bodies
                // differ only in applyResult: 2 for the first and 1 for the second.
                JSONObject js = new JSONObject(json.toString());

                JSONObject dropdown = new JSONObject();
                dropdown.put("applyResult", 2);
                json.put("dropdown", dropdown);

                JSONObject dropdow = new JSONObject();
                dropdow.put("applyResult", 1);
                js.put("dropdown", dropdow);

                JSONObject[] jsons = {json, js};
                String[] urls = {Config.SEARCH_DATA,
                        Config.SEARCH_DATA};
                L.i("applyResult= 2" + dropdown.toString());
                L.i("applyResult= 1" + dropdow.toString());
                // Both bodies go to the same search URL. Their responses are handled in
                // requestSuccess under tag 10 or 11.
                startRequestList(urls, jsons, true, 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the body from the reason text under one.neirong, the type number and applyResult 2
     * under dropdown, and the craftsman's uuid under oneModel.gongJiang. Status 2 is the value
     * that showInfo treats as pending.
     */
    private void guaranteeRequest(int guaranteeType, String particular) {

        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject one = new JSONObject();
            one.put("neirong", particular);

            JSONObject dropdown = new JSONObject();
            dropdown.put("baoZhangLeiXing", guaranteeType);
            dropdown.put("applyResult", 2);

            JSONObject oneModel = new JSONObject();
            oneModel.put("gongJiang", app().getCurrentUser().getCraftsmanInformation().getUuid());

            jsonRequest.put("one", one);
            jsonRequest.put("dropdown", dropdown);
            jsonRequest.put("oneModel", oneModel);
            jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
            jsonRequest.put("modelType", "baoZhang");
            L.i("申请保障JS", dropdown.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress text is changed before the request so the dialog reads as a submission
        // rather than loading.
        setProgressText("资料提交中");
        startRequest(Config.EVALUATE, jsonRequest, true, 1);
    }

    @Override
    protected void requestSuccess(JSONObject result, int tag) {

        switch (tag) {

            // Tag 1 is the submission sent by guaranteeRequest.
            case 1:
                NormalTools.toastHint(getApplicationContext(), "提交申请成功");
                L.i(getClass().getSimpleName(), result.toString());
                finish();
                break;

            case 10:
            case 11:
                L.i(getClass().getSimpleName(), result.toString());
                try {
                    // A response without a "data" array throws here; the exception is caught
                    // below, and the form stays as it was.
                    JSONArray jsonArray = result.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // The array is sized to every record, so a type name keeps the same index
                        // as its record.
                        mGuaranteeArray = new String[jsonArray.length()];
                        // 显示最后一条能解析的申请
                        ApplyGuarantee ag = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ApplyGuarantee parsed = ApplyGuarantee.parseJSONObject(jsonArray.getJSONObject(i));
                            if (parsed != null) {
                                ag = parsed;
                                mGuaranteeArray[i] = ag.getGuaranteeTypeStr();
                             L.i("保障类型="+ mGuaranteeArray[0]);
                            }
                        }

                        L.i("mGuaranteeArray数组长度" + mGuaranteeArray.length);
                        // ag is null only when no record parsed; in that case the form is left
                        // unlocked.
                        if (ag != null) {
                            String content = ag.getContent();
                            int applyResult = ag.getApplyResult();
                            String guaranteeType = ag.getGuaranteeTypeStr();
                            showInfo(applyResult,guaranteeType,content);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void requestFaile(VolleyError volleyError, int code, int tag) {

        switch (tag) {

            // Tag 1 matches the submission sent by guaranteeRequest.
            case 0:
                // 获取数据失败
                NormalTools.toastHint(getApplicationContext(), "数据加载失败");
                break;

            case 1:
                // 保障资料提交
                NormalTools.toastHint(getApplicationContext(), "提交失败，请您重新提交");
                break;
        }
    }

}
