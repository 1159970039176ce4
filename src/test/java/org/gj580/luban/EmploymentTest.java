/*
 * Robolectric tests that walk the hiring screens end to end: choosing a trade and work type,
 * paging and filtering the craftsman list, opening a craftsman's detail, collecting craftsmen
 * logged in or out, finding them on the map, and picking an address. Each screen is launched by
 * launch() or next(), which keep every ActivityController in a map keyed by its activity, so
 * close() and the tests can later drive pause, stop and destroy by hand. A screen is reached by
 * replaying the intent its predecessor started, so a test must call next() right after the click
 * that starts it. Asynchronous results are awaited with waitFor, and layout() idles the main
 * looper. post() talks to the backend over HTTP both to seed craftsmen and to read back what the
 * server holds.
 */
package org.gj580.luban;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import backend.StandInServer;
import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.employment.CraftsDetailActivity;
import cn.gj580.luban.activity.employment.CraftsMapActivity;
import cn.gj580.luban.activity.employment.EmployListActivity;
import cn.gj580.luban.activity.employment.EmploymentActivity;
import cn.gj580.luban.activity.employment.LocationActivity;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.db.CacheCollect;
import cn.gj580.luban.ui.adapter.CraftmanAdapter;
import cn.gj580.luban.ui.PopupwindowService404;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hire a craftsman (jobs E1–E6) through the real screens against the stand-in backend. */
public class EmploymentTest extends AppTestBase {

    // ---------------------------------------------------------------- E1

    @Test
    public void e1_tradeShowsWorkTypesFromServerOnFirstUseThenFromCache() throws Exception {
        // First use: the screen opens before the start's work-type request and location fix answer.
        EmploymentActivity first = launch(EmploymentActivity.class, new Intent());
        // On first use the grid is empty when the screen opens, so the count is polled until all
        // eight types have arrived from the server.
        GridView grid = first.findViewById(R.id.employ_activity_grid);
        waitFor("work types", () -> grid.getAdapter().getCount() == 8);
        assertEquals("电工", typeName(grid, 0));
        // shown() only counts a dialog of that class that is still showing, so a popup opened and
        // closed again would pass.
        assertFalse("service 404 shown", shown(PopupwindowService404.class));
        // Only the prefix is checked because the address is written asynchronously once the
        // location fix answers, and the text may carry more after the district.
        waitFor("address", () -> text(first, R.id.employ_activity_adress_text).startsWith("北京市 东城区"));
        // Finishing the first screen leaves the next EmploymentActivity, started from the main
        // tab, as the only one on screen.
        first.finish();

        // Then from tab 0: the trade's grid comes from the local cache at once.
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.architectural_work_btn).performClick();
        // next() builds the screen from the intent the button click started, so it must follow the
        // click immediately.
        EmploymentActivity emp = next(main, EmploymentActivity.class);
        GridView types = emp.findViewById(R.id.employ_activity_grid);
        assertTrue(((RadioButton) emp.findViewById(R.id.employment_architectural)).isChecked());
        // No wait here: the first visit filled the local cache, so the grid must hold eight types
        // as soon as the screen is set up.
        assertEquals(8, types.getAdapter().getCount());
        assertEquals("钢筋工", typeName(types, 0));
        shot(emp, "employment");
        // Switching trade refills the same GridView, so the types reference reads the new trade's
        // first type.
        emp.findViewById(R.id.employment_road_bridege).performClick();
        assertEquals("压机工", typeName(types, 0));
        // Back to the first trade so that cell 1 below belongs to it.
        emp.findViewById(R.id.employment_architectural).performClick();

        // cell() builds the cell afresh with a null convertView, so this click only starts
        // anything if the adapter attaches the listener to the image inside getView.
        cell(types, 1).findViewById(R.id.type_img).performClick();
        // getNextStartedActivity removes the intent it returns, so the list screen is inspected
        // here rather than launched.
        Intent list = shadowOf(emp).getNextStartedActivity();
        assertEquals(EmployListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("employType", -1));
        // childType is the position of the clicked cell, 1 here, and the type name travels with
        // it.
        assertEquals(1, list.getIntExtra("childType", -1));
        assertEquals("焊工", list.getStringExtra("type"));
        // The trade screen finishes itself after starting the list.
        assertTrue(emp.isFinishing());
    }

    // ---------------------------------------------------------------- E2

    @Test
    public void e2_craftsmanListPagesRefreshesAndFilters() throws Exception {
        // 12 craftsmen of 厨卫安装工 (8th type of trade 1), so that the list has two pages
        String session = session("13800000010");
        // Twelve craftsmen of one type give two pages: position 0 of the list is not a craftsman
        // (every loop here starts at 1), so the first page shows 10 + 1 = 11 rows and the second
        // brings it to 12 + 1 = 13.
        for (int i = 1; i <= 12; i++) {
            publishCraftsman(session, "厨卫师傅" + i);
        }
        // openTrade only waits for a non-empty grid; the exact count of eight is awaited again
        // before a cell is picked.
        EmploymentActivity emp = openTrade(R.id.decoration_company_btn);
        GridView types = emp.findViewById(R.id.employ_activity_grid);
        waitFor("work types", () -> types.getAdapter().getCount() == 8);
        cell(types, 7).findViewById(R.id.type_img).performClick();
        EmployListActivity list = next(emp, EmployListActivity.class);
        ListView rows = list.findViewById(R.id.craftsman_list);
        assertEquals("厨卫安装工", text(list, R.id.employ_title));
        waitFor("first page", () -> rows.getCount() == 11);
        assertTrue(man(rows, 1).getContact().startsWith("厨卫师傅"));
        // layout() runs the pending frame, which is when the row's image view would ask for a
        // photo, so the default picture is checked after it.
        layout(list);   // no photo: the default picture stays after layout, on the row and the detail
        assertTrue(showsPicture(rows.getChildAt(1).findViewById(R.id.craftman_icon)));
        // Position 1 is the first craftsman, past row 0.
        rows.performItemClick(null, 1, 1);
        CraftsDetailActivity detail = next(list, CraftsDetailActivity.class);
        layout(detail);
        assertTrue(showsPicture(detail.findViewById(R.id.craftman_icon)));
        // close() takes the detail through destroy before the list is used again.
        close(detail);
        // a row still fetching a photo, reused for a craftsman without one, keeps the default picture
        CraftmanAdapter adapter = new CraftmanAdapter(list);
        // The full record of gj-01 is fetched from the server because that craftsman has a photo
        // (its image URL is checked in E3).
        JSONObject withPhoto = post("api/postSearch", new JSONObject().put("modelType", "gongJiang").put("uuid", "gj-01")
                .put("resultMode", "full")).getJSONArray("data").getJSONObject(0);
        // Row 0 has a photo and row 1 has none, so rebinding row 0's view to row 1 reproduces a
        // reused row.
        adapter.setData(Arrays.asList(Craftsman.parseJSONObject(withPhoto), man(rows, 1)));
        View reused = adapter.getView(0, null, rows);
        // The view is measured at 480 px wide and laid out so that its image view asks for the
        // photo of row 0.
        reused.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        reused.layout(0, 0, 480, reused.getMeasuredHeight());   // laid out: the photo is asked for
        // Rebinding happens while that photo request is still pending.
        adapter.getView(1, reused, rows);
        ImageView header = reused.findViewById(R.id.craftman_icon);
        // The drawable is kept by reference; after a second of settling, any late photo for the
        // earlier craftsman would have replaced it and the identity check would fail.
        Object shown = header.getDrawable();
        settle(1000);
        assertTrue("the other craftsman's photo does not arrive", shown == header.getDrawable());

        // Selecting the last row and laying out scrolls to the end, which is what triggers the
        // load of page two.
        rows.setSelection(rows.getCount() - 1);
        layout(list);
        waitFor("second page", () -> rows.getCount() == 13);

        // A thirteenth craftsman is published after both pages loaded, so only a refresh can bring
        // it to the top.
        publishCraftsman(session, "厨卫师傅13");
        rows.setSelection(0);
        layout(list);
        // The pull starts with the list scrolled back to row 0 and laid out.
        pull(rows);
        waitFor("refreshed", () -> "厨卫师傅13".equals(man(rows, 1).getContact()));

        // type: trade 1, all types
        list.findViewById(R.id.employment_type).performClick();
        // Row 0 of the child list is "all types" of the trade, which makes the title show the
        // trade's name.
        choose(0);
        waitFor("all types of trade 1", () -> rows.getCount() > 1 && "装饰装修".equals(text(list, R.id.employ_title)));
        for (int i = 1; i < rows.getCount(); i++) {
            // Every listed craftsman must belong to trade 1 once the type filter is widened.
            assertEquals(1, man(rows, i).getHangYe());
        }
        // sort 价格最高
        list.findViewById(R.id.employment_sort).performClick();
        // Row 4 of the sort popup is the highest-price order, whose label the sort button then
        // shows.
        choose(4);
        assertTrue(text(list, R.id.employment_sort).startsWith("价格最高"));
        // Passes only when prices never rise from one row to the next, and only with more than two
        // rows, so at least two craftsmen have been compared.
        waitFor("by price", () -> {
            for (int i = 2; i < rows.getCount(); i++) {
                if (man(rows, i - 1).getPricePerDay() < man(rows, i).getPricePerDay()) return false;
            }
            return rows.getCount() > 2;
        });
        // level 高级, still within trade 1
        list.findViewById(R.id.employment_leave).performClick();
        // Row 4 of the level popup is expected to filter to level 4.
        choose(4);
        // Only the first and last rows are checked for level 4 while waiting, since the list may
        // still hold the previous results.
        waitFor("level 4", () -> text(list, R.id.employment_leave).startsWith("高级") && rows.getCount() > 1
                && man(rows, 1).getJiBie() == 4 && man(rows, rows.getCount() - 1).getJiBie() == 4);
        // The level filter must not drop the trade filter chosen before it.
        for (int i = 1; i < rows.getCount(); i++) {
            assertEquals(1, man(rows, i).getHangYe());
        }
        shot(list, "employment_list");
    }

    // ---------------------------------------------------------------- E3

    @Test
    public void e3_detailShowsInfoProjectsReviewsAndStandards() throws Exception {
        // Type 0 of the trade holds craftsman gj-01, whose detail the rest of this test reads.
        CraftsDetailActivity detail = openDetail(0, "电工", "王建国");
        assertEquals("工匠", text(detail, R.id.crafts_title));
        // The price is shown with two decimals and a per-day unit.
        assertEquals("用工价格：300.00元/天", text(detail, R.id.craftman_price));
        assertEquals(StandInServer.ensureStarted() + "api/img/img-gj-01.jpg",
                ((NetworkImageView) detail.findViewById(R.id.craftman_icon)).getImageURL());
        ViewGroup content = detail.findViewById(R.id.detail_content_layout);
        // The craftsman's work types appear joined with an enumeration comma.
        assertTrue(texts(content).contains("电工、水管工"));

        // The third tab loads reviews asynchronously; the all-reviews label starts at zero and
        // changes when counts arrive.
        detail.findViewById(R.id.detail_btn_3).performClick();
        waitFor("review counts", () -> !text(content, R.id.evaluateAll_RBtn).equals("全部（0）"));
        // count() reads the number between full-width brackets, so "全部（12）" gives 12.
        int all = count(content, R.id.evaluateAll_RBtn), good = count(content, R.id.evaluateGood_RBtn);
        // The all-reviews total must equal good plus middle plus negative.
        assertEquals(all, good + count(content, R.id.evaluateMiddle_RBtn) + count(content, R.id.evaluateNegative_RBtn));
        assertTrue(all >= 3 && good >= 1);
        ListView reviews = content.findViewById(R.id.evaluateManagement_lv);
        // The list shows at most ten reviews, so with 12 reviews it waits for 10 rows and with 3
        // for 3.
        waitFor("reviews", () -> reviews.getCount() == Math.min(all, 10));
        ((View) content.getParent().getParent()).scrollTo(0, detail.findViewById(R.id.detail_group).getTop());
        // The scroll container two levels above the content is moved to the tab group before the
        // screenshot.
        shot(detail, "crafts_detail");
        content.findViewById(R.id.evaluateGood_RBtn).performClick();
        // Choosing the good tab reloads the list with the good reviews only, again capped at ten.
        waitFor("good reviews", () -> reviews.getCount() == Math.min(good, 10));

        // Logged out, the standards tab shows only a notice that login is needed.
        detail.findViewById(R.id.detail_btn_4).performClick();
        assertTrue(texts(content).contains("未登录不能查看工匠服务标准"));
    }

    /**
     * Opens the projects tab of gj-01 and checks that its pictures sit in an AbsoluteLayout
     * holding two image views whose URLs point at the backend's image path.
     */
    @Test
    public void e3_projectExperienceWithPictures() throws Exception {
        // the pictures' full-screen dialog (P2) is made with the project view and needs activity_grally
        CraftsDetailActivity detail = openDetail(0, "电工", "王建国");
        ViewGroup content = detail.findViewById(R.id.detail_content_layout);
        // The second tab loads the craftsman's projects asynchronously, so its address text is
        // awaited.
        detail.findViewById(R.id.detail_btn_2).performClick();
        waitFor("projects", () -> texts(content).contains("北京市东城区和平里"));
        // find() returns the first AbsoluteLayout in depth-first order, which holds the project
        // pictures.
        AbsoluteLayout images = (AbsoluteLayout) find(content, AbsoluteLayout.class);
        assertEquals(2, images.getChildCount());
        assertEquals(StandInServer.ensureStarted() + "api/img/img-jy-1.jpg", ((NetworkImageView) images.getChildAt(0)).getImageURL());
        shot(detail, "crafts_projects");
    }

    /**
     * Logs in with the account that owns gj-01, as the assertions below show, so the standards tab
     * shows that craftsman's own text and collecting is refused.
     */
    @Test
    public void e3_craftsmanLoggedInSeesOwnStandardsAndCannotCollectSelf() {
        // loginAndSync waits for the collection sync broadcast so that no sync is still running
        // when the detail opens.
        loginAndSync("13800000002");
        CraftsDetailActivity detail = openDetail(0, "电工", "王建国");
        ViewGroup content = detail.findViewById(R.id.detail_content_layout);
        detail.findViewById(R.id.detail_btn_4).performClick();
        // the craftsman's own standards: 流程 / 质量 / 服务
        assertTrue(texts(content).contains("1、勘察、报价、施工、验收。"));
        assertTrue(texts(content).contains("1、按约定时间上门，完工后清理现场。"));
        // Collecting oneself shows a toast and leaves the heart unchecked.
        detail.findViewById(R.id.crafts_collect_layout).performClick();
        assertEquals("工匠不能收藏自己哦", ShadowToast.getTextOfLatestToast());
        assertFalse(collectedHeart(detail));
    }

    // ---------------------------------------------------------------- E4

    @Test
    public void e4_collectedWhileLoggedOutIsUploadedOnLogin() throws Exception {
        // Type 2 of the trade lists gj-02, the craftsman collected while logged out.
        CraftsDetailActivity detail = openDetail(2, "泥瓦工", "李国强");
        // Logged out, the collect icon text switches to the collected glyph at once.
        detail.findViewById(R.id.crafts_collect_layout).performClick();
        assertEquals(app().getString(R.string.icon_collect), text(detail, R.id.crafts_collect_icon));
        // Collect changes are carried out when the detail stops, so it is closed before being
        // reopened.
        close(detail);
        detail = openDetail(2, "泥瓦工", "李国强");
        // Reopened, the heart comes from the local store.
        assertTrue(collectedHeart(detail));
        // un-collect and collect again, still logged out
        detail.findViewById(R.id.crafts_collect_layout).performClick();
        close(detail);
        detail = openDetail(2, "泥瓦工", "李国强");
        assertFalse(collectedHeart(detail));
        // Collect, un-collect, collect: the final state is collected, so exactly that is expected
        // on the server.
        detail.findViewById(R.id.crafts_collect_layout).performClick();
        close(detail);

        // Logging in uploads the locally stored collections, which the sync broadcast reports as
        // done.
        loginAndSync("13800000010");
        // u-s01 is the owner id the check expects for that account; the quotes make "gj-02" match
        // as a whole value.
        assertTrue(collected("u-s01").contains("\"gj-02\""));
    }

    @Test
    public void e4_collectLoggedInThenMyCollectionUncollectAndBatchDelete() throws Exception {
        loginAndSync("13800000001");
        // Each entry gives the type position, the type name and the craftsman's contact.
        for (String[] man : new String[][] {{"3", "木工", "张伟"}, {"4", "油漆工", "刘洋"}}) {
            CraftsDetailActivity detail = openDetail(Integer.parseInt(man[0]), man[1], man[2]);
            detail.findViewById(R.id.crafts_collect_layout).performClick();
            // The detail is sent to the background and brought back before closing, so it stops
            // twice; the record counts below check that this adds no duplicate.
            controllers.get(detail).pause().stop().restart().start().resume();   // home key and back
            close(detail);
        }
        // Both the server and the local store must reach two collected craftsmen.
        waitFor("collected", () -> collected("u-c01").contains("gj-04") && local() == 2);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of matches, even at the end of the text: one match gives two pieces.
        assertEquals("one record each", 1, collected("u-c01").split("\"gongJiang\":\"gj-03\"", -1).length - 1);
        assertEquals(1, collected("u-c01").split("\"gongJiang\":\"gj-04\"", -1).length - 1);

        MainActivity main = launch(MainActivity.class, new Intent());
        ((RadioButton) main.findViewById(103)).performClick();
        // The collection entry of the user tab opens the craftsman list in collection mode.
        main.findViewById(R.id.userSpace_collect_RLayout).performClick();
        EmployListActivity mine = next(main, EmployListActivity.class);
        ListView rows = mine.findViewById(R.id.craftsman_list);
        assertEquals("我的收藏", text(mine, R.id.employ_title));
        // Three rows are row 0 plus the two collected craftsmen.
        assertEquals(3, rows.getCount());
        mine.findViewById(R.id.employment_type).performClick();
        choose(1);   // 电工, the first type of trade 1: neither is one
        assertEquals("电工", text(mine, R.id.employ_title));
        // Filtering to a type neither craftsman has leaves only row 0.
        assertEquals(1, rows.getCount());
        mine.findViewById(R.id.employment_type).performClick();
        choose(0);
        assertEquals(3, rows.getCount());

        // open one and un-collect it
        int at = "刘洋".equals(man(rows, 1).getContact()) ? 1 : 2;
        // The gender is read from a row built from the local store, so it shows that the store
        // keeps it.
        assertEquals("her gender kept in the local store", "女", man(rows, at).getGendarStr());
        rows.performItemClick(null, at, at);
        CraftsDetailActivity detail = next(mine, CraftsDetailActivity.class);
        assertTrue(collectedHeart(detail));
        // The list is paused and stopped while the detail covers it, as on a device, and restarted
        // afterwards so it reloads.
        controllers.get(mine).pause().stop();
        detail.findViewById(R.id.crafts_collect_layout).performClick();
        close(detail);
        // Un-collecting must remove gj-04 from the server and leave one local record.
        waitFor("un-collected", () -> !collected("u-c01").contains("gj-04") && local() == 1);
        controllers.get(mine).restart().resume();
        // Back on the list, row 0 plus the one remaining craftsman.
        assertEquals(2, rows.getCount());

        // edit, select all, delete
        mine.findViewById(R.id.employ_activity_near_layout).performClick();
        assertEquals("取消", text(mine, R.id.employ_activity_right_text));
        // Select-all marks every row, so the first craftsman is selected.
        mine.findViewById(R.id.collectAll_txt).performClick();
        assertTrue(man(rows, 1).isSelect);
        shot(mine, "my_collection");
        // Deleting asks for confirmation; the positive button of the latest alert confirms it.
        mine.findViewById(R.id.collectDelete_txt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0 is all that remains, and the server no longer holds gj-03.
        waitFor("deleted", () -> rows.getCount() == 1 && !collected("u-c01").contains("gj-03"));
        assertEquals(0, local());
    }

    /** The logged-in user's collections in the app's local store (trade 1, all levels). */
    private static int local() {
        // Counts the ids the local store returns, so tests can compare it before and after
        // server-side changes settle.
        return CacheCollect.getShouCanId(null, 1, 0, 0).size();
    }

    // ---------------------------------------------------------------- E5

    @Test
    public void e5_nearbyCraftsmenOnTheMapOpenCardThenDetail() throws Exception {
        EmploymentActivity emp = openTrade(R.id.decoration_company_btn);
        // The near button of the trade screen opens the map of nearby craftsmen.
        emp.findViewById(R.id.employ_activity_near_layout).performClick();
        CraftsMapActivity map = next(emp, CraftsMapActivity.class);
        MapView view = map.findViewById(R.id.bmapView);
        View card = map.findViewById(R.id.craftman_detail);
        // The map's search shows a dialog owned by the map screen; it is done when no such dialog
        // is still showing.
        waitFor("map search", () -> !isShowingProgress(map));
        // gj-01 王建国 stands at 39.9163, 116.4071
        waitFor("card", () -> {
            // The tap is repeated on every poll because the marker may not be placed yet and the
            // map bounds may still change.
            tap(view, 39.9163, 116.4071);
            return card.getVisibility() == View.VISIBLE;
        });
        assertEquals("王建国", text(map, R.id.craftman_name));
        // On the card this view shows the craftsman's work types.
        assertEquals("电工、水管工", text(map, R.id.craftman_number));
        shot(map, "crafts_map");
        // Clicking the card opens the detail of the craftsman it shows.
        card.performClick();
        CraftsDetailActivity detail = next(map, CraftsDetailActivity.class);
        assertEquals("王建国", text(detail, R.id.craftman_name));

        // another trade: 建筑工程, all types; 孙涛 (gj-07) at 39.906, 116.401
        map.findViewById(R.id.all_employment).performClick();
        // The trade popup is the latest popup window of the app; menu row 1 and child row 0 choose
        // the second trade, all types.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popup_menu_list)).performItemClick(null, 1, 1);
        ((ListView) popup.getContentView().findViewById(R.id.popup_child_list)).performItemClick(null, 0, 0);
        // The title changes to the chosen trade at once, before its markers are searched.
        assertEquals("附近建筑工程", text(map, R.id.activity_map_title));
        // The marker of gj-07 only exists after the new trade's search, so the tap is retried
        // until the card shows that craftsman.
        waitFor("trade 2 marker", () -> {
            tap(view, 39.906, 116.401);
            return "孙涛".equals(text(map, R.id.craftman_name));
        });
    }

    /** Before the first fix: a search has no city and waits; the map sets itself up once located. */
    @Test
    public void e5_e6_beforeTheFirstFixSearchWaitsAndTheMapLoadsOnceLocated() throws Exception {
        // The address screen is used with no location set, so its search has no city and must
        // wait.
        EmploymentActivity emp = openTrade(R.id.decoration_company_btn);
        emp.findViewById(R.id.employ_activity_adress_layout).performClick();
        LocationActivity loc = next(emp, LocationActivity.class);
        // Clearing the location makes the app act as if no fix has arrived yet.
        app().setLocation(null);
        ((EditText) loc.findViewById(R.id.location_edit)).setText("王府井");
        close(loc);
        // With the coarse location permission granted, the map can ask for a fix itself.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        emp.findViewById(R.id.employ_activity_near_layout).performClick();
        CraftsMapActivity map = next(emp, CraftsMapActivity.class);
        MapView view = map.findViewById(R.id.bmapView);
        View card = map.findViewById(R.id.craftman_detail);
        // Once the fix arrives, the map sets itself up and loads its markers.
        waitFor("located", () -> app().getLocation() != null);
        waitFor("card", () -> {
            tap(view, 39.9163, 116.4071);
            return card.getVisibility() == View.VISIBLE;
        });
        assertEquals("王建国", text(map, R.id.craftman_name));
    }

    @Test
    public void e5_hireTabStillLocatingWhenTheMapOpensBothGetTheFix() throws Exception {
        // Robolectric's setup() of the main screen runs its posted tasks; the screens below are
        // only created.
        MainActivity main = launch(MainActivity.class, new Intent());
        app().setLocation(null);
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.decoration_company_btn).performClick();
        // create() alone runs no posted task, so the fix asked for by the first screen is still to come
        EmploymentActivity emp = Robolectric.buildActivity(EmploymentActivity.class,
                shadowOf(main).getNextStartedActivity()).create().get();
        emp.findViewById(R.id.employ_activity_near_layout).performClick();
        // The map is created while the trade screen still waits, so two screens wait for the same
        // fix.
        Robolectric.buildActivity(CraftsMapActivity.class, shadowOf(emp).getNextStartedActivity()).create();
        // No posted task has run yet, so no location exists.
        assertNull(app().getLocation());
        waitFor("located", () -> app().getLocation() != null);
        // After the one fix, the trade screen that asked first shows the address too, which ends
        // with a tab.
        assertEquals("北京市 东城区东长安街\t", text(emp, R.id.employ_activity_adress_text));
    }

    // ---------------------------------------------------------------- E6

    @Test
    public void e6_chooseAddressFromPoisOrSearch() throws Exception {
        EmploymentActivity emp = openTrade(R.id.decoration_company_btn);
        // openTrade's fix gives the default address, ending with a tab.
        assertEquals("北京市 东城区东长安街\t", text(emp, R.id.employ_activity_adress_text));
        emp.findViewById(R.id.employ_activity_adress_layout).performClick();
        LocationActivity loc = next(emp, LocationActivity.class);
        ListView pois = loc.findViewById(R.id.location_list);
        // Position 2 below is therefore the second of the fix's POIs.
        assertEquals(4, pois.getCount());   // "定位当前位置" and the fix's three POIs
        shot(loc, "location");
        pois.performItemClick(null, 2, 2);
        // The location screen finishes with a result that handBack delivers to the trade screen.
        handBack(emp, loc);
        assertEquals("北京市 东城区东方广场\t", text(emp, R.id.employ_activity_adress_text));

        emp.findViewById(R.id.employ_activity_adress_layout).performClick();
        loc = next(emp, LocationActivity.class);
        ListView found = loc.findViewById(R.id.location_list);
        ((EditText) loc.findViewById(R.id.location_edit)).setText("王府井");
        // A typed search replaces the POIs; three rows are expected.
        waitFor("search", () -> found.getCount() == 3);
        assertEquals("北京市东城区王府井大街255号 王府井百货大楼", texts(found.getAdapter().getView(1, null, found)));
        // Row 1 is the first search result, shown in the address with its district.
        found.performItemClick(null, 1, 1);
        handBack(emp, loc);
        assertEquals("北京市 东城区王府井百货大楼\t", text(emp, R.id.employ_activity_adress_text));
        // Choosing a search result also moves the app's location to that point.
        assertEquals(39.9146, app().getLocation().getLatitude(), 1e-6);
    }

    @Test
    public void e6_relocateAsksForPermissionThenUsesNewFix() throws Exception {
        EmploymentActivity emp = openTrade(R.id.decoration_company_btn);
        emp.findViewById(R.id.employ_activity_adress_layout).performClick();
        LocationActivity loc = next(emp, LocationActivity.class);
        ListView pois = loc.findViewById(R.id.location_list);
        // With no permission granted, the locate row opens a dialog and the list keeps its four
        // rows.
        pois.getChildAt(0).performClick();   // 定位当前位置, without the permission
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, pois.getCount());

        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The test sets this property to two names and then expects three rows, the locate row
        // plus two POIs; it is cleared in finally so later tests get the default POIs.
        System.setProperty("luban.location.pois", "北京站,东单体育中心");
        try {
            pois.getChildAt(0).performClick();
            waitFor("new fix", () -> pois.getCount() == 3);
        } finally {
            System.clearProperty("luban.location.pois");
        }
        // Row 1 is the first of the new POIs, which becomes the address.
        pois.performItemClick(null, 1, 1);
        handBack(emp, loc);
        assertEquals("北京市 东城区北京站\t", text(emp, R.id.employ_activity_adress_text));
    }

    // ---------------------------------------------------------------- helpers

    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // later lifecycle steps can be driven on the same instance.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Launches the activity the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is consumed, so asking twice for the same start fails the component check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Leaves the screen for good (collect changes are carried out when it stops). */
    private void close(Activity activity) {
        activity.finish();
        // finish() comes first so the activity is finishing when its stop carries out collect
        // changes.
        controllers.get(activity).pause().stop().destroy();
    }

    /** Hands the finished activity's result back to the one that started it for a result. */
    private void handBack(Activity to, Activity finished) {
        // The result is only meaningful once the finished screen has called finish.
        assertTrue(finished.isFinishing());
        // The result is delivered against the intent that was started for a result, as the
        // activity manager would.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private EmploymentActivity openTrade(int button) {
        MainActivity main = launch(MainActivity.class, new Intent());
        // MainActivity is set up so the trade button can start the trade screen.
        main.findViewById(button).performClick();
        EmploymentActivity emp = next(main, EmploymentActivity.class);
        waitFor("work types", () -> ((GridView) emp.findViewById(R.id.employ_activity_grid)).getAdapter().getCount() > 0);
        return emp;
    }

    /** The list of a work type of trade 1, then the detail of the craftsman named. */
    private CraftsDetailActivity openDetail(int type, String typeName, String name) {
        // openTrade runs first so the trade screen has loaded its work types before the list is
        // launched directly with these extras, not through a grid click.
        Intent intent = new Intent().putExtra("employType", 0).putExtra("childType", type).putExtra("type", typeName);
        openTrade(R.id.decoration_company_btn);
        EmployListActivity list = launch(EmployListActivity.class, intent);
        ListView rows = list.findViewById(R.id.craftsman_list);
        // Row 0 is not a craftsman, so at least two rows means a craftsman is listed.
        waitFor("craftsmen", () -> rows.getCount() > 1);
        for (int i = 1; i < rows.getCount(); i++) {
            if (name.equals(man(rows, i).getContact())) {
                rows.performItemClick(null, i, i);
                return next(list, CraftsDetailActivity.class);
            }
        }
        // Fails when no listed craftsman has that contact.
        throw new AssertionError(name + " not listed");
    }

    private boolean collectedHeart(Activity detail) {
        // The collect icon is a CheckBox, and its checked state stands for collected.
        return ((CheckBox) detail.findViewById(R.id.crafts_collect_icon)).isChecked();
    }

    /** Logs in and waits for the collections to be synced (the app broadcasts the end). */
    private static void loginAndSync(String phone) {
        login(phone, "123456");
        waitFor("collection sync", () -> {
            // Every recorded broadcast is scanned, so the wait ends as soon as any of them carries
            // the update action.
            for (Intent i : shadowOf(app()).getBroadcastIntents()) {
                if (CacheCollect.ACTION_UPDATE.equals(i.getAction())) return true;
            }
            return false;
        });
    }

    /** The image view draws a picture (a photo, or the default one). */
    private static boolean showsPicture(ImageView v) {
        // A null drawable or a drawable of another class fails the instanceof check, so only a
        // drawn bitmap passes.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    private static Craftsman man(ListView rows, int position) {
        // Positions count row 0 as the ListView does, so craftsmen start at 1.
        return (Craftsman) rows.getItemAtPosition(position);
    }

    private static String typeName(GridView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.type_text)).getText().toString();
    }

    private static View cell(GridView grid, int position) {
        // A fresh view is built each time, with no recycling.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Picks a row of the filter popup just opened (its one list, or the child list). */
    private static void choose(int position) {
        // The latest popup window is the one the last filter click opened; its child list takes
        // the position.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popup_child_list)).performItemClick(null, position, position);
    }

    /** Pulls the list down far enough and lets go. */
    private static void pull(ListView list) {
        // Down at y = 10, eight moves every 50 px from 60 to 410, then up at 410: a 400 px drag
        // whose event times follow the y values.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Taps the map view where the point lies in its visible bounds (just above it, on the marker). */
    private static void tap(MapView view, double lat, double lon) {
        MapStatus s = view.getMap().getMapStatus();
        // x grows with longitude across the visible bounds: with bounds 116.40 to 116.42 and a
        // 1000 px wide view, 116.41 gives x = 500.
        float x = (float) ((lon - s.bound.southwest.longitude) / (s.bound.northeast.longitude - s.bound.southwest.longitude) * view.getWidth());
        // y is measured from the top, where latitude is highest, and moved up by 4 px so the tap
        // lands on the marker drawn above the point.
        float y = (float) ((s.bound.northeast.latitude - lat) / (s.bound.northeast.latitude - s.bound.southwest.latitude) * view.getHeight()) - 4;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lays the window out (as the next frame would) and saves target/<name>.png. */
    private static void shot(Activity activity, String name) throws Exception {
        layout(activity);
        // screenshot comes from AppTestBase and writes the PNG after the layout has run.
        screenshot(activity, name);
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // requestLayout alone does nothing until the looper runs, so the main looper is idled for
        // 50 ms to run the frame and posted tasks.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean isShowingProgress(Activity activity) {
        // Any showing dialog owned by the activity counts, whatever its kind.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getOwnerActivity() == activity) return true;
        }
        return false;
    }

    private static boolean shown(Class<? extends Dialog> cls) {
        // Dialogs of the class that were shown and later closed do not count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (cls.isInstance(d) && d.isShowing()) return true;
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The number in a "好评（3）" tab. */
    private static int count(View v, int id) {
        String s = text(v, id);
        // The first full-width brackets delimit the number: "好评（3）" gives 3; a label without them
        // throws.
        return Integer.parseInt(s.substring(s.indexOf('（') + 1, s.indexOf('）')));
    }

    /** All text shown under a view, in order. */
    private static String texts(View v) {
        // A TextView ends the walk; other leaf views add nothing.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children of an AbsoluteLayout are joined directly; those of other groups are
                // separated by a newline, and the result is trimmed.
                b.append(texts(((ViewGroup) v).getChildAt(i))).append(v instanceof AbsoluteLayout ? "" : "\n");
            }
        }
        return b.toString().trim();
    }

    private static View find(View v, Class<?> cls) {
        // Depth-first and preorder, returning the first match or null.
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    // ---- the backend, asked directly (test data and what the server holds)

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // The URL is the base returned by StandInServer.ensureStarted plus the API path, so the
        // backend is started on first use.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.ensureStarted() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON body is sent as UTF-8.
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole response in one token; an empty body
            // would throw.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private static String session(String phone) throws Exception {
        JSONObject login = new JSONObject().put("PhoneNumber", phone).put("password", "123456");
        // Logs in directly against the backend and returns the session id the publish request
        // needs.
        return post("api/loginAuth", login).getJSONObject("data").getString("sessionID");
    }

    private static void publishCraftsman(String session, String name) throws Exception {
        // The publish body has three parts: the craftsman's own fields, dropdown choices and the
        // list of work-type ids.
        JSONObject one = new JSONObject().put("contact", name).put("gongZhong", "厨卫安装工").put("pricePerDay", 20000)
                .put("city", "北京市").put("zone", "东城区").put("address", "北京市东城区");
        post("api/postPublish", new JSONObject().put("modelType", "gongJiang").put("sessionID", session).put("one", one)
                .put("dropdown", new JSONObject().put("jiBie", 1).put("gongJiangType", 1))
                .put("arrayModel", new JSONObject().put("gongZhong", new JSONArray().put("gz-1-08"))));
    }

    /** The server's shouCang records of a user, as text. */
    private static String collected(String owner) {
        // Checked exceptions are turned into an AssertionError so the method can be called inside
        // waitFor conditions without a throws clause.
        try {
            JSONObject q = new JSONObject().put("modelType", "shouCang").put("oneUser", new JSONObject().put("_owner", owner));
            // The records are returned as JSON text, so tests check them with contains or split.
            return post("api/postSearch", q).getJSONArray("data").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
