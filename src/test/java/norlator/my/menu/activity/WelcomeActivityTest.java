/*
 * Checks that each welcome button starts its own screen and finishes the welcome activity, taking
 * it off the back stack.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norlator.my.menu.R;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void signInSignUpAndSkipOpenTheirScreens() {
        // buttons and screens are parallel arrays; each round builds a new activity, as the
        // previous one has finished.
        int[] buttons = {R.id.tv_sign_in, R.id.tv_sign_up, R.id.tv_skip};
        Class<?>[] screens = {SignInActivity.class, SignUpActivity.class, ChooseBrowsingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup().get();
            welcome.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            assertTrue(welcome.isFinishing());
        }
    }
}
