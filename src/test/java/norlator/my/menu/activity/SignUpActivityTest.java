/*
 * Tests the sign-up form, from its local checks through the backend reply to the OTP step that
 * follows. setUp waits until the country code reads "+965", because the country list comes from
 * the backend and the form must not be filled before it has loaded. fill always enters the same
 * mobile number and taps sign up; assertRefused waits for a given toast and then checks that no
 * next screen was started. The good path follows the started VerifyOtp intent and enters the code
 * the test server recorded for that number.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
public class SignUpActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private SignUpActivity signUp;

    @Before
    public void setUp() throws Exception {
        signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent()).setup().get();
        TextView code = signUp.findViewById(R.id.tv_countryCode);
        // Without this wait a test could select or read the country spinner before its items
        // exist.
        TestBackend.waitUntil(() -> code.getText().toString().startsWith("+965"));
    }

    /**
     * The fixed mobile number is the one the good-path test later finds in the OTP intent and
     * looks up on the server.
     */
    private void fill(String name, String email, String password, String confirm, boolean terms) {
        ((EditText) signUp.findViewById(R.id.et_name)).setText(name);
        ((EditText) signUp.findViewById(R.id.et_mobile)).setText("55512345");
        ((EditText) signUp.findViewById(R.id.et_emailId)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        ((EditText) signUp.findViewById(R.id.et_confirm_password)).setText(confirm);
        ((CheckBox) signUp.findViewById(R.id.checkbox_termsCondition)).setChecked(terms);
        signUp.findViewById(R.id.tv_signUp).performClick();
    }

    private void assertRefused(String toast) throws Exception {
        // The toast is waited for first; checking for no started activity at once could pass
        // before the reply had even arrived.
        TestBackend.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void goodFormCreatesUserAndTheOtpVerifiesTheNumber() throws Exception {
        // After loading, the spinner's selected item is expected to be KUWAIT.
        assertEquals("KUWAIT", ((Spinner) signUp.findViewById(R.id.spinner_country)).getSelectedItem());
        fill("Sara Ali", "sara@mymenu.example", "secret12", "secret12", true);
        TestBackend.waitUntil(signUp::isFinishing);
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(VerifyOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("55512345", next.getStringExtra("MOBILE_NO"));
        // The new account's id arrives as "2" and is handed on to the OTP screen with the number.
        assertEquals("2", next.getStringExtra("USER_ID"));

        VerifyOtpActivity verify = Robolectric.buildActivity(VerifyOtpActivity.class, next).setup().get();
        // The code is not in the intent, so the test fetches it from the server's record with
        // sentOtp.
        assertNull(next.getStringExtra("OTP_NO"));
        ((EditText) verify.findViewById(R.id.ed_otp)).setText(backend.server().sentOtp("55512345"));
        verify.findViewById(R.id.tv_verify_otp).performClick();
        View success = verify.findViewById(R.id.ll_success_registeration);
        // Verification counts as done when the success layout shows and the verify layout is gone.
        TestBackend.waitUntil(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.findViewById(R.id.ll_verify_otp).getVisibility());
    }

    @Test
    public void emptyFieldIsMarked() {
        // An empty email is marked on the field itself with the required-field text at the click,
        // and nothing is started.
        fill("Sara Ali", "", "secret12", "secret12", true);
        assertEquals("This field is required .",
                ((EditText) signUp.findViewById(R.id.et_emailId)).getError().toString());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void badEmailIsRefused() throws Exception {
        // An address with no dot after "@" is refused through a toast rather than a field error.
        fill("Sara Ali", "sara@mymenu", "secret12", "secret12", true);
        assertRefused("Please enter valid Email id");
    }

    @Test
    public void differingPasswordsAreRefused() throws Exception {
        fill("Sara Ali", "sara@mymenu.example", "secret12", "secret13", true);
        assertRefused("Password does not match");
    }

    @Test
    public void noCountryIsRefused() throws Exception {
        ((Spinner) signUp.findViewById(R.id.spinner_country)).setSelection(0);
        fill("Sara Ali", "sara@mymenu.example", "secret12", "secret12", true);
        assertRefused("Please select Country");
    }

    @Test
    public void untickedTermsAreRefused() throws Exception {
        fill("Sara Ali", "sara@mymenu.example", "secret12", "secret12", false);
        assertRefused("Please select Terms & Conditions");
    }

    @Test
    public void usedEmailShowsBackendMessage() throws Exception {
        // The email of the existing demo account is refused, with the message taken from the
        // backend.
        fill("Sara Ali", "demo@mymenu.example", "secret12", "secret12", true);
        assertRefused("This email is already registered");
    }

    @Test
    public void anErrorStatusOnSignUpOrTheCountryListIsTold() throws Exception {
        // Not-found is set after setUp has loaded the countries, so the first toast comes from
        // sign-up and the second from the country list of a newly built form, two in all.
        backend.answerNotFound();
        fill("Sara Ali", "sara@mymenu.example", "secret12", "secret12", true);
        assertRefused("Something went wrong. Please try again.");
        Robolectric.buildActivity(SignUpActivity.class, new Intent()).setup();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
    }
}
