/*
 * Drives the app screen by screen under Robolectric. Each round takes the intent the previous
 * screen started and builds that activity, then waits for it to show content. It prints the
 * screen's visible texts and clicks the named view to move on. The backend is started here only
 * when no base URL property is set, and only then stopped at the end.
 */
package norlator.my.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.MyMenuBackend;
import norlator.my.menu.activity.SplashActivity;
import norlator.my.menu.apis.ApiClient;

/**
 * Starts the app as its host does: SplashActivity, the launcher, under Robolectric against the
 * backend stand-in (the one at -Dmymenu.base.url, else one started here), then walks on as a guest
 * (Welcome: skip, ChooseBrowsing: browse) and prints each screen it reaches with its texts.
 * Not part of the test run: mvn -B test -Dtest=HostRun
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() throws Exception {
        // Left null when an external URL is given, which tells the end of the run not to stop
        // anything.
        MyMenuBackend backend = System.getProperty(ApiClient.BASE_URL_PROPERTY) == null ? TestBackend.start() : null;
        System.out.println("Backend: " + ApiClient.getBaseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        print(screen);
        // Runs the main-looper tasks due within three seconds, such as a delayed start of the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three rounds for three screens; the final null means the last screen is printed but not
        // clicked.
        for (String click : new String[]{"tv_skip", "tv_browse_restaurants", null}) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            final Activity shown = screen;
            // With a click pending the wait ends at once. Only the last screen waits until more
            // than eight texts show.
            TestBackend.waitUntil(() -> texts(shown.getWindow().getDecorView()).size() > 8 || click != null);
            print(screen);
            if (click != null) {
                screen.findViewById(screen.getResources().getIdentifier(click, "id", screen.getPackageName())).performClick();
            }
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /**
     * Collects texts depth-first in layout order. A hidden view hides its whole subtree, and empty
     * TextViews are skipped.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
