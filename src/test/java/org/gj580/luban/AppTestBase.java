package org.gj580.luban;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInServer;
import cn.gj580.luban.db.Cache;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the stand-in backend runs before the app starts, so that
 * Config.SERVER_IP points at it; the main looper is idled while Volley's threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppTestBase.TestApplication.class)
public abstract class AppTestBase {

    /**
     * The app as the manifest names it, except at the end of each test (Robolectric's onTerminate):
     * as on a device, the app's one cache thread, which LuBanApplication.onTerminate stops for good,
     * keeps serving the tests of the JVM; a request it waits for (a RequestFuture, answered on the
     * main looper) is answered before Robolectric clears the looper.
     */
    public static class TestApplication extends LuBanApplication {
        @Override
        public void onTerminate() {
            try {
                long end = System.currentTimeMillis() + 5000;
                while (Cache.mCache.getState() == Thread.State.WAITING && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @BeforeClass
    public static void startBackend() {
        StandInServer.ensureStarted();
    }

    protected static LuBanApplication app() {
        return LuBanApplication.getAppInstance();
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as a seed user through the app's own login and waits for its user information. */
    protected static void login(String phone, String password) {
        app().login(phone, password, true, null);
        waitFor("login", () -> app().getSessionToken() != null && app().getCurrentUser() != null);
    }

    /** Draws the activity's window into target/<name>.png and returns the file. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
