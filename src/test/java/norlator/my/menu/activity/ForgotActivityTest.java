/*
 * Covers password recovery against a fresh local backend: the forgot screen, the OTP check, the
 * reset, and signing in again with the new password. Each screen is built from the intent that the
 * previous one started. The OTP is read from what the server object recorded as sent, because it
 * is not passed between screens. Also checked: an empty mobile number is marked on its field, and
 * an unknown number or a 404 reply gives a toast and starts nothing.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import norlator.my.menu.utils.AppConstants.UserPrefKey;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private ForgotActivity forgot;

    @Before
    public void setUp() throws Exception {
        forgot = Robolectric.buildActivity(ForgotActivity.class, new Intent()).setup().get();
    }

    /**
     * Types the mobile number and taps the enter control.
     */
    private void enter(String mobile) {
        ((EditText) forgot.findViewById(R.id.et_mobile)).setText(mobile);
        forgot.findViewById(R.id.ll_enter).performClick();
    }

    @Test
    public void otpThenResetLetsTheUserSignInWithTheNewPassword() throws Exception {
        enter("55500001");
        // peek leaves the intent queued, so getNextStartedActivity can take it right after the
        // wait ends.
        TestBackend.waitUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent otpIntent = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ForgotOtpVerifyActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("", new PrefStorage(forgot).getValueString(UserPrefKey.USER_ID)); // still a guest

        ForgotOtpVerifyActivity otp = Robolectric.buildActivity(ForgotOtpVerifyActivity.class, otpIntent).setup().get();
        // The OTP is not in the intent, so it is taken from what the backend recorded as sent to
        // that number.
        assertNull(otpIntent.getStringExtra("OTP_NO"));
        ((EditText) otp.findViewById(R.id.et_otp)).setText(backend.server().sentOtp("55500001"));
        otp.findViewById(R.id.ll_reset).performClick();
        TestBackend.waitUntil(otp::isFinishing);
        Intent resetIntent = shadowOf(otp).getNextStartedActivity();
        // The OTP screen passes the backend's user id for that number on to the reset screen.
        assertEquals("1", resetIntent.getStringExtra("USER_ID"));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent).setup().get();
        ((EditText) reset.findViewById(R.id.et_new_password)).setText("fresh567");
        ((EditText) reset.findViewById(R.id.et_confirm_password)).setText("fresh567");
        reset.findViewById(R.id.ll_reset).performClick();
        View success = reset.findViewById(R.id.ll_success);
        // Success is shown in place on the reset screen, so the test waits for that view instead
        // of for the activity to finish.
        TestBackend.waitUntil(() -> success.getVisibility() == View.VISIBLE);

        reset.findViewById(R.id.tv_verify_login).performClick();
        // The login link's intent builds the sign-in screen, and signing in with the new password
        // opens ChooseBrowsingActivity.
        SignInActivity signIn = SignInActivityTest.signIn(shadowOf(reset).getNextStartedActivity(),
                "demo@mymenu.example", "fresh567");
        TestBackend.waitUntil(signIn::isFinishing);
        assertEquals(ChooseBrowsingActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMobileIsMarked() {
        // The empty number is refused with a field error before any request is made, so no wait is
        // needed.
        enter("");
        assertEquals(forgot.getString(R.string.error_enter_mobile),
                ((EditText) forgot.findViewById(R.id.et_mobile)).getError().toString());
    }

    @Test
    public void unknownMobileShowsMessage() throws Exception {
        enter("55599999");
        TestBackend.waitUntil(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // The unknown number stops at the message, and the OTP screen is not started.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        backend.answerNotFound();
        // A well-formed number still reaches the backend, which now answers 404.
        enter("55500001");
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
