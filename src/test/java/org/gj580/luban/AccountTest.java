package org.gj580.luban;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.gj580.luban.wxapi.WXEntryActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import backend.StandInServer;
import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.activity.userspace.AddressAdministrationActivity;
import cn.gj580.luban.activity.userspace.AddressManagerActivity;
import cn.gj580.luban.activity.userspace.ForgetPWActivity;
import cn.gj580.luban.activity.userspace.HelpAndFeedback;
import cn.gj580.luban.activity.userspace.MessageCenterActivity;
import cn.gj580.luban.activity.userspace.PersonalDataActivity;
import cn.gj580.luban.activity.userspace.RegisterActivity;
import cn.gj580.luban.activity.userspace.secondary.ApplyCraftsman;
import cn.gj580.luban.activity.userspace.secondary.ReadClauseActivity;
import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Message;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.bean.SessionToken;
import cn.gj580.luban.db.CacheAddress;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.photo.TestPicActivity;
import cn.gj580.luban.ui.FlushListView;
import com.baidu.location.BDLocation;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A1–A8 of the account area, each followed from the "my" tab through the real screens. */
public class AccountTest extends AppTestBase {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Test
    public void a1LoginFromTheMyTabWithItsChecksThenLogout() throws Exception {
        openMyTab();
        click(main, R.id.userSpace_login);
        View pop = popup();
        type(pop, R.id.login_userNumber_edit, "1380000000");
        type(pop, R.id.login_password_edit, "123456");
        click(pop, R.id.popupView_submit_btn);
        assertEquals("手机号码格式不正确，请重新填写", toast());
        type(pop, R.id.login_password_edit, "");
        click(pop, R.id.popupView_submit_btn);
        assertEquals("账号或密码不能为空", toast());
        type(pop, R.id.login_userNumber_edit, "13800000001");
        type(pop, R.id.login_password_edit, "654321");
        click(pop, R.id.popupView_submit_btn);
        waitFor("wrong password", () -> "账号或密码错误".equals(toast()));
        assertNull(app().getSessionToken());

        type(pop, R.id.login_password_edit, "123456");
        click(pop, R.id.popupView_submit_btn);
        waitFor("logged in", () -> "注销".equals(text(main, R.id.userSpace_login)));
        assertEquals("小李", text(main, R.id.userSpace_userName));
        assertEquals("用户类型：  普通用户", text(main, R.id.userSpace_longinClick_txt));
        screenshot(main, "a1_my_tab");

        click(main, R.id.userSpace_login);
        assertEquals("注册/登录", text(main, R.id.userSpace_login));
        assertEquals("请登录", text(main, R.id.userSpace_userName));
        assertNull(app().getSessionToken());
    }

    /** The silent re-login is due 30 s before the session ends, on the uptime clock Handler uses. */
    @Test
    public void silentReloginRunsBeforeTheSessionEnds() {
        login("13800000001", "123456");
        String first = app().getSessionToken().getSessionID();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app().getSessionToken().getEndTime()
                - System.currentTimeMillis() - 29000));
        waitFor("new session", () -> !first.equals(app().getSessionToken().getSessionID()));
    }

    @Test
    public void a2RegisterWithSmsCodeAndClauseThenLoggedIn() throws Exception {
        openMyTab();
        click(main, R.id.userSpace_login);
        click(popup(), R.id.login_register_txt);
        Activity reg = launch(started(RegisterActivity.class));
        String phone = freshPhone();
        type(reg, R.id.register_mobilePhone_edit, phone);
        click(reg, R.id.register_sendCode_btn);
        waitFor("sms", () -> !reg.findViewById(R.id.register_sendCode_btn).isEnabled());
        type(reg, R.id.register_password_edit, "abc123");
        click(reg, R.id.register_submit_btn);
        assertEquals("请输入验证码", toast());
        type(reg, R.id.register_phoneCode_edit, StandInServer.lastSmsCode(phone));
        click(reg, R.id.readClick_LLayout);
        click(reg, R.id.register_submit_btn);
        assertEquals("您未同意服务条款", toast());
        click(reg, R.id.readClick_LLayout);
        type(reg, R.id.register_phoneCode_edit, StandInServer.lastSmsCode(phone) + "0");
        click(reg, R.id.register_submit_btn);
        waitFor("the server's answer", () -> "验证码错误或已过期".equals(toast()));
        assertFalse(reg.isFinishing());
        type(reg, R.id.register_phoneCode_edit, StandInServer.lastSmsCode(phone));
        screenshot(reg, "a2_register");

        click(reg, R.id.readClause_txt);
        Activity clause = launch(started(ReadClauseActivity.class));
        assertEquals("http://www.clause-docs.example/doc.html",
                shadowOf((WebView) clause.findViewById(R.id.clause_wView)).getLastLoadedUrl());
        screenshot(clause, "a2_clause");
        click(clause, R.id.readClause_txt);
        assertTrue(clause.isFinishing());

        click(reg, R.id.register_submit_btn);
        waitFor("registered and logged in", reg::isFinishing);
        assertEquals("登录成功", toast());
        assertEquals(phone, app().getCurrentUser().getUserInformation().getPhoneNumber());
    }

    /** Binding a phone: each number typed is judged by its own lookup, even after a lookup that failed. */
    @Test
    public void a5PhoneLookupsStayWithTheirNumbers() throws Exception {
        Activity reg = launch(new Intent(app(), RegisterActivity.class).putExtra("loginType", 1));
        View code = reg.findViewById(R.id.yan_zhen_layout);
        withoutNetwork(() -> {   // the first lookup finds no network
            type(reg, R.id.register_mobilePhone_edit, freshPhone());
            settle(500);
            return null;
        });
        type(reg, R.id.register_mobilePhone_edit, "13800000002");   // registered: no code asked
        settle(500);
        assertEquals(View.GONE, code.getVisibility());
        type(reg, R.id.register_mobilePhone_edit, freshPhone());   // new: the code is asked
        waitFor("new number", () -> code.getVisibility() == View.VISIBLE);
        type(reg, R.id.register_mobilePhone_edit, "13800000002");
        waitFor("the registered number again", () -> code.getVisibility() == View.GONE);
    }

    @Test
    public void a3ResetPasswordWithSmsCodeThenLoginWithTheNewOne() throws Exception {
        String phone = newAccount();
        openMyTab();
        click(main, R.id.userSpace_login);
        View pop = popup();
        click(pop, R.id.login_forget_txt);
        Activity forget = launch(started(ForgetPWActivity.class));
        click(forget, R.id.forget_submit_btn);
        assertEquals("请输入手机号码", toast());
        type(forget, R.id.forget_mobilePhone_edit, phone);
        click(forget, R.id.forget_sendCode_btn);
        waitFor("sms", () -> "验证码已发出请注意查收！".equals(toast()));
        type(forget, R.id.forget_password_edit, "new654");
        click(forget, R.id.forget_submit_btn);
        assertEquals("请输入验证码", toast());
        type(forget, R.id.forget_phoneCode_edit, StandInServer.lastSmsCode(phone));
        screenshot(forget, "a3_forget_password");
        click(forget, R.id.forget_submit_btn);
        waitFor("reset", forget::isFinishing);
        assertEquals("密码重置成功", toast());

        type(pop, R.id.login_userNumber_edit, phone);
        type(pop, R.id.login_password_edit, "new654");
        click(pop, R.id.popupView_submit_btn);
        waitFor("logged in with the new password", () -> "注销".equals(text(main, R.id.userSpace_login)));
    }

    @Test
    public void a4PersonalDataNicknameRealNameGenderAndAvatarReachTheServer() throws Exception {
        login(newAccount(), "123456");
        openMyTab();
        click(main, R.id.userSpace_modifiedData_LLayout);
        ActivityController<?> pc = Robolectric.buildActivity(
                PersonalDataActivity.class, started(null)).setup();
        Activity pd = (Activity) pc.get();
        assertEquals("未填写", text(pd, R.id.personalData_nickname_txt));

        click(pd, R.id.personalData_nickname_RLayout);
        Intent asked = started(null);
        Activity nick = launch(asked);
        click(nick, R.id.uptate_nickname_save);
        assertEquals("请输入你需要修改的昵称", toast());
        type(nick, R.id.uptate_nickname_edit, "老王");
        screenshot(nick, "a4_nickname");
        click(nick, R.id.uptate_nickname_save);
        answer(pd, asked, nick);
        waitFor("nickname", () -> "老王".equals(text(pd, R.id.personalData_nickname_txt)) && "老王".equals(serverUser().optString("NiCheng")));

        click(pd, R.id.personalData_realName_RLayout);
        asked = started(null);
        Activity real = launch(asked);
        assertEquals("真实姓名", text(real, R.id.nickname_txt));
        type(real, R.id.uptate_nickname_edit, "王五");
        click(real, R.id.uptate_nickname_save);
        answer(pd, asked, real);
        waitFor("real name", () -> "王五".equals(text(pd, R.id.personalData_realName_txt)) && "王五".equals(serverUser().optString("RealName")));
        click(pd, R.id.personalData_realName_RLayout);
        assertNull("a real name is set once", shadowOf(pd).getNextStartedActivity());

        click(pd, R.id.personalData_gender_RLayout);
        asked = started(null);
        Activity gender = launch(asked);
        screenshot(gender, "a4_gender");
        ((RadioButton) gender.findViewById(R.id.gander_man_rtn)).performClick();
        answer(pd, asked, gender);
        waitFor("gender", () -> "男".equals(text(pd, R.id.personalData_gender_txt)) && "0".equals(serverUser().optString("XingBie")));

        // the picker lists the device's images; one picked becomes the avatar
        String blue = picture(Color.BLUE, 0), newerGreen = picture(Color.GREEN, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(pd, R.id.personalData_headP_LLayout);
        click(popup(), R.id.item_popupwindows_Photo);
        Activity picker = launch(started(TestPicActivity.class));
        AdapterView<?> grid = picker.findViewById(R.id.gridview);
        assertEquals(2, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("完成(1/1)", text(picker, R.id.bt));
        waitFor("thumbnails", () -> ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
        screenshot(picker, "a4_picker");
        click(picker, R.id.bt);
        assertEquals(blue, Bimp.drr.get(0));
        pc.pause().resume();
        waitFor("avatar uploaded", () -> serverUser().optString("TouXingURI").endsWith(".jpg")
                && app().getCurrentUser().getUserInformation().getHeadPortrait() != null);
        screenshot(pd, "a4_personal_data");
        pc.pause().stop().destroy();
        mainController.pause().resume();
        assertEquals("老王", text(main, R.id.userSpace_userName));
        ImageView header = main.findViewById(R.id.user_header);
        waitFor("the my tab shows the picked picture", () -> idle100ms() && header.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(30, 30)) > 200);
        Bitmap drawn = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(drawn));
        assertTrue(Color.blue(drawn.getPixel(header.getWidth() / 2, header.getHeight() / 2)) > 200);
        assertEquals("the picture is cut to a circle", 0, Color.alpha(drawn.getPixel(2, 2)));
        screenshot(main, "a4_my_tab");
    }

    @Test
    public void a5CancelledSignInsShowTheirMessages() {
        openMyTab();
        click(main, R.id.userSpace_login);
        weChat(null);
        assertEquals("微信登录已取消", toast());
        for (int id : new int[]{R.id.login_QQ, R.id.login_microblog}) {
            click(main, R.id.userSpace_login);
            click(popup(), id);
            signInScreenAnswers(main);
            assertEquals(id == R.id.login_QQ ? "QQ登录已取消" : "微博登录已取消", toast());
        }
        assertNull(app().getSessionToken());
    }

    @Test
    public void a5NewWeChatIdentityBindsANewPhoneThenSignsInDirectly() throws Exception {
        String code = "wx" + SEQ.incrementAndGet();
        openMyTab();
        click(main, R.id.userSpace_login);
        weChat(code);
        Intent bind = started(RegisterActivity.class);
        assertEquals(1, bind.getIntExtra("loginType", 0));
        String phone = bindNewPhone(bind);
        assertEquals("u-" + code, app().getCurrentUser().getUserInformation().getWeChat());
        assertEquals("0", serverUser().optString("XingBie"));   // WeChat's sex 1: a man
        assertEquals("微信用户" + code, bindRow(R.id.personalData_WeChat_txt));
        mainController.pause().resume();
        assertEquals("注销", text(main, R.id.userSpace_login));

        click(main, R.id.userSpace_login);   // log out, then WeChat again: the bound identity logs in
        click(main, R.id.userSpace_login);
        weChat(code);
        waitFor("signed in by WeChat", () -> "注销".equals(text(main, R.id.userSpace_login)));
        assertEquals(phone, app().getCurrentUser().getUserInformation().getPhoneNumber());
    }

    @Test
    public void a5NewWeiboIdentityRegistersWithItsNickname() throws Exception {
        String uid = "wb" + SEQ.incrementAndGet();
        openMyTab();
        click(main, R.id.userSpace_login);
        SsoHandler.grantNext(uid);
        click(popup(), R.id.login_microblog);
        signInScreenAnswers(main);
        Intent bind = started(RegisterActivity.class);
        assertEquals(3, bind.getIntExtra("loginType", 0));
        bindNewPhone(bind);
        assertEquals(uid, app().getCurrentUser().getUserInformation().getMicroblog());
        assertEquals("微博用户" + uid, bindRow(R.id.userSbpace_if_txt));
    }

    /** The bind-phone screen a new sign-in identity is sent to: a new phone, its SMS code and a password register it. */
    private static String bindNewPhone(Intent bind) throws Exception {
        Activity reg = launch(bind);
        assertEquals("绑定手机号", text(reg, R.id.register_txt));
        assertEquals(View.GONE, reg.findViewById(R.id.yan_zhen_layout).getVisibility());
        String phone = freshPhone();
        type(reg, R.id.register_mobilePhone_edit, phone);
        waitFor("new phone asks for a code", () -> reg.findViewById(R.id.yan_zhen_layout).getVisibility() == View.VISIBLE);
        click(reg, R.id.register_sendCode_btn);
        waitFor("sms", () -> !reg.findViewById(R.id.register_sendCode_btn).isEnabled());
        type(reg, R.id.register_phoneCode_edit, StandInServer.lastSmsCode(phone));
        type(reg, R.id.register_password_edit, "abc123");
        screenshot(reg, "a5_bind_phone");
        click(reg, R.id.register_submit_btn);
        waitFor("registered", reg::isFinishing);
        return phone;
    }

    /** A sign-in provider's row in personal data, for the logged-in user. */
    private static String bindRow(int id) {
        Activity pd = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        return text(pd, id);
    }

    @Test
    public void a5QqBoundFromPersonalDataThenSignsIn() throws Exception {
        String phone = newAccount(), openId = "qq" + SEQ.incrementAndGet() + System.nanoTime();
        login(phone, "123456");
        ActivityController<?> pc = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        Activity pd = (Activity) pc.get();
        assertEquals("未绑定", text(pd, R.id.personalData_qq_txt));
        Tencent.grantNext(openId, "小Q");
        click(pd, R.id.personalData_qq_RLayout);
        signInScreenAnswers(pd);
        waitFor("QQ bound", () -> "小Q".equals(text(pd, R.id.personalData_qq_txt)) && openId.equals(serverUser().optString("QQId")));
        pc.pause().stop().destroy();

        app().loginOut();
        openMyTab();
        click(main, R.id.userSpace_login);
        Tencent.grantNext(openId, "小Q");
        click(popup(), R.id.login_QQ);
        signInScreenAnswers(main);
        waitFor("signed in by QQ", () -> "注销".equals(text(main, R.id.userSpace_login)));
        assertEquals(phone, app().getCurrentUser().getUserInformation().getPhoneNumber());
    }

    @Test
    public void a6AddressesListDefaultSwipeDeleteAddOnTheMapAndPick() throws Exception {
        String phone = newAccount();
        JSONObject s = session(phone);
        String[] uuids = new String[2];
        for (int i = 0; i < 2; i++) {
            uuids[i] = post("api/postPublish", json("modelType", "address", "sessionID", s.getString("sessionID"),
                    "one", json("province", "北京市", "city", "北京市", "zone", "东城区", "address", "东单北大街" + (i + 1) + "号"),
                    "geo", json("lat", 39.91, "lon", 116.41), "dropdown", json("diZhiXuanZhong", i == 0 ? 1 : 2))).getJSONObject("data").getString("uuid");
        }
        login(phone, "123456");
        openMyTab();
        click(main, R.id.userSpace_address_RLayout);
        ActivityController<?> mc = Robolectric.buildActivity(AddressManagerActivity.class, started(AddressManagerActivity.class)).setup();
        Activity am = (Activity) mc.get();
        AdapterView<?> list = am.findViewById(R.id.address_list_view);
        waitFor("two addresses", () -> list.getCount() == 2 && list.getChildCount() == 2);

        View older = row(list, uuids[0]), newer = row(list, uuids[1]);
        newer.findViewById(R.id.address_set_default).performClick();
        waitFor("default moved", () -> defaultOf(s, uuids[1]) == 1 && defaultOf(s, uuids[0]) == 2);

        gesture(list, list.getWidth() - 10, older.getTop() + 20, 10, older.getTop() + 20);
        assertEquals(older.findViewById(R.id.address_delete_btn).getWidth(), older.getScrollX());
        screenshot(am, "a6_swiped");
        older.findViewById(R.id.address_delete_btn).performClick();
        waitFor("deleted", () -> list.getCount() == 1 && addresses(s).length() == 1);

        waitFor("location", () -> app().getLocation() != null);
        click(am, R.id.adress_bottom_btn);
        Intent asked = started(null);
        Activity add = launch(asked);
        click(add, R.id.adress_icon_txt);
        type(add, R.id.location_edit, "王府井");
        AdapterView<?> pois = add.findViewById(R.id.address_poi_list);
        waitFor("POIs", () -> pois.getCount() == 2 && pois.getChildCount() > 0);
        pois.performItemClick(pois.getChildAt(0), 0, 0);
        assertEquals("北京市东城区王府井大街255号\t王府井百货大楼", ((EditText) add.findViewById(R.id.address_edit)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the map's height animation
        screenshot(add, "a6_add_on_map");
        click(add, R.id.address_save);
        waitFor("saved", add::isFinishing);
        answer(am, asked, add);
        waitFor("listed", () -> list.getCount() == 2 && list.getChildCount() == 2);
        assertEquals(39.9146, ((Address) list.getItemAtPosition(0)).getGeo().getLatitude(), 1e-6);
        assertEquals(2, addresses(s).length());
        mc.pause().stop().destroy();

        // pick one for an order
        Activity pick = launch(new Intent(RuntimeEnvironment.getApplication(), AddressManagerActivity.class).putExtra("action", 1002));
        AdapterView<?> picks = pick.findViewById(R.id.address_list_view);
        waitFor("listed for picking", () -> picks.getCount() == 2 && picks.getChildCount() == 2);
        picks.performItemClick(picks.getChildAt(1), 1, 1);
        assertEquals(1002, shadowOf(pick).getResultCode());
        assertEquals(((Address) picks.getItemAtPosition(1)).getUuid(),
                ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getUuid());
        assertTrue(pick.isFinishing());
    }

    /** Two deletes close together: the first is done, the second refused and put back in the list. */
    @Test
    public void a6TwoQuickDeletesPutBackTheOneRefused() throws Exception {
        String phone = newAccount();
        JSONObject s = session(phone);
        for (int i = 0; i < 2; i++) {
            post("api/postPublish", json("modelType", "address", "sessionID", s.getString("sessionID"),
                    "one", json("province", "北京市", "city", "北京市", "address", "东单北大街" + (i + 1) + "号"), "geo", json("lat", 39.91, "lon", 116.41)));
        }
        login(phone, "123456");
        Activity am = launch(new Intent(app(), AddressManagerActivity.class));
        AdapterView<?> list = am.findViewById(R.id.address_list_view);
        waitFor("two addresses", () -> list.getCount() == 2 && list.getChildCount() == 2);
        View first = list.getChildAt(0).findViewById(R.id.address_delete_btn), second = list.getChildAt(1).findViewById(R.id.address_delete_btn);
        Address kept = (Address) second.getTag();
        first.performClick();
        for (int i = 0; i < 100 && addresses(s).length() == 2; i++) Thread.sleep(50);   // done, its answer not yet handed over
        Field token = LuBanApplication.class.getDeclaredField("mSessionToken");
        token.setAccessible(true);
        token.set(app(), new SessionToken(s.getString("userID"), "ended", 3600, "user"));
        second.performClick();
        waitFor("the refused one back", () -> list.getCount() == 1 && list.getChildCount() == 1);
        assertEquals(kept.getUuid(), ((Address) list.getItemAtPosition(0)).getUuid());
        assertEquals(1, addresses(s).length());
    }

    /** The new-address screen opens without a location or nearby places; cached addresses are the user's own. */
    @Test
    public void a6NewAddressWithoutLocationAndOnlyOwnCachedAddresses() throws Exception {
        login("13800000001", "123456");
        app().setLocation(null);
        launch(new Intent(app(), AddressAdministrationActivity.class));
        app().setLocation(new BDLocation());
        launch(new Intent(app(), AddressAdministrationActivity.class));

        String me = app().getSessionToken().getUserID();
        for (String owner : new String[]{me + "||张三||13800000001", me + "0||李四||13800000009"}) {
            Address a = new Address();
            a.setUuid("addr-" + owner.substring(0, owner.indexOf('|')));
            a.set_owner(owner);
            CacheAddress.cacheAddress(a);
        }
        List<Address> cached = CacheAddress.getCurrentAllAddress();
        assertEquals(1, cached.size());
        assertEquals("addr-" + me, cached.get(0).getUuid());
    }

    /** Changing the phone number: the form asks for the new number and its SMS code only. */
    @Test
    public void a4ChangePhoneNumberWithSmsCode() throws Exception {
        String phone = newAccount();
        login(phone, "123456");
        ShadowToast.reset();
        Activity change = launch(new Intent(app(), RegisterActivity.class).putExtra("loginType", 4));
        assertNull("nothing asked before the user types", toast());
        assertEquals(View.GONE, change.findViewById(R.id.passWord_LLayout).getVisibility());
        String newPhone = freshPhone();
        type(change, R.id.register_mobilePhone_edit, newPhone);
        click(change, R.id.register_sendCode_btn);
        waitFor("sms", () -> StandInServer.lastSmsCode(newPhone) != null && !change.findViewById(R.id.register_sendCode_btn).isEnabled());
        type(change, R.id.register_phoneCode_edit, StandInServer.lastSmsCode(newPhone));
        click(change, R.id.register_submit_btn);
        waitFor("changed", change::isFinishing);
        assertEquals(101, shadowOf(change).getResultCode());
        assertEquals(newPhone, serverUser().getString("PhoneNumber"));
    }

    @Test
    public void a7MessageCenterListRefreshPagingOpenAndDelete() throws Exception {
        String phone = newAccount();
        JSONObject me = session(phone), customer = session(newAccount());
        for (int i = 0; i < 7; i++) {   // each new order sends its receiver a message naming it
            post("api/postPublish", json("modelType", "order", "sessionID", customer.getString("sessionID"),
                    "one", json("amount", 100 + i), "oneUser", json("receiveUser", me.getString("userID"))));
        }
        String applied = post("api/postPublish", json("modelType", "message", "sessionID", me.getString("sessionID"), "one",
                json("content", "您的工匠申请已提交"), "dropdown", json("xiaoXiLeiXing", 3), "oneUser", json("receiveUser", me.getString("userID"))))
                .getJSONObject("data").getString("uuid");
        login(phone, "123456");
        openMyTab();
        click(main, R.id.userSpace_message_RLayout);
        Activity mc = launch(started(MessageCenterActivity.class));
        AdapterView<?> list = mc.findViewById(R.id.message_lv);
        waitFor("first page", () -> list.getCount() >= 7);   // the refresh header and six messages
        String newest = uuidAt(list, 1);
        screenshot(mc, "a7_messages");

        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        messages.getView(5, null, list);   // the last row bound twice before the next page arrives
        messages.getView(5, null, list);
        waitFor("next page", () -> list.getCount() == 9);
        settle(500);   // time for a second answer to come
        assertEquals("the next page asked for once", 9, list.getCount());
        ((ListView) list).setSelection(0);
        waitFor("at the top", () -> list.getFirstVisiblePosition() == 0);
        gesture(list, 100, 5, 100, 605);
        waitFor("refreshed", () -> !((FlushListView) list).isFlushing());
        assertEquals("refreshed from the first page", 7, list.getCount());
        assertEquals(newest, uuidAt(list, 1));

        int at = positionOf(list, applied);
        assertEquals("工匠申请消息", ((Message) list.getItemAtPosition(at)).getVocationStr());
        list.performItemClick(null, at, at);
        Intent apply = started(ApplyCraftsman.class);
        assertTrue(apply.getBooleanExtra("isMessage", false));
        assertEquals(applied, apply.getStringExtra("uuid"));
        at = at == 1 ? 2 : 1;
        Message orderMessage = (Message) list.getItemAtPosition(at);
        list.performItemClick(null, at, at);
        started(OrderGoPay.class);
        assertEquals(orderMessage.getXiaoXiDingDan().getOrderNO(), ((OrderInformation) app().data).getOrderNO());

        click(mc, R.id.message_compile_txt);
        assertEquals(View.VISIBLE, mc.findViewById(R.id.message_LLayout).getVisibility());
        waitFor("boxes shown", () -> list.getChildAt(1).findViewById(R.id.message_CBox).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.message_CBox).performClick();
        click(mc, R.id.messageDelete_txt);
        waitFor("deleted", () -> list.getCount() == 6);
        assertNotEquals(newest, uuidAt(list, 1));
        gesture(list, 100, 5, 100, 605);
        waitFor("refreshed", () -> !((FlushListView) list).isFlushing() && list.getCount() == 7);
        assertNotEquals("the deleted message stays gone", newest, uuidAt(list, 1));
    }

    @Test
    public void a8HelpAndFeedbackSendsTheTextAndServiceRowsDial() throws Exception {
        String phone = newAccount();
        login(phone, "123456");
        openMyTab();
        click(main, R.id.userSpace_help_RLayout);
        Activity help = launch(started(HelpAndFeedback.class));
        click(help, R.id.help_submit_txt);
        assertEquals("帮助与反馈信息不能为空，请重新输入", toast());
        String text = "希望增加夜间施工的选项 " + phone;
        type(help, R.id.feedback_edit, text);
        click(help, R.id.help_submit_txt);
        waitFor("sent", () -> "提交成功".equals(toast()));
        assertTrue(post("api/postSearch", json("modelType", "fanKui")).toString().contains("\"neirong\":\"" + text + "\""));
        screenshot(help, "a8_help");

        click(help, R.id.helpPhone_LLayout);   // no CALL_PHONE permission: the dialler opens
        Intent dial = started(null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertEquals("400-000-0000", text(main, R.id.user_phone));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.userSpace_service_RLayout);   // with it, a confirmation, then the call
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent call = started(null);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    private void openMyTab() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ((RadioButton) main.findViewById(103)).performClick();
        waitFor("user space", () -> main.getMainPager().getCurrentItem() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the pager's scroll settles
    }

    /** Lets the main clock run on 100 ms: Volley's image loader hands its answers over after such a delay. */
    private static boolean idle100ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps WeChat in the login popup; the sign-in stand-in grants this code (null: cancelled) and the tab resumes. */
    private void weChat(String code) {
        if (code != null) WXAPIFactory.grantNext(code);
        click(popup(), R.id.login_WeChat);
        launch(started(WXEntryActivity.class));
        mainController.pause().resume();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A view of an activity or of a popup's content. */
    private static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static void click(Object in, int id) {
        find(in, id).performClick();
    }

    private static void type(Object in, int id, String s) {
        ((EditText) find(in, id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity the app started (of this class, when given). */
    private static Intent started(Class<?> cls) {
        ShadowApplication sa = shadowOf(RuntimeEnvironment.getApplication());
        waitFor("an activity started", () -> sa.peekNextStartedActivity() != null);
        Intent i = sa.getNextStartedActivity();
        if (cls != null) assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result the called screen set back to the screen that asked for it. */
    private static void answer(Activity caller, Intent asked, Activity called) {
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(asked, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** A QQ or Weibo sign-in screen answers at once; its result goes back to the activity that opened it. */
    private static void signInScreenAnswers(Activity opener) {
        Intent asked = started(null);
        Activity screen = launch(asked);
        answer(opener, asked, screen);
    }

    private static View row(AdapterView<?> list, String uuid) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (uuid.equals(((Address) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getUuid())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + uuid);
    }

    private static String uuidAt(AdapterView<?> list, int position) {
        return ((Message) list.getItemAtPosition(position)).getUuid();
    }

    private static int positionOf(AdapterView<?> list, String uuid) {
        for (int i = 1; i < list.getCount(); i++) if (uuid.equals(uuidAt(list, i))) return i;
        throw new AssertionError("no message " + uuid);
    }

    /** A finger put down, moved a little, then to the end point, and lifted. */
    private static void gesture(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float[][] at = {{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x0 + (x1 - x0) / 10, y0 + (y1 - y0) / 10},
                {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}};
        for (float[] e : at) v.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], e[2], 0));
    }

    /** A picture saved on the device through its image table (MediaStore); returns the file path it got. */
    private static String picture(int color, int minute) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + SEQ.incrementAndGet() + ".jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000 + minute * 60);
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        String path;
        try (Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            path = c.getString(0);
        }
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private static String freshPhone() {
        return String.format("137%08d", (System.currentTimeMillis() * 10 + SEQ.incrementAndGet()) % 100000000);
    }

    /** A new account (password 123456) registered straight with the backend. */
    private static String newAccount() throws Exception {
        String phone = freshPhone();
        String fuJiaMa = post("yanzheng", json("phoneNumber", phone)).getString("FuJiaMa");
        post("api/registerUser", json("yanZhengMa", StandInServer.lastSmsCode(phone), "FuJiaMa", fuJiaMa,
                "stringAttributes", json("PhoneNumber", phone), "login", json("password", "123456", "confPassword", "123456")));
        return phone;
    }

    private static JSONObject session(String phone) throws Exception {
        return post("api/loginAuth", json("PhoneNumber", phone, "password", "123456")).getJSONObject("data");
    }

    /** The logged-in user's stringAttributes as the server holds them. */
    private static JSONObject serverUser() throws Exception {
        return post("api/userSearch", json("userID", app().getSessionToken().getUserID(), "sessionID", app().getSessionToken().getSessionID()))
                .getJSONArray("data").getJSONObject(0).getJSONObject("stringAttributes");
    }

    private static JSONArray addresses(JSONObject s) throws Exception {
        return post("api/postSearch", json("modelType", "address", "oneUser", json("_owner", s.getString("userID"))))
                .getJSONArray("data");
    }

    private static int defaultOf(JSONObject s, String uuid) throws Exception {
        JSONArray all = addresses(s);
        for (int i = 0; i < all.length(); i++) {
            if (uuid.equals(all.getJSONObject(i).getString("uuid"))) return all.getJSONObject(i).getJSONObject("dropdown").getInt("diZhiXuanZhong");
        }
        return 0;
    }

    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.ensureStarted() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            JSONObject r = new JSONObject(sc.useDelimiter("\\A").next());
            assertEquals(r.toString(), 1, r.getInt("code"));
            return r;
        }
    }
}
