/*
 * Tests the OTP screen on its own, built with the extras SignUp puts in its intent for mobile
 * "55500001" and user "1". enter types a code and taps verify. Replies show as toasts or as the
 * success layout becoming visible, so each check waits for them.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class VerifyOtpActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private VerifyOtpActivity verify;

    @Before
    public void setUp() throws Exception {
        // As SignUpActivity builds it.
        Intent intent = new Intent().putExtra("MOBILE_NO", "55500001").putExtra("USER_ID", "1");
        verify = Robolectric.buildActivity(VerifyOtpActivity.class, intent).setup().get();
    }

    private void enter(String otp) {
        ((EditText) verify.findViewById(R.id.ed_otp)).setText(otp);
        verify.findViewById(R.id.tv_verify_otp).performClick();
    }

    @Test
    public void wrongOtpIsRefusedAndAResentOneVerifies() throws Exception {
        // "2222" is expected to be refused; after a resend, the code the server recorded for the
        // number must be accepted.
        enter("2222");
        TestBackend.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        verify.findViewById(R.id.tv_resendOtp).performClick();
        TestBackend.waitUntil(() -> "OTP sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
        enter(backend.server().sentOtp("55500001"));
        View success = verify.findViewById(R.id.ll_success_registeration);
        TestBackend.waitUntil(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anErrorStatusOnResendOrVerifyIsTold() throws Exception {
        backend.answerNotFound();
        verify.findViewById(R.id.tv_resendOtp).performClick();
        enter("2222");
        // Waiting for two toasts makes sure both the resend and the verify replies were handled
        // before the latest one is read.
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void successLoginLinkOpensSignIn() {
        // The login link opens sign-in straight away, with no backend call to wait for.
        verify.findViewById(R.id.tv_verify_login).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
