package org.gj580.luban;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): runs the app in Robolectric against the stand-in backend, launches
 * the launcher's activity and saves a screenshot of its screen to target/.
 * Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The activity is found through the manifest's launcher entry rather than named, so the
        // screenshot shows whatever the app opens first.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launch);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out view to capture.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        waitFor("the start", () -> app().getLocation() != null && !app().getAllGongZhong().isEmpty());
        File shot = screenshot(activity, "start");
        System.out.println("Screenshot of " + cls.getSimpleName() + ": " + shot.getAbsolutePath());
    }
}
