package org.gj580.luban;

import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.bean.SessionToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's login and user request against the stand-in backend; the user shows on the "my" tab. */
public class BackendLoginTest extends AppTestBase {

    @Test
    public void loginThenUserInfoShowsOnMyTab() {
        // With storage mounted, a write there could succeed, so the file's absence below shows the
        // app kept the data out of it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000001", "123456");
        // the user's data stays out of shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "luban/Login.txt").exists());
        assertEquals("13800000001", app().getCurrentUser().getUserInformation().getPhoneNumber());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(103)).performClick();
        waitFor("user space", () -> main.getMainPager().getCurrentItem() == 3);
        TextView login = (TextView) main.findViewById(R.id.userSpace_login);
        assertEquals("注销", login.getText().toString());
        String name = ((TextView) main.findViewById(R.id.userSpace_userName)).getText().toString();
        assertEquals(app().getCurrentUser().getUserInformation().getNickname(), name);
    }

    /** Login and the work types asked for at once each answer their own caller, once. */
    @Test
    public void overlappingRequestsEachAnswerTheirOwnCaller() {
        AtomicInteger loggedIn = new AtomicInteger(), types = new AtomicInteger();
        // Both requests are in flight together before any idling. The exact counts below catch a
        // callback that runs twice.
        app().login("13800000001", "123456", true, loggedIn::incrementAndGet);
        app().getGongZhong(types::incrementAndGet);
        waitFor("both answers", () -> loggedIn.get() > 0 && types.get() > 0);
        waitFor("user", () -> app().getCurrentUser() != null);
        assertEquals(1, loggedIn.get());
        assertEquals(1, types.get());
    }

    /** A session of thirty days is live when it arrives; the logged-in user can be serialized. */
    @Test
    public void longSessionsAreLiveAndTheUserSerializes() throws Exception {
        SessionToken token = SessionToken.parseJSONObject(new JSONObject().put("userID", "u-c01")
                .put("sessionID", "s").put("expiry", 30 * 86400).put("type", "user"));
        // 29L keeps the product a long, since 29 * 86400 * 1000 = 2,505,600,000 overflows an int.
        // If the expiry of 2,592,000 were taken as milliseconds, the session would end in about 43
        // minutes and this would fail.
        assertTrue(token.getEndTime() > System.currentTimeMillis() + 29L * 86400 * 1000);
        login("13800000001", "123456");
        // This throws NotSerializableException if the user reaches a field that cannot be
        // serialized. Only the throw matters; the bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(app().getCurrentUser());
    }
}
