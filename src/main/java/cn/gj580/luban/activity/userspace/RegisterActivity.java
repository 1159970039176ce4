/*
 * Runs a phone-number screen that registers a new account, logs in an existing one and links
 * third-party profile data to it, or changes the current user's phone number, depending on the
 * "loginType" extra. An SMS code is requested first; its FuJiaMa reply is stored and sent back
 * with the registration or phone-change request. Server replies come back through requestSuccess
 * and requestFaile, keyed by tag: 10 for register, 58 for the profile link, 1 for the phone
 * change. Login and user-info loading end in the shared observer, which runs twice when an
 * existing account is being linked: once to send the link and once to finish.
 */
package cn.gj580.luban.activity.userspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.userspace.secondary.ReadClauseActivity;
import cn.gj580.luban.bean.weichat.WXBean;
import cn.gj580.luban.bean.weichat.WXUserInfo;
import cn.gj580.luban.tools.LoginBindWeiBo;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.tools.QQBaseUIListener;
import cn.gj580.luban.ui.LuBanProgressDailog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    // 注册
    private View readClick_LLayout;
    private View passWord_LLayout;
    private View yanZhenLayout;
    private CheckBox checkBox;
    private View readClause_LLayout;
    private View readClause_txt;
    private TextView userSpace_individual_txt;
    private EditText register_mobilePhone_edit, register_password_edit;
    private TextView register_return;
    private Button register_sendCode_btn, register_submit_btn;
    private EditText register_phoneCode_edit;

    /**
     * Seconds left before the send-code button is enabled again; set to 60 by setButtonCannotClick
     * and counted down by handleMessage.
     */
    private int sendTime;

    /**
     * Maps each 11-digit number already looked up to its index in checkResult, so typing the same
     * number again reuses the earlier answer instead of sending another search.
     */
    HashMap<String, Integer> checkPhone;
    /**
     * Lookup answers by index: true means an account exists, false means it does not, and null
     * means the search is still pending or returned some other code.
     */
    ArrayList<Boolean> checkResult;
    /**
     * When true, submit logs in with the typed password and then links the third-party data,
     * skipping the SMS code and terms checks; it is set by checkIdRequest and cleared after the
     * link attempt.
     */
    boolean currentPhoneIsExsite;

    /**
     * Nickname and avatar values filled in asynchronously from the third-party profile; each stays
     * null until its load ends, and null values are left out of the outgoing JSON.
     */
    String QQNiCheng, QQTouXiang, WeixinTouXiang, WeixinNiCheng, WeiboNiCheng, WeiboTouXiang;
    /**
     * At most one of wx, mTencent and mAccessToken is set, by the binder method matching
     * loginType; a non-null one adds its ids to the register and link requests.
     */
    WXBean wx;
    UserInfo mUserInfo;
    Tencent mTencent;
    WXUserInfo mWXinfo;
    Oauth2AccessToken mAccessToken;

    /**
     * Returned by a successful verification-code request and sent back with the register or
     * phone-change request; cleared once registration succeeds.
     */
    private String FuJiaMa;
    /**
     * The launching intent; it is read for "loginType" and also reused (and mutated by setClass)
     * when opening the terms page and when returning the changed phone as the result.
     */
    private Intent intent;
    private LuBanProgressDailog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        intent = getIntent();
        // Views must be looked up before registerInitView attaches listeners and applies the
        // loginType mode.
        registerFindID();
        registerInitView();
    }

    /**
     * 提交注册的信息
     */
    private void acquireUserinfo() {
        String phoneNuber = register_mobilePhone_edit.getText().toString().trim();
        String password = register_password_edit.getText().toString().trim();
        String code = register_phoneCode_edit.getText().toString().trim();
        // The checks run in order and only the first failing one is shown. For an existing account
        // (currentPhoneIsExsite) the code and terms checks are skipped, since those fields are
        // hidden.
        if (TextUtils.isEmpty(phoneNuber)) {
            NormalTools.toastHint(getApplicationContext(), "手机号码不能为空");
        } else if (TextUtils.isEmpty(code) && !currentPhoneIsExsite) {
            NormalTools.toastHint(getApplicationContext(), "请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            NormalTools.toastHint(getApplicationContext(), "请输入密码");
        } else if (!checkBox.isChecked() && !currentPhoneIsExsite) {
            NormalTools.toastHint(getApplicationContext(), "您未同意服务条款");
        } else {
            // The format check runs last, so an empty field is reported before a badly formed
            // number.
            boolean isPhoneNumber = NormalTools.regularJudge(phoneNuber);
            if (isPhoneNumber) {
                // 注册发送的请求
                if(currentPhoneIsExsite){
                    startLogin(phoneNuber, password);
                }else{
                    registerRequest(phoneNuber, password, code);
                }
            } else {
                NormalTools.toastHint(getApplicationContext(), "手机号码格式不正确 ");
            }
        }
    }

    /**
     * 控件初始化
     */

    private void registerFindID() {
        passWord_LLayout = findViewById(R.id.passWord_LLayout);
        yanZhenLayout = findViewById(R.id.yan_zhen_layout);
        readClause_LLayout = findViewById(R.id.readClause_LLayout);
        userSpace_individual_txt = (TextView) findViewById(R.id.register_txt);
        register_mobilePhone_edit = (EditText) findViewById(R.id.register_mobilePhone_edit);
        register_password_edit = (EditText) findViewById(R.id.register_password_edit);
        register_return = (TextView) findViewById(R.id.register_return);
        register_sendCode_btn = (Button) findViewById(R.id.register_sendCode_btn);
        register_submit_btn = (Button) findViewById(R.id.register_submit_btn);
        register_phoneCode_edit = (EditText) findViewById(R.id.register_phoneCode_edit);
        readClick_LLayout = findViewById(R.id.readClick_LLayout);
        checkBox = (CheckBox) findViewById(R.id.iconfont_register_checkBox);
        readClause_txt = findViewById(R.id.readClause_txt);
        // Checked before the change listener is attached in registerInitView, so this initial
        // state does not trigger the color change.
        checkBox.setChecked(true);
    }

    /**
     * 注册填写信息初始化
     */
    private void registerInitView() {
        Typeface iconfont = NormalTools.getIconTypeface(this);
        checkBox.setTypeface(iconfont);
        register_return.setTypeface(iconfont);
        register_return.setOnClickListener(click);
        register_sendCode_btn.setOnClickListener(click);
        register_submit_btn.setOnClickListener(click);
        readClick_LLayout.setOnClickListener(click);
        checkBox.setOnCheckedChangeListener(changeListener);
        readClause_txt.setOnClickListener(click);
        // loginType 1 to 3 pull third-party data from the application and switch to phone-linking
        // mode; 4 is the phone-change mode, hiding password and terms; any other value leaves the
        // plain register form.
        switch (intent.getIntExtra("loginType", 0)){
            case 1:
                binderWeiXin();
                break;
            case 2:
                binderQQ();
                break;
            case 3:
                binderWeiBo();
                break;
            case 4:
                passWord_LLayout.setVisibility(View.GONE);
                readClause_LLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shared click handler for the back text, send-code button, submit button, terms row and terms
     * link.
     */
    private View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phoneNuber;
            switch (v.getId()) {
                case R.id.register_return:
                    finish();
                    break;
                case R.id.register_sendCode_btn:
                    phoneNuber = register_mobilePhone_edit.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNuber)) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号...", Toast.LENGTH_SHORT).show();
                    } else {
                        acquireVerificationCode(phoneNuber);
                    }
                    break;
                case R.id.register_submit_btn:
                    // In phone-change mode submit sends the new number with its code instead of
                    // registering or logging in.
                    if (intent.getIntExtra("loginType", 0) == 4) {
                        initUpdateUserPhone();
                    } else {
                        acquireUserinfo();
                    }
                    break;
                case R.id.readClick_LLayout:
                    // Tapping the whole terms row toggles the box, which in turn fires
                    // changeListener to recolor it.
                    checkBox.setChecked(!checkBox.isChecked());
                    break;
                case R.id.readClause_txt:
                    // Reuses the launching intent, so its extras such as loginType are passed to
                    // the terms page as well.
                    startActivity(intent.setClass(RegisterActivity.this, ReadClauseActivity.class));
                    break;
                default:
            }
        }
    };

    /**
     * 收到验证码的请求
     */
    private void acquireVerificationCode(String phoneNuber) {
        // The format check is repeated here even though onClick has already rejected an empty
        // number.
        final boolean isPhoneNumber = NormalTools.regularJudge(phoneNuber);
        if (isPhoneNumber) {
            JSONObject jsonRequest = new JSONObject();
            try {
                jsonRequest.put("phoneNumber", phoneNuber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request<JSONObject> reqVerificationCode =
                    new JsonObjectRequest(Config.VERIFICATION_CODE,
                            jsonRequest, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            L.i("验证码请求", response.toString());
                            try {
                                // Only code 1 starts the countdown; any other code shows the
                                // server's error.message and leaves the button usable for a retry.
                                if (1 == response.getInt("code")) {
                                    Toast.makeText(RegisterActivity.this, "短信验证码已发出请注意查收！", Toast.LENGTH_SHORT).show();
                                    FuJiaMa = response.getString("FuJiaMa");
                                    setButtonCannotClick();
                                } else {
                                    Toast.makeText(RegisterActivity.this, response.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
                                    L.i("验证码请求失败", response.getJSONObject("error").getString("message"));
                                }
                            } catch (JSONException e) {
                                // A reply missing "code", "FuJiaMa" or the error message lands
                                // here and is only logged, with no toast to the user.
                                Log.w("RegisterActivity", "Cause:" + e.getCause() + e.getMessage() + "请求成功后异常");
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network failure only a log line is written, and the button
                            // stays enabled.
                            Log.w("RegisterActivity", "Cause:" + error.getCause() + error.getMessage() + "验证码网络请求失败");
                        }
                    });

            // The request is queued on the application's shared Volley queue, and the queue is
            // started so it runs.
            app().addToRequestQueue(reqVerificationCode);
            app().getRequestQueue().start();
        } else {
            NormalTools.toastHint(getApplicationContext(), "请输入正确的手机号");
        }
    }

    /**
     * 点击网络请求后, 发送验证码按钮失效
     */
    private void setButtonCannotClick() {
        // The button is disabled and gray for about 60 seconds: it shows 60 at once, then 59 to 1
        // once per second, and on the sixtieth tick it is restored.
        sendTime = 60;
        register_sendCode_btn.setClickable(false);
        register_sendCode_btn.setEnabled(false);
        register_sendCode_btn.setBackgroundColor(Color.GRAY);
        register_sendCode_btn.setText(sendTime + "");
        // The countdown relies on the inherited mHandler delivering message 1101 back to
        // handleMessage one second later.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1101);
            }
        }, 1000);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1101:
                // Each tick lowers the count by one; while it stays positive the next tick is
                // scheduled, otherwise the button text, color and clickability are restored.
                sendTime--;
                if (sendTime > 0) {
                    register_sendCode_btn.setText(sendTime + "");
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(1101);
                        }
                    }, 1000);
                } else {
                    register_sendCode_btn.setText(getString(R.string.my_register_send_verifcation));
                    register_sendCode_btn.setBackgroundColor(getResources().getColor(
                            R.color.Click_box));
                    register_sendCode_btn.setClickable(true);
                    register_sendCode_btn.setEnabled(true);
                }
                break;
        }
    }

    /**
     * 弹出提示框
     */
    private void registerWebAccessDialog() {
        // One progress dialog is created lazily and reused for the register, login and link steps.
        if (dialog == null) {
            dialog = new LuBanProgressDailog(this, "网络连接中");
        }
        dialog.show();

    }

    /**
     * 提示框消失
     */
    private void dismissDialog() {
        // Safe to call when no dialog was ever shown, as the failure paths do.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 注册的时候网络请求
     */
    @SuppressLint("SimpleDateFormat")
    private void registerRequest(String phoneNumber, String password, String code) {
        registerWebAccessDialog();
        JSONObject jsonRequest = new JSONObject();
        try {
            // The password is sent twice, as password and confPassword, because only one password
            // field is shown.
            JSONObject login = new JSONObject();
            login.put("password", password);
            login.put("confPassword", password);

            JSONObject phone = new JSONObject();
            phone.put("PhoneNumber", phoneNumber);
            // Each third-party block adds its ids and any profile values already loaded; xingBie
            // is sent as 2 if the profile has not finished loading.
            if (wx != null) {
                phone.put("WeixinId", wx.getUnionid());
                phone.put("WeixinId_wxYOUR_APP_ID", wx.getOpenId());
                if(WeixinTouXiang != null) phone.put("WeixinTouXiang", WeixinTouXiang);
                if(WeixinNiCheng != null) phone.put("WeixinNiCheng", WeixinNiCheng);
                phone.put("XingBie", xingBie);
            }
            if (mTencent != null) {
                phone.put("QQId", mTencent.getOpenId());
                if(QQTouXiang != null) phone.put("QQTouXiang", QQTouXiang);
                if(QQNiCheng != null) phone.put("QQNiCheng", QQNiCheng);
                phone.put("XingBie", xingBie);
            }
            if (mAccessToken != null) {
                phone.put("WeiboId", mAccessToken.getUid());
                if(WeiboTouXiang != null) phone.put("WeiboTouXiang", WeiboTouXiang);
                if(WeiboNiCheng != null) phone.put("WeiboNiCheng", WeiboNiCheng);
                phone.put("XingBie", xingBie);
            }

            // The dropdown attribute userType is always "1" for accounts created here.
            JSONObject userType = new JSONObject();
            userType.put("userType", "1");

            jsonRequest.put("yanZhengMa", code);
            jsonRequest.put("FuJiaMa", FuJiaMa);
            jsonRequest.put("Name", phoneNumber);
            jsonRequest.put("stringAttributes", phone);
            jsonRequest.put("login", login);
            jsonRequest.put("dropdownAttributes", userType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 日志和文件中不记录密码
        String loggedParams = jsonRequest.toString();
        // The logged copy is parsed from the request text and has its "login" object removed, so
        // the password never reaches the log or the saved file; the request itself is left whole.
        try {
            JSONObject logged = new JSONObject(loggedParams);
            logged.remove("login");
            loggedParams = logged.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        L.i("注册传入的参数", loggedParams);
        // The "dd-hh:mm" pattern uses a 12-hour clock, so a request on the 5th at 14:30 is saved
        // under a name containing "05-02:30".
        SimpleDateFormat f = new SimpleDateFormat("dd-hh:mm");
        NormalTools.saveFileToSdcard("注册传递参数"+f.format(new Date()) + ".txt", loggedParams);
        // Tag 10 routes the server reply to the register cases in requestSuccess and requestFaile.
        startRequest(Config.USER_REGISTER, jsonRequest, true, 10);
    }

    /**
     * 登录
     */
    private void startLogin(String phone, String pass) {
        // After a registration the dialog is already up from registerRequest, so it is shown only
        // if not showing.
        if(dialog == null || !dialog.isShowing()){
            registerWebAccessDialog();
        }
        // The third argument to login is false for an existing account being linked and true
        // otherwise; either way the observer receives the end of the login.
        if (currentPhoneIsExsite) {
            app().login(phone, pass, false, observer);
        } else {
            app().login(phone, pass, true, observer);
        }
    }

    /**
     * 登陆执行
     */
    private void loginActionDoing() {
        NormalTools.loginActionObserver(this);
    }

    @Override
    protected void requestSuccess(JSONObject result, int tag) {
        switch (tag) {
            case 10:// 注册POST成功时的返回方法
                // The code pairing is single-use, so it is cleared after a successful registration
                // before logging in with the same fields.
                FuJiaMa = null;
                String phoneNuber = register_mobilePhone_edit.getText().toString().trim();
                String password = register_password_edit.getText().toString().trim();
                // The phone and password are read from the fields again, so the values must not be
                // edited while registration runs.
                startLogin(phoneNuber, password);
                break;
            case 58:
                // The link has been attempted, so the flag is cleared; the observer's next call
                // then takes the finish-login branch instead of linking again.
                currentPhoneIsExsite = false;
                app().getUserInfo(observer);
                break;
            case 1:
                // Tag 1 is the phone change from updateUserPhone; success returns the new number
                // to the caller.
                requestUpdateUserPhone();
                break;
        }

    }

    @Override
    protected void requestFaile(VolleyError error, int code, int tag) {
        switch (tag) {
            case 10:
                // A failed register or tag 56 request only closes the dialog and leaves the form
                // for another try.
                dismissDialog();
                break;
            case 56:
                dismissDialog();
                break;
            case 58:
                // A failed link still clears the flag and loads the user info, so the login
                // completes without the third-party data.
                NormalTools.toastHint(getApplicationContext(), "对不起，未能为您完成绑定");
                currentPhoneIsExsite = false;
                app().getUserInfo(observer);
                break;
        }
    }


    // 第三方绑定的操作
    private void binderSanFaXinXi() {
        JSONObject jsonRequest = new JSONObject();
        JSONObject value;
        try {
            // Linking needs a live session, so this runs only after login, from the observer.
            jsonRequest.put("uuid", app().getSessionToken().getUserID());
            jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
            value = new JSONObject();
            // Same third-party fields as registerRequest, but without xingBie.
            if (wx != null ) {
                value.put("WeixinId", wx.getUnionid());
                value.put("WeixinId_wxYOUR_APP_ID", wx.getOpenId());
                if(WeixinTouXiang != null) value.put("WeixinTouXiang", WeixinTouXiang);
                if(WeixinNiCheng != null) value.put("WeixinNiCheng", WeixinNiCheng);
            }
            if (mTencent != null ) {
                value.put("QQId", mTencent.getOpenId());
                if(QQTouXiang != null) value.put("QQTouXiang", QQTouXiang);
                if(QQNiCheng != null) value.put("QQNiCheng", QQNiCheng);
            }
            if (mAccessToken != null) {
                value.put("WeiboId", mAccessToken.getUid());
                if(WeiboTouXiang != null) value.put("WeiboTouXiang", WeiboTouXiang);
                if(WeiboNiCheng != null) value.put("WeiboNiCheng", WeiboNiCheng);
            }
            jsonRequest.put("stringAttributes", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Tag 58 sends the outcome to requestSuccess or requestFaile, and both then reload the
        // user info through the observer.
        startRequest(Config.UPDATE_INFORMATION, jsonRequest, false, 58);
    }

    // 绑定三方时的初始化
    private void initSanFang() {
        // Linking mode starts with the code and terms rows hidden; checkIdRequest shows them again
        // once a typed number is found to be new.
        userSpace_individual_txt.setText("绑定手机号");
        yanZhenLayout.setVisibility(View.GONE);
        readClause_LLayout.setVisibility(View.GONE);
        register_mobilePhone_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup is made only when the text reaches 11 characters and passes the phone
                // format check; shorter or longer text is ignored.
                if (s.length() == 11) {
                    if (NormalTools.regularJudge(s.toString())) {
                        if (checkPhone == null){
                            checkPhone = new HashMap<String, Integer>();
                        }
                        if (checkResult == null){
                            checkResult = new ArrayList<Boolean>();
                        }
                        // While an earlier lookup for this number is pending its entry is null,
                        // unboxing it throws, and the empty catch leaves the screen as it is.
                        Integer num = checkPhone.get(s.toString());
                        if (num != null) {
                            try{
                                checkIdRequest(checkResult.get(num));
                            }catch (Exception e){}
                        } else {
                            // The slot is reserved with null before the request is sent, so the
                            // callback's index stays valid however many other numbers are looked
                            // up meanwhile.
                            final int index = checkResult.size();
                            checkPhone.put(s.toString(), index);
                            checkResult.add(null);
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("PhoneNumber", s.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Request<JSONObject> req = new JsonObjectRequest(Config.SEARCH_USER, jo, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        int code = response.getInt("code");
                                        // Code 1 means the number already has an account and 401
                                        // means it does not; any other code leaves the entry null
                                        // and the form unchanged.
                                        if (code == 1) {
                                            checkResult.set(index, true);
                                            checkIdRequest(true);
                                        } else if(code == 401){
                                            checkResult.set(index, false);
                                            checkIdRequest(false);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });

                            app().addToRequestQueue(req);
                            app().getRequestQueue().start();
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void checkIdRequest(boolean isEx){
        // Hides or shows the SMS code and terms rows and sets currentPhoneIsExsite, which selects
        // login-and-link or register on submit.
        if (isEx) {
            yanZhenLayout.setVisibility(View.GONE);
            readClause_LLayout.setVisibility(View.GONE);
            currentPhoneIsExsite = true;
        } else {
            yanZhenLayout.setVisibility(View.VISIBLE);
            readClause_LLayout.setVisibility(View.VISIBLE);
            currentPhoneIsExsite = false;
        }
    }

    // ----------------------第三方登录操作----------------------
    // 微信
    private void binderWeiXin() {
        initSanFang();
        // The third-party object is passed through the application's shared data field and cleared
        // at once, so a later screen does not pick it up again.
        wx = (WXBean) app().data;
        app().data = null;
        if(wx != null) {
            mWXinfo = new WXUserInfo(wx);
            mWXinfo.getUserInfo(new WXUserInfo.OnWXObserve() {
                @Override
                public void onLoadEnd() {
                    WeixinNiCheng = mWXinfo.getNickname();
                    L.i("RegisterActivity", "微信昵称:"+WeixinNiCheng);
                    // getSex() minus one gives xingBie: 1 becomes 0, 2 becomes 1, and 0 becomes
                    // -1.
                    xingBie = mWXinfo.getSex() - 1;
                    WeixinTouXiang = mWXinfo.getHeadimgurl();
                }
            });
        }
    }

    // QQ
    private void binderQQ() {
        mTencent = (Tencent) app().data;
        app().data = null;
        if (mTencent != null) {
            // Unlike the other two binders, linking mode is set up here only when a handed-over
            // object is present.
            initSanFang();
            mUserInfo = new UserInfo(this, mTencent.getQQToken());
            mUserInfo.getUserInfo(new QQBaseUIListener(this){
                @Override
                protected void doComplete(JSONObject jo) {
                    L.i("UserInfo", jo.toString());
                    try {
                        QQNiCheng = jo.getString("nickname");
                        QQTouXiang = jo.getString("figureurl_qq_2");
                        String sex = jo.getString("gender");
                        // The gender text sets xingBie to 0 or 1; any other value keeps the
                        // default of 2.
                        if ("男".equals(sex)) {
                            xingBie = 0;
                        } else if ("女".equals(sex)) {
                            xingBie = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 微博
    private void binderWeiBo() {
        initSanFang();
        mAccessToken = (Oauth2AccessToken) app().data;
        app().data = null;
        // Reads the profile from the Weibo users/show endpoint using the handed-over token and
        // uid; the reply fills the nickname, avatar and xingBie.
        Request<JSONObject> req = new JsonObjectRequest(LoginBindWeiBo.WEIBO_API + "2/users/show.json?access_token="+mAccessToken.getToken()+"&uid="+mAccessToken.getUid(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String nic, sex, img;
                L.i("binderWeiBo", response+"");
                try {
                    nic = response.getString("screen_name");
                    WeiboNiCheng = nic;
                    sex = response.getString("gender");
                    // "m" gives 0 and "f" gives 1; other values keep the default of 2. A reply
                    // missing a key stops the fill at that point.
                    if("m".equals(sex)) {
                        xingBie = 0;
                    }else if("f".equals(sex)) {
                        xingBie = 1 ;
                    }
                    img = response.getString("avatar_large");
                    WeiboTouXiang = img;
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("binderWeiBo", error.getCause() + "");
            }
        });
        app().addToRequestQueue(req);
        app().getRequestQueue().start();
    }

    /**
     * Defaults to 2 and is changed only when a third-party profile reports a recognized value.
     */
    int xingBie = 2;

    // 请求改绑手机号
    private void updateUserPhone(String phone, String code){
        JSONObject jsonRequest = new JSONObject();
        try {
            // The phone change is sent for the logged-in user with the current session, together
            // with the SMS code and FuJiaMa from the send-code step.
            jsonRequest.put("uuid", app().getCurrentUser().getUserUuid());
            jsonRequest.put("sessionID", app().getSessionToken().getSessionID());
            JSONObject value = new JSONObject();
            value.put("PhoneNumber", phone);
            jsonRequest.put("yanZhengMa", code);
            jsonRequest.put("FuJiaMa", FuJiaMa);
            jsonRequest.put("stringAttributes", value);
            L.i("PersonalDataActivity", value.toString());
        } catch (JSONException e1) {
            Log.w("PersonalDataActivity", "e1.Cause:"+e1.getCause()+e1.getMessage());
            e1.printStackTrace();
        }
        // Tag 1 leads to requestUpdateUserPhone on success; on failure no case matches in
        // requestFaile, so nothing is shown.
        startRequest(Config.UPDATE_INFORMATION, jsonRequest,true,1);
    }


    //修改手机号
    private void initUpdateUserPhone(){
        String phoneNuber = register_mobilePhone_edit.getText().toString().trim();
        String code = register_phoneCode_edit.getText().toString().trim();
        if(TextUtils.isEmpty(phoneNuber)){
            NormalTools.toastHint(getApplicationContext(), "手机号码不能为空!");
        }else if(TextUtils.isEmpty(code)){
            NormalTools.toastHint(getApplicationContext(), "请输入验证码");
        }else if (!TextUtils.isEmpty(phoneNuber)) {
            boolean isPhoneNumber = NormalTools.regularJudge(phoneNuber);
            if (isPhoneNumber) {
                //向服务器发送修改手机号的请求
                updateUserPhone(phoneNuber, code);

            } else {
                NormalTools.toastHint(getApplicationContext(), "手机号码格式不正确");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the application's goMainActivityAction field whenever this screen is destroyed.
        app().goMainActivityAction = null;
        super.onDestroy();
    }

    private void requestUpdateUserPhone(){
        NormalTools.toastHint(getApplicationContext(), "手机号修改成功");
        String phone = register_mobilePhone_edit.getText().toString().trim();
        intent.putExtra("phone", phone);
        // Result code 101 carries the new number in the "phone" extra back to the activity that
        // started this screen.
        setResult(101, intent);
        finish();
    }

    /**
     * Called when login or user-info loading ends. In the first pass for an existing account it
     * sends the link request; after that, or for a new account, it completes or falls back to
     * asking for a manual login.
     */
    LuBanApplication.OnApplicationObserver observer = new LuBanApplication.OnApplicationObserver() {
        @Override
        public void onApplicationDoEnd() {
            // Linking keeps the dialog open; it is dismissed only in the other branch, after the
            // final pass.
            if(currentPhoneIsExsite){
                binderSanFaXinXi();
            }else {
                // A session token and a current user both mean the login worked; otherwise the
                // account was created but the user must log in by hand.
                if(app().getSessionToken() != null && app().getCurrentUser() != null){
                    intent.setClass(RegisterActivity.this, MainActivity.class);
                    NormalTools.toastHint(getApplicationContext(), "登录成功");
                    app().loginSuccuss();
                    loginActionDoing();
                    finish();
                }else {
                    NormalTools.toastHint(getApplicationContext(), "注册成功,请登陆。。");
                    finish();
                }
                dismissDialog();
            }
        }
    };

    // 勾选框的颜色变化
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked uses the Click_box color and unchecked the white title color, so the icon
            // font box shows its state.
            if (isChecked) {
                checkBox.setTextColor(getResources().getColor(R.color.Click_box));
            } else {
                checkBox.setTextColor(getResources().getColor(R.color.title_text_white_color));
            }
        }
    };
}
