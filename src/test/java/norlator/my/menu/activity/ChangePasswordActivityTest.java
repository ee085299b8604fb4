/*
 * Checks the change-password screen against a fresh local backend after the demo sign-in. A valid
 * change closes the screen, and the new password then signs in. Empty, unchanged or mismatched
 * entries are refused on the screen itself. A backend refusal, or a 404 status, is shown as a
 * toast instead of crashing.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private ChangePasswordActivity change;

    @Before
    public void setUp() throws Exception {
        SignInActivityTest.signInDemo();
        change = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
    }

    /**
     * Fills the current, new and confirm fields in that order and taps save, so each test only
     * states its three inputs.
     */
    private void enter(String current, String password, String confirm) {
        ((EditText) change.findViewById(R.id.ed_currentPassword)).setText(current);
        ((EditText) change.findViewById(R.id.ed_newPassword)).setText(password);
        ((EditText) change.findViewById(R.id.ed_confirmPassword)).setText(confirm);
        change.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void goodChangeClosesTheScreenAndTheNewPasswordSignsIn() throws Exception {
        enter("demo1234", "fresh567", "fresh567");
        TestBackend.waitUntil(change::isFinishing);
        // Signing in again with the new password shows that the backend stored it; success is a
        // finished sign-in screen that opens ChooseBrowsingActivity.
        SignInActivity signIn = SignInActivityTest.signIn(new Intent(), "demo@mymenu.example", "fresh567");
        TestBackend.waitUntil(signIn::isFinishing);
        assertEquals(ChooseBrowsingActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldIsMarked() {
        // The empty new password is marked on its own field before any request is made, so no wait
        // is needed.
        enter("demo1234", "", "fresh567");
        assertEquals("This field is required .",
                ((EditText) change.findViewById(R.id.ed_newPassword)).getError().toString());
    }

    @Test
    public void newPasswordSameAsOldIsRefused() {
        // Refused on the screen itself and checked right after the click, without waiting on the
        // backend.
        enter("demo1234", "demo1234", "demo1234");
        assertEquals("Password should not be same as previous", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmDifferingFromNewIsRefused() {
        // The confirmation differs only in letter case, so the match is case-sensitive.
        enter("demo1234", "fresh567", "Fresh567");
        assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongOldPasswordShowsBackendMessage() throws Exception {
        // A wrong current password passes the local checks and reaches the backend; its message is
        // shown while the screen stays open.
        enter("guess999", "fresh567", "fresh567");
        TestBackend.waitUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        // The screen from setUp is rebuilt after switching to 404 replies, and then a valid form
        // is sent.
        backend.answerNotFound();
        change = Robolectric.buildActivity(ChangePasswordActivity.class, new Intent()).setup().get();
        enter("demo1234", "fresh567", "fresh567");
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
