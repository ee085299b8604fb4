/*
 * Checks that the terms link on the sign-up form starts the terms screen and that it loads the
 * terms page from the app's bundled assets into its WebView.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionActivityTest {

    /**
     * The backend rule is still needed, as the sign-up form built here requests its country list
     * on start.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void signUpTermsLinkOpensTheLocalTermsPage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent()).setup().get();
        signUp.findViewById(R.id.tv_termsCondition).performClick();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(TermsConditionActivity.class.getName(), next.getComponent().getClassName());

        TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class, next).setup().get();
        WebView web = terms.findViewById(R.id.webView1);
        // Robolectric's WebView shadow records the requested URL instead of rendering it, so the
        // last loaded URL is what the test compares.
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());
    }
}
