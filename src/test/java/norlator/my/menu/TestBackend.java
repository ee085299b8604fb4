package norlator.my.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import backend.MyMenuBackend;
import norlator.my.menu.MyMenuFilterData.MyMenuFilterData;
import norlator.my.menu.apis.ApiClient;

/**
 * Starts a fresh backend stand-in on a free port for each test and points the app at it; waits on
 * the main looper for the app's replies.
 */
public final class TestBackend extends ExternalResource {

    private MyMenuBackend server;

    @Override
    protected void before() throws IOException {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public MyMenuBackend server() {
        return server;
    }

    /** From now on every call, also of a screen already open, is answered 404 (Retrofit: body null). */
    public void answerNotFound() {
        server.answerNotFound();
    }

    public static MyMenuBackend start() throws IOException {
        MyMenuBackend backend = MyMenuBackend.start(0);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://localhost:" + backend.port() + "/");
        MyMenuFilterData.selectedMenuList.clear();
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
