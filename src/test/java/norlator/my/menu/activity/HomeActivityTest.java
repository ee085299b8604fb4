/*
 * Robolectric tests of the home screen's tabs and header links. For a guest and then for a
 * signed-in user, they check which screen each tap launches. Each test builds HomeActivity through
 * setup(), then reads the launch request that Robolectric records in place of starting the next
 * screen.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Taps the view with the given id and returns the class name of the activity it asked to
     * start. If the tap started nothing, the call chain throws a NullPointerException.
     */
    private static String clickAndNext(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void guestSeesThreeTabsAndHeaderLinksWithAccountAskingToSignIn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(SearchRestaurantActivity.class.getName(), clickAndNext(home, R.id.img_search));
        assertEquals(MyOrderDetailActivity.class.getName(), clickAndNext(home, R.id.tv_my_orders));
        assertEquals(WhyMyMenuActivity.class.getName(), clickAndNext(home, R.id.tv_why_my_menu));
        // With no stored user id, the account link leads to sign-in.
        assertEquals(SignInActivity.class.getName(), clickAndNext(home, R.id.tv_account));
    }

    @Test
    public void signedInUserOpensAccount() {
        // Stores user id "1" before the activity is built, so the account link goes to the account
        // screen instead of sign-in.
        new PrefStorage(RuntimeEnvironment.getApplication()).setValueString(AppConstants.UserPrefKey.USER_ID, "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        assertEquals(AccountActivity.class.getName(), clickAndNext(home, R.id.tv_account));
    }
}
