/*
 * Drives the craftsman-centre screens the way a user would: log in, open a row of the "my" tab,
 * fill a form, submit, and reopen it to check the read-only pending state. Small helpers launch
 * the activity each tap asks for, type into fields, pick dates, fake photo picks, and wait on
 * toasts or on the progress dialog going away. Where a job needs data that other flows would leave
 * behind, `post` writes it straight to StandInServer as the logged-in user. Almost every test
 * needs `login` first, because the screens and `post` both read the current user and the session
 * token. Screenshots go under target for later inspection.
 */
package org.gj580.luban;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StandInServer;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.ProductorBigPictureActivity;
import cn.gj580.luban.activity.userspace.EvaluationManagementActivity;
import cn.gj580.luban.activity.userspace.SeniorUserActivity;
import cn.gj580.luban.activity.userspace.secondary.ApplyConstructionTeamActivity;
import cn.gj580.luban.activity.userspace.secondary.ApplyCorporation;
import cn.gj580.luban.activity.userspace.secondary.ApplyCraftsman;
import cn.gj580.luban.activity.userspace.secondary.TechnicallyTrainingContentActivity;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.User;
import cn.gj580.luban.db.Cache;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.photo.TestPicActivity;
import cn.gj580.luban.ui.LuBanCalendar.DateBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1-C6: the craftsman centre and the applications, from the rows of the "my" tab. */
public class CraftsmanCentreTest extends AppTestBase {

    /** The "my" tab of a freshly started MainActivity. */
    private static MainActivity myTab() {
        // `setup()` runs the full create, start and resume cycle, so the tab radio buttons exist
        // before the click below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(103)).performClick();
        // Switching pages may be posted to the looper, so the test waits for the pager to reach
        // page 3 rather than checking right after the click.
        waitFor("my tab", () -> main.getMainPager().getCurrentItem() == 3);
        return main;
    }

    /**
     * The cast cannot be checked because the activity class is only known as a name taken from the
     * intent.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The intent is passed to `buildActivity` so its extras (for example `isMessage` or
            // `uuid`) reach the new activity, which Robolectric does not start by itself.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            // A missing class means the intent named an activity the test classpath lacks; the
            // test fails with it wrapped rather than carrying a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the view and starts the activity the tap asked for. */
    private static <T extends Activity> ActivityController<T> tap(Activity from, int id) {
        // The click only records the start request on the shadow; nothing is created until
        // `launch` builds it.
        from.findViewById(id).performClick();
        // `getNextStartedActivity` takes the intent off the queue, so a second call returns the
        // next request or null, not this one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null means the tap started nothing, for example because a check on the screen stopped
        // it.
        assertNotNull("nothing started by the tap", next);
        return launch(next);
    }

    /**
     * `setText` on the `EditText` bypasses the keyboard; listeners on text changes still run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for `EditText` too, since it extends `TextView`.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's progress dialog has gone, that is its requests have answered. */
    private static void loaded() {
        // This also passes at once when no dialog exists at all, or when the latest dialog belongs
        // to an earlier screen and is already dismissed; it only holds the test back while a
        // dialog is showing.
        waitFor("progress gone", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the view and waits for the toast the answer to its request shows. */
    private static void submit(View v, String toast) {
        // Clearing earlier toasts first stops a toast with the same text, left over from a
        // previous step, from satisfying the wait before this request answers.
        ShadowToast.reset();
        v.performClick();
        // The toast text must match exactly; a different message, such as a validation error,
        // makes this wait run out after ten seconds.
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a date in the DatePickerDialog the tap opens. */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        // The tap is expected to open a `DatePickerDialog`; the cast fails if the latest dialog is
        // something else.
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in `Calendar`, so passing 4 shows as 5 in the screen's
        // label.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener may post its work, so the looper is idled before the
        // caller reads the label or the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real picture file, as the camera or the picker leaves one. */
    private static String picture(File file, int colour) throws Exception {
        // The parent folder may not exist yet, for example under the app's files directory on
        // first use.
        file.getParentFile().mkdirs();
        // A solid colour per picture lets screenshots show which photo landed in which slot.
        Bitmap bm = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        new Canvas(bm).drawColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 gives a real, decodable file, as a camera would leave.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Opens the photo sheet from the view and takes the album entry: the picker starts. */
    private static void pickFromAlbum(Activity a, int cameraView, String path) {
        // With read permission granted, the sheet's album entry goes straight to the picker
        // instead of asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(cameraView).performClick();
        // The photo sheet is a `PopupWindow` the app shows; the latest one is taken from the
        // application's shadow.
        PopupWindow sheet = shadowOf(app()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        // The picker is only checked, never run; the test plays its part by putting the path into
        // `Bimp.drr` itself.
        assertEquals(TestPicActivity.class.getName(), picker.getComponent().getClassName());
        Bimp.drr.add(path); // what the picker's "done" leaves for the host
    }

    /** A request to the stand-in backend as the logged-in user, for data other jobs would leave behind. */
    private static JSONObject post(String path, String json) throws Exception {
        // The session ID of the current user is added to every body, so `post` needs a prior
        // `login` or it throws on the null token.
        JSONObject body = new JSONObject(json).put("sessionID", app().getSessionToken().getSessionID());
        // `ensureStarted` returns the server's base address, and the path is appended to it as
        // given.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.ensureStarted() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The body is JSON text; the callers' single-quoted, unquoted-key strings are accepted
            // by org.json's lenient parser and written back out as standard JSON.
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The `\A` delimiter makes `next()` read the whole response in one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Covers all three applications a user can make from the type screen, each submitted and then
     * reopened as a pending, read-only record.
     */
    @Test
    public void c1ApplyAsCraftsmanConstructionTeamAndCorporation() throws Exception {
        login("13800000010", "123456");
        // The type screen stays alive and is tapped again for the team and corporation forms
        // below.
        Activity typeScreen = tap(myTab(), R.id.userSpace_apply_RLayout).get();
        screenshot(typeScreen, "c1_type");

        // craftsman: trade and work type from the spinners
        ApplyCraftsman craftsman = (ApplyCraftsman) tap(typeScreen, R.id.type_craftsman_btn).get();
        loaded();
        type(craftsman, R.id.craftsmanApply_realName_edit, "吴芳");
        type(craftsman, R.id.craftsmanApply_phone_edit, "13800000010");
        Spinner trade = (Spinner) craftsman.findViewById(R.id.craftsmanApply_category_sp);
        Spinner work = (Spinner) craftsman.findViewById(R.id.craftsmanApply_profession_sp);
        // Position 0 of each spinner is a header, so 1 is the first real trade; choosing it loads
        // that trade's work types into the second spinner.
        trade.setSelection(1);
        // More than two entries means the header plus at least two work types have arrived for the
        // chosen trade.
        waitFor("work types of the trade", () -> work.getAdapter().getCount() > 2);
        work.setSelection(1);   // the trade's first work type, below the header
        // Position 1 in the work spinner matches list index 0 from `getGongZhongByHangye(1)`,
        // because of the header row.
        String workName = app().getGongZhongByHangye(1).get(0).getName();
        // The chosen work type is read back from the spinner's tag, which only holds the name once
        // the selection has been handled.
        waitFor("work type chosen", () -> workName.equals(work.getTag()));
        screenshot(craftsman, "c1_craftsman_form");
        submit(craftsman.findViewById(R.id.craftsmanApply_submit_txt), "资料提交成功");
        // A successful submission closes the form.
        assertTrue(craftsman.isFinishing());
        // the pending application shows read-only
        ApplyCraftsman pending = (ApplyCraftsman) launch(new Intent(app(), ApplyCraftsman.class)).get();
        // Reopening the same form fetches the saved application; the submit label changing to the
        // pending text is the signal that it has loaded.
        waitFor("pending craftsman application", () -> "待审核中".equals(text(pending, R.id.craftsmanApply_submit_txt)));
        assertEquals("装饰装修", text(pending, R.id.craftsmanApplyCategoryTxt));
        assertEquals(workName, text(pending, R.id.craftsmanApplyProfessionTxt));
        // In pending mode the spinners are hidden and labels show the saved trade and work type
        // instead.
        assertEquals(View.GONE, pending.findViewById(R.id.craftsmanApply_category_sp).getVisibility());
        screenshot(pending, "c1_craftsman_pending");

        // construction team with its founding date, picked where the day starts after Greenwich's
        TimeZone zone = TimeZone.getDefault();
        // In this zone local midnight falls after UTC midnight. If the saved date slips across a
        // day boundary on its way through the server, the pending label below would show a
        // different day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
        Activity team = tap(typeScreen, R.id.type_constructionTeam_btn).get();
        loaded();
        type(team, R.id.constructionName_edit, "吴芳");
        type(team, R.id.constructionTeam_phone_edit, "13800000010");
        pickDate(team, R.id.constructionTeam_calendar_txt, 2012, 4, 20);
        // The form shows year/month/day without zero padding, while the pending screen below shows
        // a padded, worded form of the same date.
        assertEquals("2012/5/20", text(team, R.id.constructionTeam_calendar_txt));
        type(team, R.id.constructionTeam_people, "木工3人，电工2人");
        type(team, R.id.constructionTeam_introduce_edit, "十年家装经验");
        submit(team.findViewById(R.id.constructionTeam_submit_txt), "资料提交成功");
        Activity teamPending = launch(new Intent(app(), ApplyConstructionTeamActivity.class)).get();
        waitFor("pending team application", () -> "待审核中...".equals(text(teamPending, R.id.constructionTeam_submit_txt)));
        assertEquals("木工3人，电工2人", text(teamPending, R.id.constructionTeam_people));
        assertEquals("2012年05月20日", text(teamPending, R.id.constructionTeam_calendar_txt));
        screenshot(teamPending, "c1_team_pending");
        } finally {
            TimeZone.setDefault(zone);
        }

        // corporation: two photos, one from the album and one from the camera, uploaded first
        Bimp.clearCache();
        // The controller is kept, not just the activity, because the photo steps below need
        // `pause().resume()` to make the form read `Bimp.drr`.
        ActivityController<ApplyCorporation> corpCtl = tap(typeScreen, R.id.type_corporation_btn);
        ApplyCorporation corp = corpCtl.get();
        loaded();
        type(corp, R.id.corporationName_edit, "鲁班建材有限公司");
        corp.findViewById(R.id.corporationCalendar_txt).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        submit(corp.findViewById(R.id.corporationSubmit_txt), "公司成立时间不能为空，请选择...");
        // January (month index 0); the label shows month 1.
        pickDate(corp, R.id.corporationCalendar_txt, 2010, 0, 8);
        type(corp, R.id.corporation_contacts_edit, "吴芳");
        type(corp, R.id.corporation_phone_edit, "13800000010");
        type(corp, R.id.companyProfile_edit, "建材批发零售");
        pickFromAlbum(corp, R.id.businessCertificate_camera, picture(new File(app().getFilesDir(), "licence.jpg"), Color.BLUE));
        // Pausing and resuming the form stands in for returning from the picker, which is when the
        // form picks up the path added to `Bimp.drr`.
        corpCtl.pause().resume();
        NetworkImageView licence = (NetworkImageView) corp.findViewById(R.id.businessCertificate_imBtn);
        waitFor("licence photo shown", () -> licence.getVisibility() == View.VISIBLE);
        // the camera opened on the licence and left without a photo: the picked licence stays
        licence.performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        // The camera entry fires an image-capture intent; taking it off the queue here means
        // nothing is returned to the form.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(corp).getNextStartedActivity().getAction());
        corpCtl.pause().resume();
        // Half a second of idling gives any late loading a chance to clear the licence image
        // before the check.
        settle(500);
        assertEquals(View.VISIBLE, licence.getVisibility());
        corp.findViewById(R.id.qualificationCertificate_camera).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(corp).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a green picture to the path at the head of `Bimp.drr`, taking that as
        // the place the camera was asked to write, before the form resumes and reads it.
        picture(new File(Bimp.drr.get(0)), Color.GREEN); // the camera writes its photo where it was asked to
        corpCtl.pause().resume();
        waitFor("certificate photo shown",
                () -> corp.findViewById(R.id.qualificationCertificate_imBtn).getVisibility() == View.VISIBLE);
        // A new layout pass must not drop the bitmap already set on the licence view, which the
        // assertion below checks.
        corp.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the picked photo stays after layout", ((BitmapDrawable) licence.getDrawable()).getBitmap() != null);
        screenshot(corp, "c1_corporation_form");
        submit(corp.findViewById(R.id.corporationSubmit_txt), "申请资料提交成功");
        // After a corporation application the form starts `MainActivity` instead of only
        // finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(corp).getNextStartedActivity().getComponent().getClassName());
        // the pending application shows read-only with its two photos from the server
        ApplyCorporation corpPending = (ApplyCorporation) launch(new Intent(app(), ApplyCorporation.class)).get();
        waitFor("pending corporation", () -> "申请审核中...".equals(text(corpPending, R.id.corporationSubmit_txt)));
        NetworkImageView shown = (NetworkImageView) corpPending.findViewById(R.id.businessCertificate_imBtn);
        waitFor("licence loaded", () -> {
            // `idle()` in `waitFor` only runs tasks already due; advancing the clock 50 ms each
            // round lets the image loader's delayed delivery run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the image loader delivers after a delay
            return shown.getDrawable() != null;
        });
        screenshot(corpPending, "c1_corporation_pending");
        shown.performClick();
        Intent big = shadowOf(corpPending).getNextStartedActivity();
        assertEquals(ProductorBigPictureActivity.class.getName(), big.getComponent().getClassName());
        // The big-picture screen gets an `imag` string array whose first element must be the same
        // URL the thumbnail loaded.
        assertEquals(shown.getImageURL(), big.getStringArrayExtra("imag")[0]);
    }

    /** The craftsman form opens before any work type has arrived. */
    @Test
    public void c1CraftsmanFormOpensBeforeTheWorkTypesArrive() {
        login("13800000010", "123456");
        // Emptying the cached work types table makes the form open with nothing to fill its
        // spinners from until the server answers.
        Cache.getDatabase().delete("gongzhong", null, null);
        ApplyCraftsman form = (ApplyCraftsman) launch(new Intent(app(), ApplyCraftsman.class)).get();
        loaded();
        // The form must stay open rather than finish when it has no work types yet.
        assertFalse(form.isFinishing());
    }

    @Test
    public void c1RequiredFieldsShowTheCodesMessages() {
        // The toasts below are read right after each click, so these checks run synchronously, in
        // the order the assertions show: name first, then type.
        login("13800000001", "123456");
        Activity craftsman = launch(new Intent(app(), ApplyCraftsman.class)).get();
        loaded();
        craftsman.findViewById(R.id.craftsmanApply_submit_txt).performClick();
        assertEquals("真实姓名不能为空，请输入...", ShadowToast.getTextOfLatestToast());
        type(craftsman, R.id.craftsmanApply_realName_edit, "李明");
        type(craftsman, R.id.craftsmanApply_phone_edit, "13800000001");
        craftsman.findViewById(R.id.craftsmanApply_submit_txt).performClick();
        assertEquals("申请的类型不能为空，请选择...", ShadowToast.getTextOfLatestToast());
        // as the message centre opens it: labels in place of the spinners
        Activity message = launch(new Intent(app(), ApplyCraftsman.class).putExtra("isMessage", true).putExtra("uuid", "msg-1")).get();
        waitFor("message mode", () -> message.findViewById(R.id.craftsmanApplyCategoryTxt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, message.findViewById(R.id.craftsmanApply_profession_sp).getVisibility());

        Activity team = launch(new Intent(app(), ApplyConstructionTeamActivity.class)).get();
        loaded();
        team.findViewById(R.id.constructionTeam_submit_txt).performClick();
        assertEquals("工程队成立时间不能为空，请选择...", ShadowToast.getTextOfLatestToast());
        // A date in the future is rejected with a toast and the label is left empty, which the
        // next two assertions check.
        pickDate(team, R.id.constructionTeam_calendar_txt, 2099, 0, 1);
        assertEquals("成立时间不能在未来", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(team, R.id.constructionTeam_calendar_txt));

        Activity corp = launch(new Intent(app(), ApplyCorporation.class)).get();
        loaded();
        // The date is picked first so the name check is the one that fails next.
        pickDate(corp, R.id.corporationCalendar_txt, 2010, 0, 8);
        corp.findViewById(R.id.corporationSubmit_txt).performClick();
        assertEquals("公司全称不能为空，请输入...", ShadowToast.getTextOfLatestToast());
        type(corp, R.id.corporationName_edit, "鲁班装饰");
        type(corp, R.id.corporation_contacts_edit, "李明");
        type(corp, R.id.corporation_phone_edit, "13800000001");
        type(corp, R.id.companyProfile_edit, "家装");
        corp.findViewById(R.id.corporationSubmit_txt).performClick();
        // With every text field filled but no photos, the photo check fails and the submit
        // progress dialog must be taken down again, not left showing.
        assertEquals("请选择图片资料", ShadowToast.getTextOfLatestToast());
        assertFalse("资料提交中 is taken down", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Same path as the corporation form, but through the senior-user row of the "my" tab, with
     * both photos from the album.
     */
    @Test
    public void c2ApplyAsSeniorUserWithPhotos() throws Exception {
        login("13800000001", "123456");
        Bimp.clearCache();
        MainActivity main = myTab();
        // This row is visible for this user; the assertion fails early if the user data has not
        // set it up.
        assertEquals(View.VISIBLE, main.findViewById(R.id.userSpace_attestation_RLayout).getVisibility());
        ActivityController<Activity> ctl = tap(main, R.id.userSpace_attestation_RLayout);
        Activity senior = ctl.get();
        loaded();
        // Tapping the construction-company block selects that type; the pending screen later shows
        // it by its highlight colour.
        senior.findViewById(R.id.constructionCompany_LLayout).performClick(); // 建筑公司
        type(senior, R.id.seniorUserName_edit, "鲁班建筑工程有限公司");
        pickDate(senior, R.id.seniorUserCalendar_txt, 2008, 7, 8);
        type(senior, R.id.seniorUser_contacts_edit, "李明");
        type(senior, R.id.seniorUser_phone_edit, "13800000001");
        type(senior, R.id.companyProfile_user_edit, "房建与市政工程");
        pickFromAlbum(senior, R.id.user_business_camera, picture(new File(app().getFilesDir(), "senior1.jpg"), Color.RED));
        // Resuming the form is what makes it read the path just added to `Bimp.drr`.
        ctl.pause().resume();
        waitFor("licence photo", () -> senior.findViewById(R.id.user_business_imBtn).getVisibility() == View.VISIBLE);
        pickFromAlbum(senior, R.id.user_qualification_camera, picture(new File(app().getFilesDir(), "senior2.jpg"), Color.YELLOW));
        ctl.pause().resume();
        waitFor("certificate photo", () -> senior.findViewById(R.id.user_qualification_imBtn).getVisibility() == View.VISIBLE);
        screenshot(senior, "c2_senior_form");
        submit(senior.findViewById(R.id.seniorUserSubmit_txt), "提交成功");
        assertTrue(senior.isFinishing());

        // the pending application shows read-only, as a construction company, with its photos
        Activity pending = tap(main, R.id.userSpace_attestation_RLayout).get();
        waitFor("pending senior", () -> "申请审核中...".equals(text(pending, R.id.seniorUserSubmit_txt)));
        NetworkImageView cert = (NetworkImageView) pending.findViewById(R.id.user_qualification_imBtn);
        waitFor("certificate loaded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cert.getDrawable() != null;
        });
        // The selected type is shown by the `Click_box` colour on its label rather than by a
        // separate field.
        assertEquals(pending.getResources().getColor(R.color.Click_box),
                ((TextView) pending.findViewById(R.id.constructionCompany_txt)).getCurrentTextColor());
        // Read-only mode makes the fields unfocusable, so they cannot be edited.
        assertFalse(pending.findViewById(R.id.seniorUserName_edit).isFocusable());
        screenshot(pending, "c2_senior_pending");
        cert.performClick();
        Intent big = shadowOf(pending).getNextStartedActivity();
        assertEquals(ProductorBigPictureActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(cert.getImageURL(), big.getStringArrayExtra("imag")[0]);
    }

    @Test
    public void c2RequiredFieldsShowTheCodesMessages() {
        // A different user from the one that applied in c2, so the form opens blank and the
        // validation order can be checked: date, then contacts, then photos.
        login("13800000010", "123456");
        Activity senior = launch(new Intent(app(), SeniorUserActivity.class)).get();
        loaded();
        senior.findViewById(R.id.seniorUserSubmit_txt).performClick();
        assertEquals("成立时间不能为空，请选择...", ShadowToast.getTextOfLatestToast());
        pickDate(senior, R.id.seniorUserCalendar_txt, 2008, 7, 8);
        type(senior, R.id.seniorUserName_edit, "建材商行");
        senior.findViewById(R.id.seniorUserSubmit_txt).performClick();
        assertEquals("联系人不能为空，请输入...", ShadowToast.getTextOfLatestToast());
        type(senior, R.id.seniorUser_contacts_edit, "吴芳");
        type(senior, R.id.seniorUser_phone_edit, "13800000010");
        type(senior, R.id.companyProfile_user_edit, "建材");
        senior.findViewById(R.id.seniorUserSubmit_txt).performClick();
        assertEquals("请选择图片资料", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the guarantee form of the logged-in craftsman from the "my" tab. */
    private static Activity guaranteeForm() {
        // The guarantee row must be visible for the logged-in user; the form is two taps away,
        // through an intro screen.
        MainActivity main = myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.userSpace_guarantee_RLayout).getVisibility());
        Activity intro = tap(main, R.id.userSpace_guarantee_RLayout).get();
        Activity form = tap(intro, R.id.guaranteeApply_txt).get();
        loaded();
        return form;
    }

    /** Taps the type row, picks the position in the type list and hands its answer back. */
    private static Activity chooseType(Activity form, int position) {
        form.findViewById(R.id.guarantee_submit_RLayout).performClick();
        // The type list is started for a result, so the intent comes from the for-result queue,
        // not `getNextStartedActivity`.
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity types = launch(asked).get();
        ListView list = (ListView) types.findViewById(R.id.guarantee_type_lv);
        list.performItemClick(list.getChildAt(position), position, position);
        // The list only finishes when it accepts the choice; then its result is handed to the form
        // by hand, because these separately built activities do not pass results to each other by
        // themselves. A refused choice leaves the list open and sends nothing back.
        if (types.isFinishing()) {
            shadowOf(form).receiveResult(asked, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        }
        return types;
    }

    @Test
    public void c3FirstTimeApplicantChoosesAGuaranteeType() throws Exception {
        login("13800000003", "123456");
        Activity form = guaranteeForm();
        // Position 4 of the type list is expected to be the insurance-purchase type, which the
        // label check below confirms.
        Activity types = chooseType(form, 4);
        screenshot(types, "c3_guarantee_types");
        assertEquals("保险购买", text(form, R.id.guaranteeType_submit_txt));
        type(form, R.id.guaranteeParticular_edit, "家里老人住院，想了解保险购买");
        form.findViewById(R.id.guaranteeApply_submit_txt).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog names the chosen type inside 《》 brackets.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("《保险购买》"));
        submit(confirm.getButton(DialogInterface.BUTTON_POSITIVE), "提交申请成功");
        assertTrue(form.isFinishing());

        // Opening the form again shows the saved application; the pending label shows once it has
        // loaded.
        Activity pending = guaranteeForm();
        waitFor("pending guarantee", () -> "待审核中...".equals(text(pending, R.id.guaranteeApply_submit_txt)));
        assertEquals("保险购买", text(pending, R.id.guaranteeType_submit_txt));
        assertEquals("家里老人住院，想了解保险购买", text(pending, R.id.guaranteeParticular_edit));
        screenshot(pending, "c3_guarantee_pending");
    }

    @Test
    public void c3ATypeAlreadyGrantedIsRefusedAndTheFormChecksItsFields() throws Exception {
        login("13800000004", "123456");
        // a guarantee of type 2 (就业服务) this craftsman was granted earlier
        post("api/postPublish", "{modelType:'baoZhang', one:{neirong:'找工作'}, dropdown:{baoZhangLeiXing:2, applyResult:1},"
                + " oneModel:{gongJiang:'gj-03'}}");
        Activity form = guaranteeForm();
        // Submitting with no type chosen fails before any dialog opens.
        form.findViewById(R.id.guaranteeApply_submit_txt).performClick();
        assertEquals("保障类型未选择，请选择", ShadowToast.getTextOfLatestToast());
        Activity refused = chooseType(form, 1);
        // Position 1 is refused by a toast, and the list stays open, because of the record posted
        // above.
        assertEquals("您已申请过，不能重复申请...", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        chooseType(form, 5);
        assertEquals("医疗急救", text(form, R.id.guaranteeType_submit_txt));
        form.findViewById(R.id.guaranteeApply_submit_txt).performClick();
        // The reason is only checked after the confirmation, so the dialog is accepted first and
        // the looper idled before the toast is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保障申请的原因不能为空", ShadowToast.getTextOfLatestToast());
    }

    private static int count(ListView lv) {
        // Returns -1 while no adapter is set, so a wait for a real count cannot pass early; header
        // rows are subtracted, e.g. an adapter count of 9 with one header gives 8.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    @Test
    public void c4TrainingListWithFiltersPagingAndContent() throws Exception {
        login("13800000005", "123456");
        String noType = null;
        // Four trainings on top of those already on the server give nine; with pages of eight the
        // list shows 8 first and 9 after the next page. The fourth has no work type.
        for (int i = 1; i <= 4; i++) { // four more trainings: nine in all, a second page of eight; the last without a work type
            // `noType` is overwritten each round, so after the loop it holds the uuid of the
            // fourth training, the one posted without `arrayModel`.
            noType = post("api/postPublish", "{modelType:'peiXun', one:{biaoti:'安全帽佩戴" + i + "', liulan:0}, big:{neirong:'<p>安全</p>'},"
                    + " dropdown:{hangYe:1, showStatus:1}" + (i < 4 ? ", arrayModel:{gongZhong:['gz-1-01']}" : "") + "}")
                    .getJSONObject("data").getString("uuid");
        }
        Activity training = tap(myTab(), R.id.userSpace_training_RLayout).get();
        ListView lv = (ListView) training.findViewById(R.id.trainingLView);
        waitFor("first page", () -> count(lv) == 8);
        screenshot(training, "c4_training_list");
        // Selecting the last row scrolls to it, which makes the list ask for the next page.
        lv.setSelection(lv.getCount() - 1); // scrolling to the last row loads the next page
        waitFor("second page", () -> count(lv) == 9);

        // trade 建筑工程, all its work types; then its work type 钢筋工
        training.findViewById(R.id.training_icon_txt).performClick();
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        ListView menu = (ListView) popup.findViewById(R.id.popup_menu_list);
        ListView child = (ListView) popup.findViewById(R.id.popup_child_list);
        // Position 2 of the trade menu is the building-works trade, and position 0 of its child
        // list means all its work types.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        child.performItemClick(child.getChildAt(0), 0, 0);
        waitFor("trade filter", () -> count(lv) == 2);
        training.findViewById(R.id.training_icon_txt).performClick();
        // Child position 0 is the all-types entry, so position n matches index n-1 of
        // `getGongZhongByHangye(2)`; e.g. if rebar work is index 2, the loop ends with `rebar` at
        // 3.
        int rebar = 1;
        while (!"钢筋工".equals(app().getGongZhongByHangye(2).get(rebar - 1).getName())) rebar++;
        child.performItemClick(child.getChildAt(rebar), rebar, rebar);
        waitFor("work type filter", () -> count(lv) == 1);
        assertEquals("钢筋工 ▼", text(training, R.id.training_icon_txt).replace('\u0020', ' '));

        // The first data row sits below the header rows, so its position equals the header count.
        int row = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getChildAt(row), row, row);
        Activity content = launch(shadowOf(training).getNextStartedActivity()).get();
        // Both the title and the trade, a tab-separated bar and the work type must load before the
        // screen is checked.
        waitFor("content", () -> "钢筋绑扎与验收".equals(text(content, R.id.trainingContent_title))
                && "建筑工程\t\t|\t钢筋工".equals(text(content, R.id.training_category)));
        assertTrue(text(content, R.id.visitNumber_txt).startsWith("浏览次数:"));
        screenshot(content, "c4_training_content");
        // The training posted without a work type must still open and show its title.
        Activity untyped = launch(new Intent(app(), TechnicallyTrainingContentActivity.class).putExtra("Uuid", noType)).get();
        waitFor("content without a work type", () -> "安全帽佩戴4".equals(text(untyped, R.id.trainingContent_title)));
    }

    /**
     * Depth-first search through the view tree for the first `DateBox` whose text equals `dd`;
     * returns null if none matches, so callers that click the result would throw.
     */
    private static DateBox day(View v, String dd) {
        if (v instanceof DateBox && dd.equals(((DateBox) v).getText())) {
            return (DateBox) v;
        }
        // Only `ViewGroup`s are descended into; other views end that branch.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DateBox d = day(((ViewGroup) v).getChildAt(i), dd);
            if (d != null) return d;
        }
        return null;
    }

    /** The schedule of the logged-in craftsman, showing next month. */
    private static Activity scheduleNextMonth() {
        // The c5 tests compute next month's dates, so they rely on the tap on view 101 inside the
        // calendar having moved it forward one month.
        Activity schedule = tap(myTab(), R.id.userSpace_timeProject_RLayout).get();
        schedule.findViewById(R.id.scheduleMan_calendar_view).findViewById(101).performClick();
        return schedule;
    }

    @Test
    public void c5BusyDaysAreSavedForBookings() throws Exception {
        // A craftsman whose record is `gj-07` on the server, which the search below reads back.
        login("13800000008", "123456");
        Activity schedule = scheduleNextMonth();
        day(schedule.getWindow().getDecorView(), "10").performClick();
        day(schedule.getWindow().getDecorView(), "11").performClick();
        screenshot(schedule, "c5_schedule");
        // Ticking days only changes the screen; they are saved when this submit succeeds.
        submit(schedule.findViewById(R.id.scheduleManSubmit_txt), "工期“忙”的状态，设置成功");

        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // `Calendar.add` keeps the month right even at a month's end, e.g. the 31st plus one month
        // clamps to the last day of the next month, so only `yyyy-MM` is used.
        String month = new SimpleDateFormat("yyyy-MM").format(next.getTime());
        // what a booking reads: the craftsman record as CraftsDetailActivity asks for it
        JSONObject found = post("api/postSearch", "{modelType:'gongJiang', uuid:'gj-07'}");
        Craftsman man = Craftsman.parseJSONObject(found.getJSONArray("data").getJSONObject(0));
        // Each busy day is stored as UTC midnight in ISO form, in the order the days were ticked.
        assertEquals(Arrays.asList(month + "-10T00:00:00.000Z", month + "-11T00:00:00.000Z"),
                Arrays.asList(man.getMangLuRiQi()));

        // Logging in again reloads the user's data, so the reopened schedule shows what the server
        // holds, not what the screen kept.
        login("13800000008", "123456"); // the saved days come back with the user's data
        Activity again = scheduleNextMonth();
        assertTrue(day(again.getWindow().getDecorView(), "10").isChecked());
        assertFalse(day(again.getWindow().getDecorView(), "12").isChecked());
    }

    /** A craftsman without busy days ticks one as soon as the schedule opens. */
    @Test
    public void c5FirstBusyDayOnAScheduleWithoutAny() {
        login("13800000005", "123456");
        // This user starts with no busy days, so the screen must handle a null list.
        assertNull(app().getCurrentUser().getCraftsmanInformation().getMangLuRiQi());
        Activity schedule = tap(myTab(), R.id.userSpace_timeProject_RLayout).get();
        // Day labels are two digits, so the 5th is looked up as "05"; the schedule opens on the
        // current month since no tap moves it.
        DateBox today = day(schedule.getWindow().getDecorView(),
                String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        today.performClick();
        assertTrue(today.isChecked());
    }

    /** Picks a star filter and checks the list against the count the button shows. */
    private static void filter(Activity a, int id, float min, float below) {
        // The button's text carries the count in braces, e.g. "{12}"; the wait below reads it with
        // the regex.
        RadioButton button = (RadioButton) a.findViewById(id);
        button.performClick();
        ListView lv = (ListView) a.findViewById(R.id.activity_evaluation_fLv);
        waitFor("reviews " + button.getText(), () -> {
            Matcher m = Pattern.compile("\\{(\\d+)}").matcher(button.getText());
            // Passes once the count is above zero and equals the rows in the list, so an empty
            // filter or a list still loading keeps it waiting.
            return m.find() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(1)) == count(lv);
        });
        for (int i = 0; i < count(lv); i++) {
            // Each row view is built from the adapter so rows off screen are checked too.
            float stars = ((RatingBar) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ev_rating_RBar)).getRating();
            // The range is half-open: `min` is included, `below` is not, so 4 stars counts as
            // good, not middle.
            assertTrue(button.getText() + " " + stars, stars >= min && stars < below);
        }
    }

    /**
     * Evaluations given and received by a user, then the to-evaluate list of a craftsman, each
     * opened both from a message and from the "my" tab.
     */
    @Test
    public void c6EvaluationsGivenReceivedAndToGive() throws Exception {
        login("13800000001", "123456");
        // opened as the message centre opens it: "given" first; the counts of both tabs load behind it
        Intent fromMessage = new Intent(app(), EvaluationManagementActivity.class);
        Activity mine = launch(fromMessage.putExtra("isMessage", true)).get();
        // Waits for the received-count field on the current user, filled in behind the first tab.
        waitFor("counts", () -> app().getCurrentUser().rEvnAllNumber > 0);
        assertEquals("个人身份", text(mine, R.id.evaluate_identity));
        // The upper bound 6 lets the all filter accept 5 stars, and the lower bound 0 accepts any
        // rating.
        filter(mine, R.id.evaluateAll_RBtn, 0, 6);
        screenshot(mine, "c6_given");
        filter(mine, R.id.evaluateGood_RBtn, 4, 6);
        filter(mine, R.id.evaluateMiddle_RBtn, 2, 4);
        filter(mine, R.id.evaluateNegative_RBtn, 0, 2);
        ((RadioButton) mine.findViewById(R.id.receive_evaluate_rtn)).performClick();
        filter(mine, R.id.evaluateAll_RBtn, 0, 6);
        filter(mine, R.id.evaluateGood_RBtn, 4, 6);
        screenshot(mine, "c6_received");

        login("13800000009", "123456");
        // an accepted order this craftsman has still to evaluate
        post("api/postPublish", "{modelType:'order', one:{amount:35000, days:1, realName:'孙涛', dianHua:'13800000008', diZhi:'北京市东城区'},"
                + " dropdown:{orderStatus:6, yanShouStatus:2, shiGongStatus:3, yongGongFangShi:1, userPingJiaStatus:1,"
                + " gongJiangPingJiaStatus:2}, oneModel:{gongJiang:'gj-08'}, oneUser:{sendUser:'u-c08', receiveUser:'u-c09'}}");
        // opened from a message, "given" first: the to-evaluate tab still loads
        waitFor("the craftsman's data", () -> app().getCurrentUser().isCraftsman());
        User me = app().getCurrentUser();
        // Setting every count to -1 means the wait below only passes once all eight have been
        // loaded again.
        me.iEvnAllNumber = me.iEvnGoodNumber = me.iEvnModNumber = me.iEvnNecNumber = -1;
        me.rEvnAllNumber = me.rEvnGoodNumber = me.rEvnModNumber = me.rEvnNecNumber = -1;
        Activity fromMessage2 = launch(new Intent(app(), EvaluationManagementActivity.class).putExtra("isMessage", true)).get();
        ((RadioButton) fromMessage2.findViewById(R.id.to_evaluate_rtn)).performClick();
        ListView pending = (ListView) fromMessage2.findViewById(R.id.activity_evaluation_fLv);
        // Opened from a message with "given" first, the to-evaluate tab must still load its one
        // order.
        waitFor("to evaluate, opened from a message", () -> count(pending) == 1);
        // The smallest of the eight counts reaching zero or more shows that all eight have been
        // set since the reset.
        waitFor("its counts", () -> Math.min(Math.min(Math.min(me.iEvnAllNumber, me.iEvnGoodNumber), Math.min(me.iEvnModNumber, me.iEvnNecNumber)),
                Math.min(Math.min(me.rEvnAllNumber, me.rEvnGoodNumber), Math.min(me.rEvnModNumber, me.rEvnNecNumber))) >= 0);
        Activity toGive = tap(myTab(), R.id.userSpace_evaluate_RLayout).get();
        ListView orders = (ListView) toGive.findViewById(R.id.activity_evaluation_fLv);
        waitFor("order to evaluate", () -> count(orders) == 1);
        // A craftsman sees the craftsman label, where the first user saw the personal one.
        assertEquals("工匠身份", text(toGive, R.id.evaluate_identity));
        screenshot(toGive, "c6_to_evaluate");
    }
}
