/*
 * Checks the OTP screen built with the mobile number and user id that the forgot screen passes,
 * against a fresh local backend. A wrong code is refused. A resent code taken from the backend
 * opens ResetPasswordActivity. 404 replies to both resend and verify each give a toast, and the
 * screen does not move on.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
public class ForgotOtpVerifyActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private ForgotOtpVerifyActivity otp;

    @Before
    public void setUp() throws Exception {
        // As ForgotActivity builds it.
        Intent intent = new Intent().putExtra("MOBILE_NO", "55500001").putExtra("USER_ID", "1");
        // The screen is built straight from this intent, so the tests do not depend on the forgot
        // screen.
        otp = Robolectric.buildActivity(ForgotOtpVerifyActivity.class, intent).setup().get();
    }

    private void enter(String code) {
        ((EditText) otp.findViewById(R.id.et_otp)).setText(code);
        otp.findViewById(R.id.ll_reset).performClick();
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        enter("2222");
        TestBackend.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void resentOtpOpensResetPassword() throws Exception {
        otp.findViewById(R.id.tv_resendOtp).performClick();
        TestBackend.waitUntil(() -> "OTP sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
        // The resent code is read from what the backend recorded for the number; it is read only
        // after the resend toast, once the resend has been answered.
        enter(backend.server().sentOtp("55500001"));
        TestBackend.waitUntil(otp::isFinishing);
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anErrorStatusOnResendOrVerifyIsTold() throws Exception {
        backend.answerNotFound();
        otp.findViewById(R.id.tv_resendOtp).performClick();
        enter("2222");
        // Two toasts, one for each failed call, show that both the resend and the verify were
        // answered with the error.
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }
}
