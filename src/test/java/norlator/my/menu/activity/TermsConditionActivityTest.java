package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.MyMenuBackend;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TermsConditionActivityTest {

    private MyMenuBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signUpTermsLinkOpensTheLocalTermsPage() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, new Intent()).setup().get();
        signUp.findViewById(R.id.tv_termsCondition).performClick();
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(TermsConditionActivity.class.getName(), next.getComponent().getClassName());

        TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class, next).setup().get();
        WebView web = terms.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/terms.html", shadowOf(web).getLastLoadedUrl());
    }
}
