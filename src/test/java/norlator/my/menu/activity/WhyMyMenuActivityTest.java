/*
 * Checks that the info page fills its description, contact email and phone from the backend, and
 * that an error status gives the generic toast instead.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class WhyMyMenuActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void showsThePageContentEmailAndPhone() throws Exception {
        WhyMyMenuActivity page = Robolectric.buildActivity(WhyMyMenuActivity.class, new Intent()).setup().get();
        TextView desc = page.findViewById(R.id.tv_desc_why_my_menu);
        // Only the description is waited for; the email and phone are then read at once, as they
        // are expected from the same reply.
        TestBackend.waitUntil(() -> desc.getText().toString().startsWith("Browse the menus of restaurants"));
        assertEquals("hello@mymenu.example", ((TextView) page.findViewById(R.id.tv_my_menu_email)).getText().toString());
        assertEquals("mail us at +965 2200 0000", ((TextView) page.findViewById(R.id.tv_my_menu_mobile)).getText().toString());
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        // Not-found is set before the page is built, so its first request already gets the error
        // status.
        backend.answerNotFound();
        Robolectric.buildActivity(WhyMyMenuActivity.class, new Intent()).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
