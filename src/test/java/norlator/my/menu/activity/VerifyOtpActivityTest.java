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
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class VerifyOtpActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private VerifyOtpActivity verify;

    @Before
    public void setUp() throws Exception {
        // As SignUpActivity builds it, here with an OTP that has since been replaced.
        Intent intent = new Intent().putExtra("MOBILE_NO", "55500001").putExtra("OTP_NO", "1111")
                .putExtra("USER_ID", "1");
        verify = Robolectric.buildActivity(VerifyOtpActivity.class, intent).setup().get();
    }

    private void enter(String otp) {
        ((EditText) verify.findViewById(R.id.ed_otp)).setText(otp);
        verify.findViewById(R.id.tv_verify_otp).performClick();
    }

    @Test
    public void wrongOtpIsRefusedAndAResentOneVerifies() throws Exception {
        enter("2222");
        assertEquals("Please Enter Correct OTP", ShadowToast.getTextOfLatestToast());

        verify.findViewById(R.id.tv_resendOtp).performClick();
        TestBackend.waitUntil(() -> "OTP sent to your mobile number".equals(ShadowToast.getTextOfLatestToast()));
        enter(new PrefStorage(verify).getValueString("OTP"));
        View success = verify.findViewById(R.id.ll_success_registeration);
        TestBackend.waitUntil(() -> success.getVisibility() == View.VISIBLE);
    }

    @Test
    public void successLoginLinkOpensSignIn() {
        verify.findViewById(R.id.tv_verify_login).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }
}
