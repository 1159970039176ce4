/*
 * Lets the user apply for a construction team, or view an application that is already under
 * review. On start, initData searches applyTeamUser records with applyResult 2 owned by the
 * current user (tag 0); if one comes back, showData fills the form and locks it. Otherwise the
 * form stays editable: submitApply checks the fields and networkRequestsSubmit posts them to
 * Config.EVALUATE (tag 1), and a successful submit closes the screen. requestSuccess and
 * requestFaile tell the two requests apart by their tag.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.ApplyConstructionTeam;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.NormalTools;

import com.android.volley.VolleyError;

import java.util.Date;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyConstructionTeamActivity extends BaseActivity {

    private TextView constructionTeam_return;
    private EditText constructionName_edit, constructionTeam_people, constructionTeam_phone_edit, constructionTeam_introduce_edit;

    private TextView constructionTeam_calendar_txt, constructionTeam_submit_txt;
    private DatePickerDialog dialog;
    /**
     * The founding date picked in the dialog; it stays null until an accepted date is chosen, and
     * submitApply refuses to send without it.
     */
    private Date mDate;

    /**
     * Replaced by the first parsed search result; it stays as the empty instance built in initData
     * when the search finds nothing.
     */
    private ApplyConstructionTeam ac;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type_construction);
        setProgressText("资料加载中，请稍后");
        setProgressType(true);
        findID();
        initView();
        initData();
    }

    private void findID() {
        constructionTeam_return = (TextView) findViewById(R.id.constructionTeam_return);
        constructionTeam_introduce_edit = (EditText) findViewById(R.id.constructionTeam_introduce_edit);
        constructionTeam_people = (EditText) findViewById(R.id.constructionTeam_people);
        constructionTeam_phone_edit = (EditText) findViewById(R.id.constructionTeam_phone_edit);
        constructionName_edit = (EditText) findViewById(R.id.constructionName_edit);

        constructionTeam_calendar_txt = (TextView) findViewById(R.id.constructionTeam_calendar_txt);

        constructionTeam_submit_txt = (TextView) findViewById(R.id.constructionTeam_submit_txt);
    }

    private void initView() {
        Typeface tf = NormalTools.getIconTypeface(this);
        constructionTeam_return.setTypeface(tf);

        judgePhoneFormat();

        constructionTeam_return.setOnClickListener(cListener);
        constructionTeam_calendar_txt.setOnClickListener(cListener);
        constructionTeam_submit_txt.setOnClickListener(cListener);
        
    }


    private void judgePhoneFormat() {

        // The watcher stays attached for the life of the field, including text set by showData.
        constructionTeam_phone_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns once the text reaches 11 characters and fails NormalTools.regularJudge.
                // The isFocusable check keeps it silent after showData locks the field, and the
                // hint repeats on each further edit while the text stays invalid.
                if (s.length() >= 11 && constructionTeam_phone_edit.isFocusable() && !NormalTools.regularJudge(s.toString())) {
                    NormalTools.toastHint(getApplicationContext(),"您输入的手机号格式不正确，请重新输入...");
                }

            }
        });
    }

    private void showCalendar() {
        // The dialog and its start date are built only once; later taps show the same dialog
        // again.
        if (dialog == null) {
            DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // This Date constructor takes years since 1900 and a 0-based month and gives
                    // local midnight of that day; midnight today is earlier than now, so today is
                    // accepted and any later day is rejected.
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);

                    if (date.getTime() > System.currentTimeMillis()) {
                        Toast.makeText(getApplicationContext(), "成立时间不能在未来", Toast.LENGTH_SHORT).show();
                    } else {
                        mDate = date;
                        // monthOfYear is 0-based, so month index 2 is shown as 3.
                        constructionTeam_calendar_txt.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }

                }
            };

            // 还没选过日期时从今天开始，mDate 仍为空，直到真的选了日期
            Date start = mDate == null ? new Date() : mDate;

            // getYear counts from 1900, which is why 1900 is added back; getMonth is already
            // 0-based, as the picker expects.
            dialog = new DatePickerDialog(this, callBack, start.getYear() + 1900, start.getMonth(), start.getDate());

        }
        dialog.show();
    }

    /**
     * Creates an empty placeholder first, so ac is never null even when the search returns no
     * record.
     */
    private void initData() {
        if(ac == null){
            ac = new ApplyConstructionTeam();
        }
        JSONObject jo = new JSONObject();
        try {
            JSONObject dropdown = new JSONObject();
            // Only records with applyResult 2 are searched, and showData presents any match as
            // awaiting review.
            dropdown.put("applyResult",2);
            jo.put("dropdown",dropdown);

            JSONObject _owner = new JSONObject();
            _owner.put("_owner",app().getSessionToken().getUserID());

            jo.put("oneUser",_owner);

            jo.put("sessionID",app().getSessionToken().getSessionID());
            jo.put("modelType","applyTeamUser");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tag 0 routes the response to the search branch of requestSuccess and the load-failure
        // hint of requestFaile.
        startRequest(Config.SEARCH_DATA, jo, true, 0);
    }


    @Override
    protected void requestSuccess(JSONObject result, int tag) {
        L.i(getClass().getSimpleName(),result.toString());
        switch (tag) {
            case 0:
                try {
                    JSONArray jA = result.getJSONArray("data");

                    // An empty data array makes getJSONObject(0) throw, and the catch absorbs it,
                    // so showData is skipped and the form stays editable.
                    ac = ApplyConstructionTeam.parseJSONObject(jA.getJSONObject(0));

                    showData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Only the tag 1 submit reaches this branch, and it closes the screen after the
                // toast.
                Toast.makeText(this, "资料提交成功", Toast.LENGTH_SHORT).show();
                finish();
                L.i("ApplyConstructionTeam工程队提交成功",result.toString());
                break;

            default:
                break;
        }
        
    }
    
    @Override
    protected void requestFaile(VolleyError paramVolleyError, int code, int tag) {
        // Tag 0 is the initial search and tag 1 is the submit; each one gets its own hint, and the
        // form is left as it was.
        switch (tag) {
            case 0:
                NormalTools.toastHint(getApplicationContext(),"数据加载失败");
                break;
            case 1:
                NormalTools.toastHint(getApplicationContext(),"申请失败，请您重新提交申请...");
                break;

            default:
                break;
        }
    }
   
    
    /**
     * Locks the form for an application under review: fields become non-focusable, the calendar
     * and submit listeners are removed, and submit turns gray. mDate stays null, but submit can no
     * longer be clicked.
     */
    private void showData() {
        if (ac != null) {
            constructionName_edit.setText(ac.getContact());
            
            String startDate = ac.getStartDate();
            
            constructionTeam_calendar_txt.setText(DateTools.getTimeToDay(startDate));
            
            constructionTeam_people.setText(ac.getTeamMembers());
            constructionTeam_introduce_edit.setText(ac.getInfo());

            constructionName_edit.setFocusable(false);
            // Focus is turned off before setText, so the phone watcher, which checks isFocusable,
            // does not warn about the loaded number.
            constructionTeam_phone_edit.setFocusable(false);
            constructionTeam_phone_edit.setText(ac.getPhone());

            constructionTeam_calendar_txt.setFocusable(false);
            constructionTeam_calendar_txt.setOnClickListener(null);


            constructionTeam_people.setFocusable(false);
            constructionTeam_introduce_edit.setFocusable(false);

            constructionTeam_submit_txt.setText("待审核中...");
            constructionTeam_submit_txt.setClickable(false);
            constructionTeam_submit_txt.setOnClickListener(null);
            constructionTeam_submit_txt.setBackgroundColor(Color.GRAY);
        }
    }


    View.OnClickListener cListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.constructionTeam_return:
                    finish();
                    break;
                case R.id.constructionTeam_calendar_txt:
                    showCalendar();
                    break;
                case R.id.constructionTeam_submit_txt:
                    submitApply();
                    break;

                default:
                    break;
            }
        }
    };

    private void submitApply() {
        if (mDate == null) {
            Toast.makeText(this, "工程队成立时间不能为空，请选择...", Toast.LENGTH_SHORT).show();
        } else {
            // name, people and introduce are trimmed, but phone is taken as typed; time is the ISO
            // text produced from mDate by DateTools.readDateToIso.
            String name = constructionName_edit.getText().toString().trim(), phone = constructionTeam_phone_edit
                    .getText().toString(), time = DateTools.readDateToIso(mDate), people = constructionTeam_people
                    .getText().toString().trim(), introduce = constructionTeam_introduce_edit.getText().toString().trim();

            // Checks run in a fixed order, and only the first empty field is reported; the request
            // goes out only when all five are non-empty.
            if (TextUtils.isEmpty(name))
                Toast.makeText(this, "负责人姓名不能为空，请输入...", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(phone))
                Toast.makeText(this, "手机号码不能为空，请输入...", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(time))
                Toast.makeText(this, "成立时间不能为空，请输入...", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(people))
                Toast.makeText(this, "组成的工种和人数不能为空，请输入...", Toast.LENGTH_SHORT).show();
            else if (TextUtils.isEmpty(introduce))
                Toast.makeText(this, "工程队简介不能为空，请输入...", Toast.LENGTH_SHORT).show();
            else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(time)
                    && !TextUtils.isEmpty(people) && !TextUtils.isEmpty(introduce)) {
                networkRequestsSubmit(name, phone, time, people, introduce);
            }
        }
    }

    /**
     * Sends the form fields under "one", with applyResult 2 in dropdown, to Config.EVALUATE with
     * tag 1.
     */
    private void networkRequestsSubmit(String name, String phone, String time, String people, String introduce) {
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject one = new JSONObject();
            one.put("phone",phone);
            one.put("contact",name);
            one.put("startDate",time);
            one.put("info",introduce);
            one.put("teamMembers",people);

           JSONObject dropdown = new JSONObject();
            dropdown.put("applyResult",2);


            jsonRequest.put("sessionID",app().getSessionToken().getSessionID());
            // The record uuid is set to the session's user id, the same value that initData
            // matches as _owner.
            jsonRequest.put("uuid",app().getSessionToken().getUserID());
            jsonRequest.put("modelType","applyTeamUser");
            jsonRequest.put("one",one);
            jsonRequest.put("dropdown",dropdown);
            L.i("ApplyConstructionTeam","申请成为工程队" + jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setProgressText("资料提交中，请稍后");
        startRequest(Config.EVALUATE,jsonRequest,true,1);
    }

}
