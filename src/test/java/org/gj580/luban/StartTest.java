package org.gj580.luban;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.gj580.luban.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** S1: the application starts and MainActivity's four tabs can be selected. */
public class StartTest extends AppTestBase {

    @Test
    public void appStartsAndEachTabCanBeSelected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location stand-in and the work-type request answered the application's start.
        waitFor("location and work types", () -> app().getLocation() != null && !app().getAllGongZhong().isEmpty());
        ViewPager pager = main.getMainPager();
        int[] expected = {0, 1, 3, 3}; // logged out, the order tab leads to the user space
        for (int i = 0; i < 4; i++) {
            ((RadioButton) main.findViewById(100 + i)).performClick();
            assertEquals("tab " + i, expected[i], pager.getCurrentItem());
        }
        // Turning the pager directly must also check the matching tab: page 1 checks the button
        // with id 101.
        pager.setCurrentItem(1);
        assertEquals(101, main.getBottomGroup().getCheckedRadioButtonId());
        assertNotNull(main.findViewById(org.gj580.luban.R.id.decoration_company_btn));
    }
}
