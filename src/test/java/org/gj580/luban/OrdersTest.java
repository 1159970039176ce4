package org.gj580.luban;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gj580.luban.activity.employment.CraftsDetailActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.activity.order.OrderOrderConfirm;
import cn.gj580.luban.activity.userspace.AddressManagerActivity;
import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.ui.LuBanCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Order helpers shared by the order tests: the stand-in backend reached as the app reaches it,
 * orders put in place as the server would hold them, and the popups, dialogs and calendar of
 * the order screens operated as a user would.
 */
public class OrdersTest extends AppTestBase {
    static final String CUSTOMER = "13800000001", CRAFTSMAN = "13800000002";

    /** A POST of the backend, answered as JSON. */
    static JSONObject post(String api, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.SERVER_IP + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    static String session(String phone) throws Exception {
        return post("api/loginAuth", new JSONObject().put("PhoneNumber", phone).put("password", "123456"))
                .getJSONObject("data").getString("sessionID");
    }

    /** The record as the app's searches see it (references expanded). */
    static JSONObject record(String type, String uuid) throws Exception {
        return post("api/postSearch", new JSONObject().put("modelType", type).put("uuid", uuid)
                .put("resultMode", "full")).getJSONArray("data").getJSONObject(0);
    }

    static Craftsman craftsman() throws Exception {
        return Craftsman.parseJSONObject(record("gongJiang", "gj-01"));
    }

    /** Day n of next month, as the calendar writes it. */
    static String day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, n);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'");
        return f.format(c.getTime());
    }

    /** A one-day order of customer 13800000001 on craftsman gj-01 (300 yuan a day), in the given states. */
    static String newOrder(String dropdown) throws Exception {
        JSONObject one = new JSONObject().put("amount", 31500).put("netAmount", 30000).put("yongJin", 1500)
                .put("realPayAmount", 0).put("days", 1).put("realName", "李明").put("dianHua", CUSTOMER)
                .put("diZhi", "北京市东城区东长安街1号");
        JSONObject dd = new JSONObject(dropdown).put("yongGongFangShi", 1);
        JSONObject q = new JSONObject().put("modelType", "order").put("one", one).put("dropdown", dd)
                .put("oneModel", new JSONObject().put("gongJiang", "gj-01").put("address", "addr-1"))
                .put("oneUser", new JSONObject().put("sendUser", "u-c01").put("receiveUser", "u-c02"))
                .put("array", new JSONObject().put("yongGongRiQi", new JSONArray().put(day(20))))
                .put("sessionID", session(CUSTOMER));
        return post("api/postPublish", q).getJSONObject("data").getString("uuid");
    }

    static JSONObject dropdown(String uuid) throws Exception {
        return record("order", uuid).getJSONObject("dropdown");
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View inPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    /** Confirms the latest ConfirmDialog (its confirm button has id 2). */
    static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(2).performClick();
    }

    static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the given days of next month in the calendar. */
    static void pickNextMonth(LuBanCalendar calendar, String... days) {
        calendar.findViewById(101).performClick();
        for (String d : days) {
            for (View v : all(calendar)) {
                if (v instanceof LuBanCalendar.DateBox && d.equals(((LuBanCalendar.DateBox) v).getText()) && v.isClickable()) {
                    v.performClick();
                }
            }
        }
    }

    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the order's detail with the order in app.data, as the order list's row does. */
    static ActivityController<OrderGoPay> openDetail(String uuid) throws Exception {
        app().data = OrderInformation.parseJSONObject(record("order", uuid));
        return Robolectric.buildActivity(OrderGoPay.class, new Intent()).setup();
    }

    /** The started activity of the given class (the next one started by a). */
    static Intent started(Activity a, Class<?> cls) {
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the server holds the order's dropdown value. */
    static void serverHas(String uuid, String key, int value) {
        waitFor(key + "=" + value, () -> dropdown(uuid).optInt(key) == value);
    }

    // ------------------------------------------------------------------ O1

    /** Mode and dates picked on the craftsman's detail, then "book". */
    static ActivityController<CraftsDetailActivity> bookOnDetail() throws Exception {
        ActivityController<CraftsDetailActivity> c = Robolectric.buildActivity(CraftsDetailActivity.class,
                new Intent().putExtra("craftsman", craftsman())).setup();
        CraftsDetailActivity d = c.get();
        d.findViewById(R.id.craft_select_mode).performClick();
        inPopup(R.id.mode_btn_1).performClick();
        inPopup(R.id.selcet_confirm).performClick();
        d.findViewById(R.id.craft_select_date).performClick();
        pickNextMonth((LuBanCalendar) inPopup(R.id.calendar_view), "20", "21", "22");
        inPopup(R.id.selcet_confirm).performClick();
        assertEquals("300.00元/天", text(d, R.id.craft_mode_text));
        d.findViewById(R.id.craft_activity_bottom_btn).performClick();
        return c;
    }

    @Test
    public void o1BookConfirmAndOrderIsCreated() throws Exception {
        login(CUSTOMER, "123456");
        CraftsDetailActivity detail = bookOnDetail().get();
        screenshot(detail, "order_book");
        Intent toConfirm = started(detail, OrderOrderConfirm.class);
        OrderOrderConfirm confirm = Robolectric.buildActivity(OrderOrderConfirm.class, toConfirm).setup().get();
        waitFor("default address", () -> text(confirm, R.id.activity_detal_address).contains("东长安街1号"));
        assertEquals("3", text(confirm, R.id.activity_oder_confirm_day_number));
        assertEquals("900.00", text(confirm, R.id.activity_oder_confirm_total_price));
        assertEquals("45.00", text(confirm, R.id.activity_oder_confirm_commission));
        assertEquals("总价945.00元", text(confirm, R.id.activity_oder_confirm_total_add_commission));
        // the address picker answers as AddressManagerActivity does
        confirm.findViewById(R.id.activity_detal_address).performClick();
        Intent pick = started(confirm, AddressManagerActivity.class);
        assertEquals(1002, pick.getIntExtra("action", 0));
        shadowOf(confirm).receiveResult(pick, 1002, new Intent().putExtra("address",
                Address.parseJSONObject(record("address", "addr-1"))));
        screenshot(confirm, "order_confirm");
        confirm.findViewById(R.id.oreder_activity_comment_button).performClick();
        Intent toPay = started(confirm, OrderGoPay.class);
        OrderInformation order = (OrderInformation) app().data;
        JSONObject saved = record("order", order.getUuid());
        assertEquals(94500, saved.getJSONObject("one").getInt("amount"));
        assertEquals(3, saved.getJSONObject("array").getJSONArray("yongGongRiQi").length());
        assertEquals("addr-1", saved.getJSONObject("oneModel").getJSONObject("address").getString("uuid"));
        assertEquals(2, toPay.getIntExtra("sureChange", 0));
        OrderGoPay pay = Robolectric.buildActivity(OrderGoPay.class, toPay).setup().get();
        assertEquals("待支付", text(pay, R.id.activity_order_station));
        assertEquals("945.00元", text(pay, R.id.activity_go_pay_amount));
        screenshot(pay, "order_go_pay");
    }
}
