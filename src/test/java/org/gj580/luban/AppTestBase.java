package org.gj580.luban;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: the stand-in backend runs before the app starts, so that
 * Config.SERVER_IP points at it; the main looper is idled while Volley's threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() {
        // Runs once per test class, before any test's application starts, so Config.SERVER_IP can
        // point at the backend.
        StandInServer.ensureStarted();
    }

    /** Each test starts as a new process would: no pictures picked yet. */
    @Before
    public void freshPictureSelection() {
        // Bimp's picked pictures are held in static state; clearing them keeps an earlier test's
        // picks out of this test's forms.
        cn.gj580.luban.photo.Bimp.clearCache();
    }

    /** Requests still on their way when a test ends are not delivered to the next test's screens. */
    @After
    public void cancelPendingRequests() {
        if (app() != null) {
            app().getRequestQueue().cancelAll(request -> true);
            // stop() also ends the queue's dispatcher threads, so none of them keeps running into
            // the next test.
            app().getRequestQueue().stop();
        }
    }

    protected static LuBanApplication app() {
        return LuBanApplication.getAppInstance();
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // This is a wall-clock deadline, not the looper's, since the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // fail throws an AssertionError, which is not an Exception, so it passes the catch
                // below unwrapped.
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                // Gives the network threads time to post their answers before the next idle.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper for about this long, while answers that may still come arrive from other threads. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                // Each pass moves the looper's clock 50 ms but takes at least 20 ms of real time.
                // So settle(500) runs at most 25 passes, which is up to 1250 ms of looper time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the steps with every connection sent to a closed port, as without a network. */
    protected static void withoutNetwork(Callable<?> steps) throws Exception {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, goes to port 9 on this machine, so every
                // connection fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            steps.call();
        } finally {
            // The default selector is JVM-wide. It is restored even when the steps throw, or later
            // tests would run without a network.
            ProxySelector.setDefault(normal);
        }
    }

    /** Logs in as a seed user through the app's own login and waits for its user information. */
    protected static void login(String phone, String password) {
        app().login(phone, password, true, null);
        // Both must be set, because the token alone does not mean the user's information has
        // arrived.
        waitFor("login", () -> app().getSessionToken() != null && app().getCurrentUser() != null);
    }

    /** Draws the activity's window into target/<name>.png and returns the file. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, which a window not yet laid out has.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        // The path is relative to the working directory; without a target directory
        // FileOutputStream throws.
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
