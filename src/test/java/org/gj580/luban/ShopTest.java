/*
 * Robolectric tests drive the app's shop tab, its product manual screen and its picture viewers
 * against the server at Config.SERVER_IP. Helpers log in, open MainActivity, switch to the shop
 * tab and follow the Intent its button starts into ProductManualActivity. Filters are worked
 * through the latest PopupWindow, and grid contents are checked by looking up each adapter item in
 * app().allProduct. One test publishes products through the server's postPublish API and deletes
 * them again in a finally block. Picture tests idle the main looper until downloads land, and
 * screenshots are written as PNG files under target/.
 */
package org.gj580.luban;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.ProductorBigPictureActivity;
import cn.gj580.luban.activity.shop.ProductManualActivity;
import cn.gj580.luban.bean.ProductInformation;
import cn.gj580.luban.ui.ProductorDialog;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1 and P2: the shop tab, the product manual with its filters and paging, the picture viewers. */
public class ShopTest extends AppTestBase {

    /**
     * Logs in with the given phone and password 123456, runs MainActivity through its whole
     * lifecycle with setup(), then clicks the radio button whose id is 101.
     */
    private static MainActivity shopTab(String phone) {
        login(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(101)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll
        return main;
    }

    /** Logs in as the craftsman and taps the shop tab's button; returns the manual it asks for. */
    private static ActivityController<ProductManualActivity> manual() throws Exception {
        MainActivity main = shopTab("13800000002");
        View btn = main.findViewById(R.id.btn);
        // The button's visibility is set after the login data arrives, so it is polled rather than
        // read once.
        waitFor("shop button", () -> btn.getVisibility() == View.VISIBLE);
        screenshot(main, "shop_tab");
        btn.performClick();
        // The click only records the Intent in the shadow; building the activity from that same
        // Intent hands the manual the extras the tab chose.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductManualActivity.class.getName(), started.getComponent().getClassName());
        // The controller is returned before any lifecycle step, so a test can stop after create()
        // and start the rest later.
        return Robolectric.buildActivity(ProductManualActivity.class, started);
    }

    private static ProductManualActivity openManual() throws Exception {
        return manual().setup().get();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.product_grigView);
    }

    /** What the grid's products are, each as the concatenation of the chosen keys (shop, category, brand). */
    private static Set<String> shown(GridView grid, boolean shop, boolean pinLei, boolean pinPai) {
        // A set, so products sharing the chosen keys collapse: six products all from shop sj-2
        // give {"sj-2"}, and with the category key too, {"sj-2pl-4"}.
        Set<String> out = new HashSet<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a String key into allProduct.
            ProductInformation p = app().allProduct.get((String) grid.getAdapter().getItem(i));
            out.add((shop ? p.getShangNo() : "") + (pinLei ? p.getPinLerUuid() : "") + (pinPai ? p.getPinPaiUuid() : ""));
        }
        return out;
    }

    /** Taps a filter's title and returns the rows of the popup it opens (left open). */
    private static ListView popupRows(Activity a, int filter) {
        a.findViewById(filter).performClick();
        // Assumes the click opened its popup synchronously, so the latest popup window is that
        // filter's.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.popup_child_list);
    }

    /** How many rows a filter's popup offers; the popup is closed again. */
    private static int offered(Activity a, int filter) {
        ListView rows = popupRows(a, filter);
        // The count is read after dismissing; the ListView and its adapter stay reachable.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return rows.getAdapter().getCount();
    }

    /** Taps a filter's title, then the popup's row named name. */
    private static void pick(Activity a, int filter, String name) {
        ListView rows = popupRows(a, filter);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by their adapter item, so the items are the shown names.
            if (name.equals(rows.getAdapter().getItem(i))) {
                // No row view is passed; position and id are both the row index.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when the name is missing, rather than leaving the filter unchanged.
        throw new AssertionError(name + " is not offered");
    }

    private static Set<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    @Test
    public void craftsmanPagesAndFiltersTheProductManual() throws Exception {
        ProductManualActivity manual = openManual();
        GridView grid = grid(manual);
        waitFor("first page", () -> grid.getAdapter().getCount() == 8);
        // the filter lists are asked for one after another from the first page; until the brands
        // have come, a page would ask for them again and a late list would reset a picked filter
        waitFor("brands", () -> offered(manual, R.id.product_employment_sort) == 5);
        // Selecting the last cell of the eight-item first page scrolls to the end, which asks for
        // the next page; 8 + 4 gives 12.
        grid.setSelection(7);
        waitFor("second page", () -> grid.getAdapter().getCount() == 12);
        // Twelve distinct keys show the second page did not repeat the first.
        assertEquals(12, new HashSet<Object>(itemsOf(grid)).size());

        // A shop filter replaces the grid with that shop's first page: six products.
        pick(manual, R.id.product_employment_type, "长安五金城");
        waitFor("the shop's products", () -> grid.getAdapter().getCount() == 6);
        assertEquals(set("sj-2"), shown(grid, true, false, false));
        pick(manual, R.id.product_employment_leave, "管材");
        waitFor("its pipes", () -> grid.getAdapter().getCount() == 3);
        assertEquals(set("sj-2pl-4"), shown(grid, true, true, false));
        // Clearing the shop keeps the category pl-4, so the three pipes remain, now from every
        // shop.
        pick(manual, R.id.product_employment_type, "全部");
        waitFor("pipes of all shops", () -> grid.getAdapter().getCount() == 3);
        assertEquals(set("pl-4"), shown(grid, false, true, false));
        pick(manual, R.id.product_employment_leave, "全部");
        // With both filters cleared the grid goes back to one page of eight, not the twelve seen
        // before.
        waitFor("all products", () -> grid.getAdapter().getCount() == 8);
        pick(manual, R.id.product_employment_sort, "恒美");
        waitFor("the brand's products", () -> grid.getAdapter().getCount() == 3);
        assertEquals(set("pp-1"), shown(grid, false, false, true));
        // The first cell's picture is waited for so it appears in the screenshot.
        waitForPicture((ImageView) grid.getChildAt(0).findViewById(R.id.product_img));
        screenshot(manual, "shop_manual_filtered");
    }

    /** On a tall screen the second page is asked for at once; filters tapped before their lists came still fill. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void filterListsFillEvenWhenTappedOrPagedBeforeTheyArrive() throws Exception {
        ActivityController<ProductManualActivity> c = manual();
        // Only onCreate has run, so the filter lists have not been requested yet.
        ProductManualActivity manual = c.create().get();
        assertEquals(1, offered(manual, R.id.product_employment_sort)); // only 全部 yet
        // The remaining steps run here; the tall screen leaves room to show more than the first
        // page, so both pages come without scrolling.
        c.start().postCreate(null).resume().visible();
        GridView grid = grid(manual);
        waitFor("both pages", () -> grid.getAdapter().getCount() == 12);
        assertEquals(12, new HashSet<Object>(itemsOf(grid)).size());
        int[] sizes = {3, 5, 5}; // 全部 + 2 shops, + 4 categories, + 4 brands
        int[] filters = {R.id.product_employment_type, R.id.product_employment_leave, R.id.product_employment_sort};
        for (int i = 0; i < 3; i++) {
            // Copies f and n per pass so the lambda captures effectively final values.
            int f = filters[i], n = sizes[i];
            waitFor("list " + i, () -> offered(manual, f) == n);
        }
        // a category without a name and a brand without an id are left out
        manual.pinLei(new JSONArray("[{uuid:'pl-x'}]"));
        manual.pinPai(new JSONArray("[{one:{name:'无编号'}}]"));
        for (int f : new int[]{R.id.product_employment_leave, R.id.product_employment_sort}) {
            assertEquals(5, offered(manual, f));
        }
    }

    private static List<Object> itemsOf(GridView grid) {
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(grid.getAdapter().getItem(i));
        }
        return out;
    }

    /** The next page of a filtered grid is asked for with the same filter; a product without pictures is skipped. */
    @Test
    public void pagingAfterAFilterKeepsItAndProductsWithoutPicturesAreSkipped() throws Exception {
        ProductManualActivity manual = openManual();
        // Publishing and deleting need the logged-in session id in each body.
        String session = app().getSessionToken().getSessionID();
        JSONArray added = new JSONArray();
        try {
            for (int i = 0; i < 7; i++) { // the shop 东城建材旗舰店 gets 13 products
                // org.json accepts the unquoted keys and values in these literals.
                JSONObject p = new JSONObject("{modelType:chanPin,one:{jiner:100,jianJie:extra},arrayModel:{image:[img-cp-01]},"
                        + "oneModel:{shangJia:sj-1,pinPai:pp-1,pinLei:pl-1},dropdown:{shopStatus:2}}").put("sessionID", session);
                // Each new uuid is kept so the finally block can delete exactly what was added.
                added.put(post("postPublish", p).getJSONObject("data").getString("uuid"));
            }
            GridView grid = grid(manual);
            waitFor("first page", () -> grid.getAdapter().getCount() == 8);
            pick(manual, R.id.product_employment_type, "东城建材旗舰店");
            // Thirteen products still fill only the first page of eight after filtering.
            waitFor("the shop's first page", () -> grid.getAdapter().getCount() == 8);
            grid.setSelection(7);
            // Paging under the filter brings the other five, and every one is from sj-1, so the
            // filter was sent again.
            waitFor("the shop's second page", () -> grid.getAdapter().getCount() == 13);
            assertEquals(set("sj-1"), shown(grid, true, false, false));

            // a product without pictures is left out, the others of its shop still show
            JSONObject bare = new JSONObject("{modelType:chanPin,one:{jiner:100},oneModel:{shangJia:sj-2},dropdown:{shopStatus:2}}");
            added.put(post("postPublish", bare.put("sessionID", session)).getJSONObject("data").getString("uuid"));
            pick(manual, R.id.product_employment_type, "长安五金城");
            // Still six: the new picture-less product of sj-2 is not shown.
            waitFor("the other shop's products", () -> grid.getAdapter().getCount() == 6);
            assertEquals(set("sj-2"), shown(grid, true, false, false));
        } finally {
            // Runs even when an assertion fails, so the server is not left with the added
            // products.
            post("postDelete", new JSONObject().put("modelType", "chanPin").put("sessionID", session).put("uuids", added));
        }
    }

    private static JSONObject post(String api, JSONObject body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST with the body below.
        HttpURLConnection c = (HttpURLConnection) new URL(org.gj580.luban.Config.SERVER_IP + "api/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws on an HTTP error status, so a failed call fails the test.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token; an empty body makes next()
            // throw.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void shopTabButtonIsForCraftsmenAndTheLogoStopsAndResumesPush() {
        // This account is not a craftsman, so the shop button and its text stay hidden.
        MainActivity main = shopTab("13800000001");
        View btn = main.findViewById(R.id.btn);
        assertEquals(View.GONE, btn.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.shop_text).getVisibility());
        btn.performClick();
        assertEquals("您还不是工匠，不能查看产品手册！", ShadowToast.getTextOfLatestToast());
        // The refused tap starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        View logo = main.findViewById(R.id.shop_ImageTxt);
        JPushInterface.stopPush(main);   // as an earlier run of the app left it
        // Each tap flips push from its current state: stopped becomes running, then stopped, then
        // running.
        logo.performClick();
        assertFalse("the tap follows the real state", JPushInterface.isPushStopped(main));
        logo.performClick();
        assertTrue(JPushInterface.isPushStopped(main));
        logo.performClick();
        assertFalse(JPushInterface.isPushStopped(main));
    }

    /** Drags a view's content from right to left, as a finger swipe to the next picture. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts at 90% of the width, halfway down.
        float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 7% further left, reach 20% of the width after 100 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * v.getWidth() * 0.07f, y, 0));
        }
        // Lifts at 110 ms at the same 20% point, a 70%-wide drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() * 0.7f, y, 0));
        // the gallery's fling reposts itself without delay, so the clock is moved on between tasks
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 500 tasks, 2.5 s of simulated time, so a fling that keeps reposting cannot loop
        // forever.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        // A further second lets the settle animation and page change finish.
        looper.idleFor(Duration.ofSeconds(1));
    }

    /** Waits for a downloaded picture; Volley's image loader hands answers over 100 ms late. */
    private static void waitForPicture(ImageView v) {
        waitFor("a picture", () -> {
            // Each poll moves the looper 100 ms on, enough for the delayed delivery to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Done only once a BitmapDrawable with a real bitmap is set, not a placeholder.
            return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
        });
    }

    private static void screenshot(Dialog d, String name) throws Exception {
        View root = d.getWindow().getDecorView();
        // The dialog must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        // target/ must exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void picturesShowFullScreenSwipeAndCloseOnATap() throws Exception {
        // a product's picture
        ProductManualActivity manual = openManual();
        GridView grid = grid(manual);
        waitFor("products", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.product_img).performClick();
        ProductorDialog product = (ProductorDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) product.findViewById(R.id.gallery_view);
        // A product opens the dialog with one page.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        waitForPicture(page);
        page.performClick();
        // Two clicks in quick succession must not close the dialog.
        page.performClick(); // a double tap keeps it open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(product.isShowing());
        page.performClick();
        // One more click followed by 300 ms closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(product.isShowing());

        // a craftsman's project photos, opened as the craftsman's detail screen does
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            // Three server picture URLs, img-jy-1.jpg to img-jy-3.jpg.
            urls[i] = org.gj580.luban.Config.SERVER_IP + "api/img/img-jy-" + (i + 1) + ".jpg";
        }
        ProductorDialog photos = new ProductorDialog(manual, urls);
        // The start page is set before show(), as the detail screen opens it.
        photos.setCurrentPager(0);
        photos.show();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager photoPager = (ViewPager) photos.findViewById(R.id.gallery_view);
        RadioGroup dots = (RadioGroup) photos.findViewById(R.id.productor_ring);
        // One dot per photo.
        assertEquals(3, dots.getChildCount());
        swipeLeft(photoPager);
        // The swipe moved the pager from the first photo to the second.
        assertEquals(1, photoPager.getCurrentItem());
        assertEquals(101, dots.getCheckedRadioButtonId());
        ImageView second = (ImageView) photoPager.findViewById(1001);
        waitForPicture(second);
        screenshot(photos, "shop_photo_dialog");
        second.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(photos.isShowing());

        // an application's photos, full screen
        Intent intent = new Intent(manual, ProductorBigPictureActivity.class)
                .putExtra("imag", new String[]{urls[0], org.gj580.luban.Config.SERVER_IP + "api/img/img-gj-01.jpg"});
        ProductorBigPictureActivity big = Robolectric.buildActivity(ProductorBigPictureActivity.class, intent).setup().get();
        Gallery gallery = (Gallery) big.findViewById(R.id.gallery_view);
        assertEquals(2, gallery.getAdapter().getCount());
        swipeLeft(gallery);
        assertEquals(1, gallery.getSelectedItemPosition());
        waitForPicture((ImageView) gallery.getSelectedView());
        screenshot(big, "shop_big_picture");
        // Clicking the selected picture, at position 1, finishes the activity after 400 ms.
        gallery.performItemClick(gallery.getSelectedView(), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(big.isFinishing());
    }
}
