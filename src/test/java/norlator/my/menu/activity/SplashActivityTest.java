/*
 * Tests the launch screen's timed hand-off and its use of a saved login. The main looper is moved
 * on by hand with idleFor, which pins the delay between 2900 and 3100 ms. saveLogin puts an email,
 * a password and a stale token into prefs before launch, which then chooses between signing in
 * again and sending the user to SignIn. After a good saved login the token must change, and a
 * profile load on AccountActivity checks that the new token is the one later calls use.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.utils.AppConstants.UserPrefKey;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    private SplashActivity launch() {
        // The MAIN and LAUNCHER intent is the same kind a home-screen icon sends.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private PrefStorage saveLogin(String password) {
        PrefStorage prefs = new PrefStorage(RuntimeEnvironment.getApplication());
        prefs.setValueString(UserPrefKey.USER_EMAIL, "demo@mymenu.example");
        prefs.setValueString(UserPrefKey.USER_PASSWORD, password);
        // A known stale token lets the test see that the new sign-in wrote a different one.
        prefs.setJwtToken("stale-token");
        return prefs;
    }

    @Test
    public void launcherWithNothingSavedOpensWelcomeAfterDelay() {
        SplashActivity splash = launch();
        // No screen has started at 2900 ms; 200 ms more passes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginSignsInAgainAndLaterCallsSendTheNewToken() throws Exception {
        PrefStorage prefs = saveLogin("demo1234");
        SplashActivity splash = launch();
        // 3000 ms reaches the delay, and waitUntil then covers the network reply to the new
        // sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TestBackend.waitUntil(splash::isFinishing);
        assertEquals(ChooseBrowsingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals("stale-token", prefs.getJwtToken());

        // The profile call needs the user's current token.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, new Intent()).setup().get();
        EditText email = account.findViewById(R.id.et_user_email);
        TestBackend.waitUntil(() -> email.getText().toString().equals("demo@mymenu.example"));
    }

    @Test
    public void refusedSavedLoginOpensSignIn() throws Exception {
        // The saved password is one the backend refuses.
        saveLogin("not-the-password");
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // peekNextStartedActivity leaves the intent in place, so the following get still finds it.
        TestBackend.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorStatusOnTheSavedLoginIsTold() throws Exception {
        saveLogin("demo1234");
        // Not-found is set after the login is saved and before launch, so the status comes on the
        // saved sign-in.
        backend.answerNotFound();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
