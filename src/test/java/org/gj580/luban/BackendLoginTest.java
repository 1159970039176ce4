package org.gj580.luban;

import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.gj580.luban.activity.MainActivity;

import static org.junit.Assert.assertEquals;

/** The app's login and user request against the stand-in backend; the user shows on the "my" tab. */
public class BackendLoginTest extends AppTestBase {

    @Test
    public void loginThenUserInfoShowsOnMyTab() {
        login("13800000001", "123456");
        assertEquals("13800000001", app().getCurrentUser().getUserInformation().getPhoneNumber());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(103)).performClick();
        waitFor("user space", () -> main.getMainPager().getCurrentItem() == 3);
        TextView login = (TextView) main.findViewById(R.id.userSpace_login);
        assertEquals("注销", login.getText().toString());
        String name = ((TextView) main.findViewById(R.id.userSpace_userName)).getText().toString();
        assertEquals(app().getCurrentUser().getUserInformation().getNickname(), name);
    }
}
