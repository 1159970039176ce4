/*
 * Drives the ordering screens end to end under Robolectric against the backend at
 * Config.SERVER_IP: booking from a craftsman's detail, confirming, paying, changing dates,
 * cancelling, and the order tab's row actions, evaluation and refund. Fixture orders are written
 * straight to the server through post(), and assertions read the saved record back the same way,
 * so each test checks both what the screen shows and the stored JSON. Each next screen is built
 * from the Intent the previous one started, taken with started(), so navigation is followed one
 * hop at a time. Popups, dialogs and toasts are reached as the latest ones Robolectric recorded,
 * which is why helpers dismiss or reopen them in a set order. Money is stored in hundredths of a
 * yuan and shown in yuan: 31500 saved shows as 315.00元.
 */
package org.gj580.luban;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.gj580.luban.wxapi.WXPayEntryActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.employment.CraftsDetailActivity;
import cn.gj580.luban.activity.order.OrderEvaluateActivity;
import cn.gj580.luban.activity.order.OrderGoPay;
import cn.gj580.luban.activity.order.OrderOrderConfirm;
import cn.gj580.luban.activity.order.OrderRefundActivity;
import cn.gj580.luban.activity.userspace.AddressManagerActivity;
import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.db.CacheOrder;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.ui.LuBanCalendar;
import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * O1-O6: booking, order detail and payment, the order tab with its row buttons, evaluation and
 * refund, through the real screens against the stand-in backend. Orders the tests start from are
 * put on the server as the app's own requests would leave them.
 */
public class OrdersTest extends AppTestBase {
    /**
     * The two accounts the tests switch between; both log in with the password used throughout
     * this class, and only the second may not book.
     */
    static final String CUSTOMER = "13800000001", CRAFTSMAN = "13800000002";
    /**
     * Session of the customer account for direct server writes. newOrder fills it on first use and
     * reuses it, so it lives for the whole JVM run, not one test.
     */
    static String customerSession;

    /** A POST of the backend, answered as JSON. */
    static JSONObject post(String api, JSONObject body) throws Exception {
        // The api path is appended straight to Config.SERVER_IP, so that value must end with the
        // separator the paths expect.
        HttpURLConnection c = (HttpURLConnection) new URL(Config.SERVER_IP + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The body must be fully written and the stream closed before getInputStream sends the
        // request and reads the answer.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above makes getInputStream throw IOException, so a refused call fails
        // the test here rather than returning an error JSON.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /**
     * Logs in on the server only, not in the app, and returns data.sessionID for writes made
     * outside the screens.
     */
    static String session(String phone) throws Exception {
        return post("api/loginAuth", new JSONObject().put("PhoneNumber", phone).put("password", "123456"))
                .getJSONObject("data").getString("sessionID");
    }

    /** The record as the app's searches see it (references expanded). */
    static JSONObject record(String type, String uuid) throws Exception {
        // resultMode full asks for references expanded, which is why callers read
        // oneModel.address.uuid as an object. Only the first hit is returned; no hit throws
        // JSONException.
        return post("api/postSearch", new JSONObject().put("modelType", type).put("uuid", uuid)
                .put("resultMode", "full")).getJSONArray("data").getJSONObject(0);
    }

    /** Day n of next month, as the calendar writes it. */
    static String day(int n) {
        // Calendar.add rolls the year over, so in December this yields a day in January of the
        // next year.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        // Days up to 28 exist in every month; a larger n would spill into the month after.
        c.set(Calendar.DAY_OF_MONTH, n);
        // The time part is a quoted literal, so every result is local midnight written as
        // 00:00:00.000Z whatever the time zone, the same shape LuBanCalendar.getCheckDaies
        // returns.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'");
        return f.format(c.getTime());
    }

    /** A one-day order of customer 13800000001 on craftsman gj-01 (300 yuan a day), in the given states. */
    static String newOrder(String dropdown) throws Exception {
        // Amounts are in hundredths of a yuan: 30000 net plus 1500 commission (5%) gives the 31500
        // total, one day at 300.00 yuan.
        JSONObject one = new JSONObject().put("amount", 31500).put("netAmount", 30000).put("yongJin", 1500)
                .put("realPayAmount", 0).put("days", 1).put("realName", "李明").put("dianHua", CUSTOMER)
                .put("diZhi", "北京市东城区东长安街1号");
        // org.json accepts unquoted keys, so callers pass states such as {orderStatus:2}; the
        // booking mode is always set to 1, the per-day mode.
        JSONObject dd = new JSONObject(dropdown).put("yongGongFangShi", 1);
        JSONObject q = new JSONObject().put("modelType", "order").put("one", one).put("dropdown", dd)
                .put("oneModel", new JSONObject().put("gongJiang", "gj-01").put("address", "addr-1"))
                .put("oneUser", new JSONObject().put("sendUser", "u-c01").put("receiveUser", "u-c02"))
                .put("array", new JSONObject().put("yongGongRiQi", new JSONArray().put(day(20))))
                .put("sessionID", customerSession == null ? customerSession = session(CUSTOMER) : customerSession);
        // Returns the new order's uuid, the key every later record() and row() lookup uses.
        return post("api/postPublish", q).getJSONObject("data").getString("uuid");
    }

    static JSONObject dropdown(String uuid) throws Exception {
        // The order's state fields (orderStatus, shiGongStatus, yanShouStatus and the evaluation
        // states) as stored on the server.
        return record("order", uuid).getJSONObject("dropdown");
    }

    /** The latest popup window (BottomPopupWindow) shown. */
    static PopupWindow popup() {
        // Latest popup shown anywhere in the application, or null if none; it stays the latest
        // even after it is dismissed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View inPopup(int id) {
        // Throws NullPointerException if no popup has been shown yet; returns null when the latest
        // popup has no view of that id.
        return popup().getContentView().findViewById(id);
    }

    /** Confirms the latest ConfirmDialog (its confirm button has id 2). */
    static void confirmDialog() {
        // Only the latest dialog is reached, so this must follow the click that opened the
        // ConfirmDialog with no other dialog shown in between.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(2).performClick();
    }

    /** Logs out (requests still under way dropped) and in as another user. */
    static void relogin(String phone) {
        // Dropping every queued request first keeps answers meant for the previous user from
        // landing after the switch; the filter accepts all requests.
        app().getRequestQueue().cancelAll((RequestQueue.RequestFilter) r -> true);
        app().loginOut();
        login(phone, "123456");
    }

    static void waitToast(String text) {
        // Compares only the latest toast, so a toast shown after the awaited one hides it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the given days of next month in the calendar. */
    static void pickNextMonth(LuBanCalendar calendar, String... days) {
        // The view with id 101 is clicked once before any day is searched for, so all the labels
        // are looked up on the page it leaves shown.
        calendar.findViewById(101).performClick();
        for (String d : days) {
            // The tree is collected again for each day, since a tap may change the boxes the
            // calendar holds.
            for (View v : all(calendar)) {
                // Boxes with the same label that are not clickable are skipped; every clickable
                // box with that label is tapped.
                if (v instanceof LuBanCalendar.DateBox && d.equals(((LuBanCalendar.DateBox) v).getText()) && v.isClickable()) {
                    v.performClick();
                }
            }
        }
    }

    /** A screenshot once the pending layout pass has run. */
    static void look(Activity a, String name) throws Exception {
        // Running the main looper for 100 ms lets posted layout and drawing work finish before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screenshot(a, name);
    }

    /** Draws a popup's content into target/<name>.png. */
    static void shot(View v, String name) throws Exception {
        // Uses the view's current size; a view not yet laid out has zero size and createBitmap
        // throws IllegalArgumentException.
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first, parent before children, the root included.
     */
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
        // Throws if the id is missing or not a TextView, so a wrong id fails the test at once.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Opens the order's detail with the order in app.data, as the order list's row does. */
    static ActivityController<OrderGoPay> openDetail(String uuid) throws Exception {
        // OrderGoPay gets an empty Intent, so the order must be in app.data first; parsing the
        // expanded record gives it the same shape the list would.
        app().data = OrderInformation.parseJSONObject(record("order", uuid));
        // setup() runs create, start and resume, so the detail is on screen when returned.
        return Robolectric.buildActivity(OrderGoPay.class, new Intent()).setup();
    }

    /** The started activity of the given class (the next one started by a). */
    static Intent started(Activity a, Class<?> cls) {
        // Looks only at the next started Intent, without taking it; if another activity is started
        // first, this wait is never met.
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            // Compares the full class name, so a same-named class in another package does not
            // match.
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
        // Takes the Intent off the queue so a later started() call sees the one after it.
        return shadowOf(a).getNextStartedActivity();
    }

    // ------------------------------------------------------------------ O1

    /** Craftsman gj-01's detail, opened as the craftsman list opens it. */
    static CraftsDetailActivity detail() throws Exception {
        // The craftsman is passed as the craftsman extra, parsed from the full record the way the
        // list would pass it.
        return Robolectric.buildActivity(CraftsDetailActivity.class,
                new Intent().putExtra("craftsman", Craftsman.parseJSONObject(record("gongJiang", "gj-01")))).setup().get();
    }

    /** Mode and dates picked on the craftsman's detail, then "book". */
    static CraftsDetailActivity bookOnDetail() throws Exception {
        // The same route for both a logged-in and a logged-out user; callers check what the final
        // tap started.
        CraftsDetailActivity d = detail();
        d.findViewById(R.id.craft_select_mode).performClick();
        // Mode button 1 picks the per-day mode, which the assertion below reads back as 300.00元/天.
        inPopup(R.id.mode_btn_1).performClick();
        inPopup(R.id.selcet_confirm).performClick();
        d.findViewById(R.id.craft_select_date).performClick();
        // Three days, the 20th to 22nd of the month picked, so the booking totals three times the
        // day price.
        pickNextMonth((LuBanCalendar) inPopup(R.id.calendar_view), "20", "21", "22");
        inPopup(R.id.selcet_confirm).performClick();
        assertEquals("300.00元/天", text(d, R.id.craft_mode_text));
        // No started activity is taken here, so the caller decides what should have opened.
        d.findViewById(R.id.craft_activity_bottom_btn).performClick();
        return d;
    }

    @Test
    public void o1BookConfirmAndOrderIsCreated() throws Exception {
        login(CUSTOMER, "123456");
        CraftsDetailActivity detail = bookOnDetail();
        look(detail, "order_book");
        Intent toConfirm = started(detail, OrderOrderConfirm.class);
        OrderOrderConfirm confirm = Robolectric.buildActivity(OrderOrderConfirm.class, toConfirm).setup().get();
        // The default address arrives from the server, so the screen is awaited before its totals
        // are read.
        waitFor("default address", () -> text(confirm, R.id.activity_detal_address).contains("东长安街1号"));
        // 3 days times 300.00 is 900.00; the 5% commission is 45.00 and the total 945.00.
        assertEquals("900.00", text(confirm, R.id.activity_oder_confirm_total_price));
        assertEquals("45.00", text(confirm, R.id.activity_oder_confirm_commission));
        assertEquals("总价945.00元", text(confirm, R.id.activity_oder_confirm_total_add_commission));
        // the address picker answers as AddressManagerActivity does
        confirm.findViewById(R.id.activity_detal_address).performClick();
        Intent pick = started(confirm, AddressManagerActivity.class);
        // The picker is opened with action 1002, and the same value is used as the request code
        // when the result is handed back.
        assertEquals(1002, pick.getIntExtra("action", 0));
        shadowOf(confirm).receiveResult(pick, 1002, new Intent().putExtra("address",
                Address.parseJSONObject(record("address", "addr-1"))));
        look(confirm, "order_confirm");
        confirm.findViewById(R.id.oreder_activity_comment_button).performClick();
        Intent toPay = started(confirm, OrderGoPay.class);
        // Submitting leaves the newly saved order in app.data, so its uuid is read from there.
        OrderInformation order = (OrderInformation) app().data;
        JSONObject saved = record("order", order.getUuid());
        // 945.00 yuan saved as 94500 hundredths, with all three days and the picked address
        // stored.
        assertEquals(94500, saved.getJSONObject("one").getInt("amount"));
        assertEquals(3, saved.getJSONObject("array").getJSONArray("yongGongRiQi").length());
        assertEquals("addr-1", saved.getJSONObject("oneModel").getJSONObject("address").getString("uuid"));
        OrderGoPay pay = Robolectric.buildActivity(OrderGoPay.class, toPay).setup().get();
        assertEquals("待支付", text(pay, R.id.activity_order_station));
        assertEquals("945.00元", text(pay, R.id.activity_go_pay_amount));
        look(pay, "order_go_pay");
    }

    @Test
    public void o1LoggedOutTheLoginPopupComesFirstThenTheBookingResumes() throws Exception {
        CraftsDetailActivity detail = bookOnDetail();
        // Booking while logged out records confirmOrder as the pending action and opens
        // MainActivity instead of the confirm screen.
        assertEquals("confirmOrder", app().goMainActivityAction);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(detail, MainActivity.class)).setup().get();
        // The login popup is awaited by its submit button, since other popups may be the latest
        // one before it.
        waitFor("login popup", () -> popup().isShowing() && inPopup(R.id.popupView_submit_btn) != null);
        ((EditText) inPopup(R.id.login_userNumber_edit)).setText(CUSTOMER);
        ((EditText) inPopup(R.id.login_password_edit)).setText("123456");
        inPopup(R.id.popupView_submit_btn).performClick();
        // After login the pending booking resumes: the confirm screen opens with the three picked
        // dates and the pending action is cleared.
        Intent resumed = started(main, OrderOrderConfirm.class);
        assertEquals(3, resumed.getStringArrayExtra("dates").length);
        assertEquals(null, app().goMainActivityAction);
        OrderOrderConfirm confirm = Robolectric.buildActivity(OrderOrderConfirm.class, resumed).setup().get();
        waitFor("default address", () -> text(confirm, R.id.activity_detal_address).contains("东长安街1号"));
        assertEquals("总价945.00元", text(confirm, R.id.activity_oder_confirm_total_add_commission));
    }

    @Test
    public void bookingNeedsModeDatesAndQuantityAndIsNotForCraftsmen() throws Exception {
        login(CUSTOMER, "123456");
        CraftsDetailActivity detail = detail();
        // Nothing picked yet: a toast and no started activity.
        detail.findViewById(R.id.craft_activity_bottom_btn).performClick();
        waitToast("请选择用工方式和用工日期");
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // per time: the total follows the quantity; none refuses the order
        OrderOrderConfirm confirm = Robolectric.buildActivity(OrderOrderConfirm.class,
                started(bookOnDetail(), OrderOrderConfirm.class)).setup().get();
        confirm.findViewById(R.id.confirm_yong_gong_fangshi).performClick();
        // Mode button 2 is per time, priced by the quantity typed below.
        inPopup(R.id.mode_btn_2).performClick();
        ((EditText) inPopup(R.id.area_number_edit)).setText("2");
        inPopup(R.id.selcet_confirm).performClick();
        // Quantity 2 gives 160.00, so one time costs 80.00 here.
        assertEquals("160.00", text(confirm, R.id.activity_oder_confirm_total_price));
        // Reopening and confirming the dates makes the mode label follow the per-time unit.
        confirm.findViewById(R.id.order_confirm_relative).performClick(); // the dates again: the mode label follows the unit
        inPopup(R.id.selcet_confirm).performClick();
        assertEquals("按工次", text(confirm, R.id.yong_gong_mode));
        // 160.00 plus 5% commission of 8.00 makes 168.00.
        assertEquals("总价168.00元", text(confirm, R.id.activity_oder_confirm_total_add_commission));
        confirm.findViewById(R.id.confirm_yong_gong_fangshi).performClick();
        ((EditText) inPopup(R.id.area_number_edit)).setText("");
        inPopup(R.id.selcet_confirm).performClick();
        confirm.findViewById(R.id.oreder_activity_comment_button).performClick();
        waitToast("请输入工次或工量");
        // The same booking route as a craftsman account ends on the screen with a toast and a
        // disabled button.
        relogin(CRAFTSMAN);
        CraftsDetailActivity own = bookOnDetail();
        waitToast("工匠不能下单哦");
        assertEquals("工匠不能约请", text(own, R.id.craft_activity_bottom_btn));
        // isClickable false means later taps do nothing, not only that the label changed.
        assertEquals(false, own.findViewById(R.id.craft_activity_bottom_btn).isClickable());
    }

    /** Booked per time with a quantity: the mode popup on the confirm screen starts from that quantity. */
    @Test
    public void o1PerTimeQuantityStaysThroughTheModePopup() throws Exception {
        login(CUSTOMER, "123456");
        CraftsDetailActivity d = detail();
        d.findViewById(R.id.craft_select_mode).performClick();
        // Mode 2 with quantity 2 is chosen on the detail this time, before the dates.
        inPopup(R.id.mode_btn_2).performClick();
        ((EditText) inPopup(R.id.area_number_edit)).setText("2");
        inPopup(R.id.selcet_confirm).performClick();
        d.findViewById(R.id.craft_select_date).performClick();
        pickNextMonth((LuBanCalendar) inPopup(R.id.calendar_view), "20");
        inPopup(R.id.selcet_confirm).performClick();
        d.findViewById(R.id.craft_activity_bottom_btn).performClick();
        OrderOrderConfirm confirm = Robolectric.buildActivity(OrderOrderConfirm.class,
                started(d, OrderOrderConfirm.class)).setup().get();
        assertEquals("160.00", text(confirm, R.id.activity_oder_confirm_total_price));
        // Reopening the mode popup and confirming unchanged must keep quantity 2, so the total
        // stays 160.00 rather than resetting.
        confirm.findViewById(R.id.confirm_yong_gong_fangshi).performClick();
        inPopup(R.id.selcet_confirm).performClick();
        assertEquals("160.00", text(confirm, R.id.activity_oder_confirm_total_price));
    }

    /** Days picked across the year end come back earliest first and latest last. */
    @Test
    public void pickedDaysAcrossTheYearEndComeEarliestFirst() throws Exception {
        // Built directly without an activity; only the picked-days bookkeeping is exercised.
        LuBanCalendar calendar = new LuBanCalendar(RuntimeEnvironment.getApplication());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (String d : new String[]{"2015-12-30", "2016-01-02", "2015-12-28"}) {
            // Days added out of order, one in the next year, to show the result is sorted by date
            // and not by insertion or day of month.
            calendar.addCheckDay(f.parse(d));
        }
        // Each day comes back in the yyyy-MM-dd'T'00:00:00.000Z form that day() also produces.
        String[] days = calendar.getCheckDaies();
        assertEquals("2015-12-28T00:00:00.000Z", days[0]);
        assertEquals("2016-01-02T00:00:00.000Z", days[2]);
    }

    // ------------------------------------------------------------------ O2

    @Test
    public void o2DetailChangeDatesAndCancel() throws Exception {
        login(CUSTOMER, "123456");
        // A one-day order with orderStatus 2, the state the pending-payment tab lists.
        String uuid = newOrder("{orderStatus:2}");
        ActivityController<OrderGoPay> c = openDetail(uuid);
        OrderGoPay pay = c.get();
        assertEquals("待支付", text(pay, R.id.activity_order_station));
        assertEquals("315.00元", text(pay, R.id.activity_go_pay_amount));
        // One booked day shows as a range ending in 共1天.
        assertTrue(text(pay, R.id.activity_refund_work_data).endsWith("日起,共1天"));
        pay.findViewById(R.id.selector_time_limit_relative).performClick();
        // Adding the 21st to the already booked 20th makes two days.
        pickNextMonth((LuBanCalendar) inPopup(R.id.calendar_view), "21");
        inPopup(R.id.selcet_confirm).performClick();
        // The save is asynchronous, so the server record is polled until days reaches 2.
        waitFor("two days saved", () -> record("order", uuid).getJSONObject("one").optInt("days") == 2);
        JSONObject one = record("order", uuid).getJSONObject("one");
        // Two days at 31500 each give 63000, shown below as 630.00元.
        assertEquals(63000, one.getInt("amount"));
        waitFor("shown", () -> text(pay, R.id.activity_refund_work_data).endsWith("日起,共2天"));
        assertEquals("630.00元", text(pay, R.id.activity_go_pay_amount));
        pay.findViewById(R.id.activity_cancel).performClick();
        // Cancelling asks for confirmation before anything is sent.
        confirmDialog();
        waitFor("cancelled", pay::isFinishing);
        // A cancelled order has orderStatus 3, and the pending action tells the main screen to
        // refresh its orders.
        assertEquals(3, dropdown(uuid).getInt("orderStatus"));
        assertEquals("notifiOrder", app().goMainActivityAction);
    }

    /** The order's craftsman not loaded: new dates are still saved, priced from the order itself. */
    @Test
    public void o2DatesChangeWhileTheCraftsmanIsNotLoaded() throws Exception {
        login(CUSTOMER, "123456");
        String uuid = newOrder("{orderStatus:2}");
        // The order is pointed at a craftsman uuid the detail cannot load, so any pricing must
        // come from the order itself.
        post("api/postUpdate", new JSONObject().put("modelType", "order").put("uuid", uuid).put("sessionID", customerSession)
                .put("oneModel", new JSONObject().put("gongJiang", "gj-gone").put("address", "addr-1")));
        OrderGoPay pay = openDetail(uuid).get();
        pay.findViewById(R.id.selector_time_limit_relative).performClick();
        pickNextMonth((LuBanCalendar) inPopup(R.id.calendar_view), "21");
        inPopup(R.id.selcet_confirm).performClick();
        waitFor("two days saved", () -> record("order", uuid).getJSONObject("one").optInt("days") == 2);
        // Still 2 times 31500, taken from the order's own amount.
        assertEquals(63000, record("order", uuid).getJSONObject("one").getInt("amount"));
    }

    /** Opens the pay popup of the detail, chooses a way and confirms. */
    static void payWith(OrderGoPay pay, int radio) {
        // The popup is only opened when the latest one is not this pay popup or is hidden, so
        // repeated calls on one detail reuse the open popup.
        if (popup() == null || inPopup(R.id.oreder_activity_confirm) == null || !popup().isShowing()) {
            pay.findViewById(R.id.bottom_btn).performClick();
            waitFor("pay popup", () -> popup() != null && popup().isShowing() && inPopup(R.id.oreder_activity_confirm) != null);
        }
        // 0 picks no payment way, to reach the screen's own check.
        if (radio != 0) {
            inPopup(radio).performClick();
        }
        // The confirm button is disabled while a payment is under way and enabled again once it is
        // answered.
        inPopup(R.id.oreder_activity_confirm).performClick();
    }

    @Test
    public void o2PayAnswersUnpaidUnlessTheTestGrants() throws Exception {
        login(CUSTOMER, "123456");
        String uuid = newOrder("{orderStatus:2}");
        ActivityController<OrderGoPay> c = openDetail(uuid);
        OrderGoPay pay = c.get();
        payWith(pay, 0);
        waitToast("请选择支付方式");
        // The popup must be laid out, so this runs after it has been shown and the toast awaited.
        shot(popup().getContentView(), "order_pay_popup");
        // WeChat: its answer comes through WXPayEntryActivity, the detail hides its dialog
        payWith(pay, R.id.radio_wei_xin);
        // A waiting dialog is shown while the WeChat answer is pending.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // WXPayEntryActivity is started by the payment and must be built for its answer to be
        // delivered.
        Robolectric.buildActivity(WXPayEntryActivity.class, started(pay, WXPayEntryActivity.class)).setup();
        // Without a grant the answer is a cancel, recorded as the pending action cancle pay.
        assertEquals("cancle pay", app().goMainActivityAction);
        // The payment request saved on the server carries the order total in hundredths, 31500 for
        // 315.00 yuan.
        assertEquals("31500", post("api/postSearch", new JSONObject().put("modelType", "zhiFuQingQiu").put("oneModel",
                new JSONObject().put("order", uuid))).getJSONArray("data").getJSONObject(0).getJSONObject("one").getString("fee"));
        waitToast("支付已取消");
        // The detail reacts to the WeChat answer on resume: it hides the waiting dialog and clears
        // the pending action.
        c.pause().resume();
        assertEquals(false, waiting.isShowing());
        assertEquals(null, app().goMainActivityAction);
        // Alipay
        payWith(pay, R.id.radio_zhi_fu_bao);
        // The Alipay answer arrives off the main thread; the re-enabled confirm button marks it
        // answered.
        waitFor("alipay answered", () -> inPopup(R.id.oreder_activity_confirm).isEnabled());
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // UnionPay: the answer comes back to onActivityResult as pay_result
        payWith(pay, R.id.radio_yin_lian);
        Intent toUnion = started(pay, PayActivity.class);
        Activity union = Robolectric.buildActivity(PayActivity.class, toUnion).setup().get();
        // Without a grant the union payment screen finishes with pay_result cancel.
        assertEquals("cancel", shadowOf(union).getResultIntent().getStringExtra("pay_result"));
        // The result is handed back to the detail by hand, as the system would on return.
        shadowOf(pay).receiveResult(toUnion, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        assertTrue(inPopup(R.id.oreder_activity_confirm).isEnabled());
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, pay.isFinishing());
        // After three cancelled payments the order is still unpaid, orderStatus 2, and the detail
        // stays open.
        assertEquals(2, dropdown(uuid).getInt("orderStatus"));
        // granted by the test: WeChat's success goes to the order tab, Alipay's runs the detail's success
        WXAPIFactory.grantNext(null);
        payWith(pay, R.id.radio_wei_xin);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                started(pay, WXPayEntryActivity.class)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(entry, MainActivity.class)).setup().get();
        // A successful WeChat payment opens MainActivity on pager page 2, the order tab.
        assertEquals(2, main.getMainPager().getCurrentItem());
        assertEquals(null, app().goMainActivityAction);
        PayTask.grantNext();
        payWith(pay, R.id.radio_zhi_fu_bao);
        // A successful Alipay payment finishes the detail with a success toast and asks the main
        // screen to refresh orders.
        waitFor("paid", pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("notifiOrder", app().goMainActivityAction);
    }

    @Test
    public void o2GrantedPaymentsReachTheServerAndTheOrderTabShowsThemPaid() throws Exception {
        login(CUSTOMER, "123456");
        // Three unpaid orders, one per payment way, so each server write can be checked
        // separately.
        String byWeixin = newOrder("{orderStatus:2}"), byAlipay = newOrder("{orderStatus:2}"), byUnion = newOrder("{orderStatus:2}");
        WXAPIFactory.grantNext(null);
        OrderGoPay pay = openDetail(byWeixin).get();
        payWith(pay, R.id.radio_wei_xin);
        // The WeChat grant is enough for the server write; the entry activity is taken off the
        // queue but not built.
        started(pay, WXPayEntryActivity.class);
        // Dismissing the popup makes payWith on the next detail open that detail's own popup
        // instead of reusing this one.
        popup().dismiss();
        PayTask.grantNext();
        OrderGoPay pay2 = openDetail(byAlipay).get();
        payWith(pay2, R.id.radio_zhi_fu_bao);
        waitFor("paid", pay2::isFinishing);
        popup().dismiss();
        UPPayAssistEx.grantNext();
        OrderGoPay pay3 = openDetail(byUnion).get();
        payWith(pay3, R.id.radio_yin_lian);
        started(pay3, PayActivity.class);
        // A fresh MainActivity loads the order tab from the server, so the rows show what the
        // payments saved.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main);
        for (String uuid : new String[]{byWeixin, byAlipay, byUnion}) {
            assertEquals("已付款", rowText(list, uuid, R.id.list_order_station));
            // All three were one-day orders of 315.00 yuan.
            assertEquals("315.00元", rowText(list, uuid, R.id.list_order_total_money));
        }
        look(main, "order_tab_paid");
    }

    // ------------------------------------------------------------------ O3..O6 through the order tab

    static ListView orderTab(MainActivity main) {
        ((RadioButton) main.findViewById(102)).performClick();
        // The tab switch scrolls a pager, so the looper runs a second before the list is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll
        ListView list = (ListView) main.findViewById(R.id.fragment_order_order_listview);
        // Headers count as adapter items, so the wait is for at least one real row.
        waitFor("orders", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    static List<String> uuids(ListView list) {
        List<String> out = new ArrayList<>();
        // The list wraps its adapter for headers; the wrapped adapter's items are order uuids. A
        // list without headers would fail this cast.
        Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((String) a.getItem(i));
        }
        return out;
    }

    /** The order's row as the list's adapter draws it. */
    static View row(ListView list, String uuid) {
        waitFor("row " + uuid, () -> uuids(list).contains(uuid));
        Adapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A new row view is built each call from a null convertView, so it reflects the data at
        // this moment; the index is in the wrapped adapter, without the header offset.
        return a.getView(uuids(list).indexOf(uuid), null, list);
    }

    static String rowText(ListView list, String uuid, int id) {
        return ((TextView) row(list, uuid).findViewById(id)).getText().toString();
    }

    /** Taps the row's button and confirms, then waits for the row to show the next label. */
    static void rowAction(ListView list, String uuid, int button, String next) {
        // Each step works on a new row view, since the list may be rebuilt after the tap.
        row(list, uuid).findViewById(button).performClick();
        confirmDialog();
        // A step may change either the button label or the status label, so either match ends the
        // wait.
        waitFor(next, () -> next.equals(rowText(list, uuid, R.id.list_order_comment))
                || next.equals(rowText(list, uuid, R.id.list_order_station)));
    }

    static void pull(ListView list) {
        // All three events share one down time, 10 ms apart, as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A drag from y 10 to 600 pulls the list down, the gesture that starts a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void o3MyOrdersTabsPagingRefreshPushAndCache() throws Exception {
        // Made before login with the stored session, so the customer already has seven orders when
        // the tab first loads.
        for (int i = 0; i < 7; i++) {
            newOrder("{orderStatus:2}");
        }
        login(CUSTOMER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main);
        // The first page holds six orders, so the seventh is left for the next page.
        assertEquals(6, uuids(list).size());
        look(main, "order_list");
        // paging: drawing the last row asks for the next six
        row(list, uuids(list).get(5));
        waitFor("second page", () -> uuids(list).size() > 6);
        // refresh: a new order comes first
        String fresh = newOrder("{orderStatus:2}");
        pull(list);
        // A refresh replaces the pages with a fresh first page of six, newest first.
        waitFor("refreshed", () -> uuids(list).size() == 6 && uuids(list).get(0).equals(fresh));
        // a push of an order moves it to the top
        String last = uuids(list).get(5);
        // The pushed extra is the order's full JSON, as the push receiver expects it.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                record("order", last).toString());
        main.sendBroadcast(push);
        waitFor("pushed order first", () -> uuids(list).get(0).equals(last));
        // the pending-payment tab
        ((RadioButton) main.findViewById(R.id.main_oder_pending_payment)).performClick();
        waitFor("pending payment", () -> uuids(list).size() > 0);
        for (String u : uuids(list)) {
            // Orders in the pending-payment tab are checked through the app's order table, every
            // one at orderStatus 2.
            assertEquals(2, app().allOrderTable.get(u).getOrderStatus());
        }
        // a row opens the order's detail
        list.performItemClick(row(list, fresh), list.getHeaderViewsCount() + uuids(list).indexOf(fresh), 0);
        started(main, OrderGoPay.class);
        assertEquals(fresh, ((OrderInformation) app().data).getUuid());
        // the server fails: the list comes from the local cache
        ((RadioButton) main.findViewById(R.id.main_order_all_order)).performClick();
        // Switching back to all orders and waiting until more than one page is cached locally.
        waitFor("pages cached", () -> CacheOrder.getOrderList(null, null).size() > 6);
        withoutNetwork(() -> {
            pull(list);
            waitToast("网络异常");
            // The cached list is longer than the six the server returns per page, so it can only
            // come from the cache.
            waitFor("list from cache", () -> uuids(list).size() > 6); // more than the server's page
            // The block must return a value, so null is returned.
            return null;
        });
    }

    @Test
    public void o4CraftsmanConfirmsStartsAndCompletes() throws Exception {
        // A paid order (orderStatus 1) at shiGongStatus 1, awaiting the craftsman.
        String uuid = newOrder("{orderStatus:1,shiGongStatus:1}");
        login(CRAFTSMAN, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main);
        // For a craftsman the second tab reads 待完工 instead of the customer's label.
        assertEquals("待完工", text(main, R.id.main_oder_pending_payment));
        assertEquals("请确认", rowText(list, uuid, R.id.list_order_comment));
        assertEquals("客户名:李明", rowText(list, uuid, R.id.list_order_worker_name));
        // shiGongStatus moves 1 to 2 to 3 to 5 across the three confirmed taps.
        rowAction(list, uuid, R.id.list_order_comment, "开始施工");
        assertEquals(2, dropdown(uuid).getInt("shiGongStatus"));
        rowAction(list, uuid, R.id.list_order_comment, "确认完工");
        assertEquals(3, dropdown(uuid).getInt("shiGongStatus"));
        // While work is under way the status shows the time left as days, hours and minutes.
        assertTrue(rowText(list, uuid, R.id.list_order_station).matches(".*\\d+天\\d+时\\d+分")); // time left
        rowAction(list, uuid, R.id.list_order_comment, "已完工");
        assertEquals(5, dropdown(uuid).getInt("shiGongStatus"));
        // The steps leave the order's craftsman unchanged.
        assertEquals("gj-01", record("order", uuid).getJSONObject("oneModel").getJSONObject("gongJiang").getString("uuid"));
        look(main, "order_list_craftsman");
    }

    @Test
    public void o4CustomerAcceptsRejectsAndCancels() throws Exception {
        // Two finished orders for accept and reject, plus an unpaid one for cancel.
        String ok = newOrder("{orderStatus:1,shiGongStatus:5}");
        String bad = newOrder("{orderStatus:1,shiGongStatus:5}");
        String unpaid = newOrder("{orderStatus:2}");
        login(CUSTOMER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main);
        assertEquals("合格", rowText(list, ok, R.id.list_order_comment));
        assertEquals("不合格", rowText(list, ok, R.id.list_order_cancel));
        // Accepting sets shiGongStatus 6 and yanShouStatus 2 and offers evaluation next.
        rowAction(list, ok, R.id.list_order_comment, "去评价");
        JSONObject d = dropdown(ok);
        assertEquals(6, d.getInt("shiGongStatus"));
        assertEquals(2, d.getInt("yanShouStatus"));
        // Rejecting opens the refund screen with that order in app.data, without a confirm dialog.
        row(list, bad).findViewById(R.id.list_order_cancel).performClick();
        started(main, OrderRefundActivity.class);
        assertEquals(bad, ((OrderInformation) app().data).getUuid());
        // Cancelling an unpaid order sets orderStatus 3.
        rowAction(list, unpaid, R.id.list_order_cancel, "已取消");
        assertEquals(3, dropdown(unpaid).getInt("orderStatus"));
    }

    // ------------------------------------------------------------------ O5, O6

    @Test
    public void o5EvaluateAsCustomerThenAsCraftsman() throws Exception {
        // Accepted, with neither side evaluated yet (both evaluation states 2).
        String uuid = newOrder("{orderStatus:1,shiGongStatus:6,yanShouStatus:2,userPingJiaStatus:2,gongJiangPingJiaStatus:2}");
        for (String phone : new String[] {CUSTOMER, CRAFTSMAN}) {
            // Also runs on the first pass, so each user starts from a fresh login.
            relogin(phone);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = orderTab(main);
            assertEquals("去评价", rowText(list, uuid, R.id.list_order_comment));
            row(list, uuid).findViewById(R.id.list_order_comment).performClick();
            ActivityController<OrderEvaluateActivity> ec = Robolectric.buildActivity(OrderEvaluateActivity.class,
                    started(main, OrderEvaluateActivity.class)).setup();
            // Recreating the screen checks the order survives it.
            ec.recreate();   // turned, say: the order comes back with the screen
            OrderEvaluateActivity eva = ec.get();
            eva.findViewById(R.id.oreder_activity_comment_button).performClick();
            confirmDialog();
            // Submitting with no text is refused after the confirm.
            waitToast("评价的内容不能为空，请输入");
            ((RatingBar) eva.findViewById(R.id.order_activity_ratingBar)).setRating(4);
            type(eva, R.id.order_activity_comment_editText, "评价" + phone);
            look(eva, "order_evaluate");
            eva.findViewById(R.id.oreder_activity_comment_button).performClick();
            confirmDialog();
            waitFor("evaluated", eva::isFinishing);
            assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
            // The review is found by order and by the sending user, so each pass reads its own
            // review.
            JSONObject review = post("api/postSearch", new JSONObject().put("modelType", "pingJia")
                    .put("oneModel", new JSONObject().put("order", uuid))
                    .put("oneUser", new JSONObject().put("sendUser", app().getSessionToken().getUserID())))
                    .getJSONArray("data").getJSONObject(0).getJSONObject("one");
            assertEquals(8, review.getInt("stars"));
            assertEquals("评价" + phone, review.getString("text"));
        }
        JSONObject d = dropdown(uuid);
        // After both passes both evaluation states are 1.
        assertEquals(1, d.getInt("userPingJiaStatus"));
        assertEquals(1, d.getInt("gongJiangPingJiaStatus"));
    }

    @Test
    public void o6RefundWithPicturesAndRectification() throws Exception {
        // An unpaid order that the after-sales tab must not list.
        String plain = newOrder("{orderStatus:2}");
        String rejected = newOrder("{orderStatus:1,shiGongStatus:5}");
        // Accepted and already evaluated by the customer, which offers after-sales.
        String evaluated = newOrder("{orderStatus:1,shiGongStatus:6,yanShouStatus:2,userPingJiaStatus:1}");
        login(CUSTOMER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = orderTab(main);
        row(list, rejected).findViewById(R.id.list_order_cancel).performClick();
        ActivityController<OrderRefundActivity> c = Robolectric.buildActivity(OrderRefundActivity.class,
                started(main, OrderRefundActivity.class)).setup();
        OrderRefundActivity refund = c.get();
        // Asks for money back, which shows the amount field.
        refund.findViewById(R.id.activity_refund_money).performClick();
        type(refund, R.id.activity_eit_refund_money, "400");
        type(refund, R.id.activity_problem_describle, "墙面开裂");
        refund.findViewById(R.id.oreder_activity_comment_button).performClick();
        // 400 is refused because it exceeds the 315.00 yuan order total.
        waitToast("退款金额不能超过订单金额315.00元");
        type(refund, R.id.activity_eit_refund_money, "100");
        // With a valid amount the empty description is the next check.
        type(refund, R.id.activity_problem_describle, "");
        refund.findViewById(R.id.oreder_activity_comment_button).performClick();
        waitToast("请描述您遇到的问题");
        type(refund, R.id.activity_problem_describle, "墙面开裂");
        // pictures: the picker hands back paths in Bimp.drr, the screen shows them on resume
        refund.findViewById(R.id.refund_add_picture).performClick();
        assertTrue(popup().isShowing());
        for (int i = 0; i < 4; i++) {
            File f = new File(refund.getFilesDir(), "crack" + i + ".png");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each picture gets its own colour so the files differ.
            b.eraseColor(0xFF3366CC + i * 0x20);
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Bimp.drr is a static list the screen reads its picture paths from.
            Bimp.drr.add(f.getPath());
        }
        popup().dismiss();
        // The screen loads the paths from Bimp.drr on resume.
        c.pause().resume();
        ViewGroup pictures = (ViewGroup) refund.findViewById(R.id.refund_add_picture);
        waitFor("three pictures", () -> pictures.getChildCount() == 4);
        look(refund, "order_refund");
        refund.findViewById(R.id.oreder_activity_comment_button).performClick();
        waitFor("sent", refund::isFinishing);
        JSONObject r = record("order", rejected);
        // A refund sets orderStatus 4, yanShouStatus 1 and shiGongStatus 6.
        assertEquals(4, r.getJSONObject("dropdown").getInt("orderStatus"));
        assertEquals(1, r.getJSONObject("dropdown").getInt("yanShouStatus"));
        assertEquals(6, r.getJSONObject("dropdown").getInt("shiGongStatus"));
        // 100 yuan refund stored as 10000 hundredths; the record holds three pictures.
        assertEquals(10000, r.getJSONObject("one").getInt("tuiKuanJinE"));
        assertEquals(3, r.getJSONObject("arrayModel").getJSONArray("tuPian").length());
        // after-sales of an evaluated order: a rectification
        assertEquals("申请售后", rowText(list, evaluated, R.id.list_order_comment));
        look(main, "order_tab_after_sales");
        row(list, evaluated).findViewById(R.id.list_order_comment).performClick();
        OrderRefundActivity after = Robolectric.buildActivity(OrderRefundActivity.class,
                started(main, OrderRefundActivity.class)).setup().get();
        type(after, R.id.activity_problem_describle, "插座松动");
        after.findViewById(R.id.oreder_activity_comment_button).performClick();
        waitFor("sent", after::isFinishing);
        // After-sales on an evaluated order sets orderStatus 7 and stores the description.
        assertEquals(7, dropdown(evaluated).getInt("orderStatus"));
        assertEquals("插座松动", record("order", evaluated).getJSONObject("one").getString("wenTiMiaoShu"));
        // the after-sales tab lists both, and not an order without after-sales
        ((RadioButton) main.findViewById(R.id.main_oder_customer_service_or_refund)).performClick();
        waitFor("after-sales tab", () -> uuids(list).contains(rejected) && uuids(list).contains(evaluated));
        // The after-sales tab lists both after-sales orders and not the plain unpaid one.
        assertFalse(uuids(list).contains(plain));
    }
}
