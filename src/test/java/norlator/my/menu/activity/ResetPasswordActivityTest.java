/*
 * Robolectric tests of the reset-password screen, built with user id "1". enter() fills the new
 * and confirm fields and taps reset. The tests check three cases. Mismatched passwords are stopped
 * on the form with no toast. The backend's refusal without a verified OTP appears as a toast while
 * the success view stays hidden. An error status gives the generic toast.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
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
public class ResetPasswordActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private ResetPasswordActivity reset;

    @Before
    public void setUp() throws Exception {
        reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("USER_ID", "1")).setup().get();
    }

    /**
     * Fills both fields and taps reset; any reply arrives asynchronously, so callers wait on the
     * toast.
     */
    private void enter(String password, String confirm) {
        ((EditText) reset.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) reset.findViewById(R.id.et_confirm_password)).setText(confirm);
        reset.findViewById(R.id.ll_reset).performClick();
    }

    @Test
    public void differingPasswordsAreRefused() {
        enter("fresh567", "fresh568");
        assertEquals(reset.getString(R.string.error_no_match_password),
                ((EditText) reset.findViewById(R.id.et_confirm_password)).getError().toString());
        // No toast is shown; the mismatch is reported only as the confirm field's error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetWithoutAVerifiedOtpShowsBackendMessage() throws Exception {
        enter("fresh567", "fresh567");
        TestBackend.waitUntil(() -> "Please verify the OTP first".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, reset.findViewById(R.id.ll_success).getVisibility());
    }

    @Test
    public void anErrorStatusIsTold() throws Exception {
        backend.answerNotFound();
        enter("fresh567", "fresh567");
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
