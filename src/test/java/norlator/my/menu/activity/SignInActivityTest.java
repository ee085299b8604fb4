/*
 * Tests the sign-in screen: field checks made before any request, the backend's replies to good
 * and wrong passwords, and where a good login leads. The static helpers signIn and signInDemo can
 * be called by other tests in this package to sign the demo user in the same way. signIn only
 * types and clicks, so callers that need the reply wait on isFinishing, because the activity
 * finishes itself after a good login. A guest cart held in prefs changes the destination to
 * MyCart, and one test follows that through an order and a second sign-in.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.MenuFlow;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.services.MyMenuDataIntentServices;
import norlator.my.menu.utils.AppConstants.UserPrefKey;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /** Types the pair into the sign-in screen and taps login. */
    static SignInActivity signIn(Intent intent, String email, String password) {
        // setup() runs the activity to resumed before typing, so the login click is handled by the
        // activity's own listener.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.et_emailId)).setText(email);
        ((EditText) signIn.findViewById(R.id.et_password)).setText(password);
        signIn.findViewById(R.id.ll_login).performClick();
        return signIn;
    }

    /** Signs the demo user in through the sign-in screen, as the other screens expect. */
    static void signInDemo() throws Exception {
        SignInActivity signIn = signIn(new Intent(), "demo@mymenu.example", "demo1234");
        // Returning before the activity finishes would let a caller go on while the session prefs
        // checked below are still unwritten.
        TestBackend.waitUntil(signIn::isFinishing);
    }

    /**
     * Pops the next started intent, so two calls on one activity read two different launches; if
     * nothing was started the chained getComponent throws a NullPointerException.
     */
    private static String nextClass(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void goodLoginStoresSessionStartsCartSyncAndOpensChooseBrowsing() throws Exception {
        SignInActivity signIn = signIn(new Intent(), "demo@mymenu.example", "demo1234");
        TestBackend.waitUntil(signIn::isFinishing);
        PrefStorage prefs = new PrefStorage(signIn);
        assertEquals("1", prefs.getValueString(UserPrefKey.USER_ID));
        assertEquals("demo@mymenu.example", prefs.getValueString(UserPrefKey.USER_EMAIL));
        assertEquals("Demo User", prefs.getValueString(UserPrefKey.USER_NAME));
        assertEquals("demo1234", prefs.getValueString(UserPrefKey.USER_PASSWORD));
        assertFalse(prefs.getJwtToken().isEmpty());
        // Only the request to start the service is checked; Robolectric records it without running
        // the service.
        assertEquals(MyMenuDataIntentServices.class.getName(),
                shadowOf(signIn).getNextStartedService().getComponent().getClassName());
        assertEquals(ChooseBrowsingActivity.class.getName(), nextClass(signIn));
    }

    @Test
    public void cartHeldFromBeforeSignInIsSentOnceAndMyCartOpens() throws Exception {
        // As RestaurantLandingActivity stores it for a guest: no user id yet, table kept aside.
        PrefStorage prefs = new PrefStorage(RuntimeEnvironment.getApplication());
        // The held cart has an empty user_id, restaurant "1" and dish "103" at quantity 2, and the
        // SKIP_LOGIN_LATER extra marks a sign-in reached from that guest flow.
        prefs.setValueString(UserPrefKey.REQUEST_CART_JSON,
                "{\"user_id\":\"\",\"restaurant_id\":\"1\",\"item\":[{\"dish_id\":\"103\",\"quantity\":2}]}");
        prefs.setValueString(UserPrefKey.TABLE_ID, "T4");
        prefs.setValueString(UserPrefKey.TABLE_NAME, "T4");
        SignInActivity signIn = signIn(new Intent().putExtra("SKIP_LOGIN_LATER", "SKIP_LOGIN_LATER"),
                "demo@mymenu.example", "demo1234");
        TestBackend.waitUntil(signIn::isFinishing);
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MyCartActivity.class.getName(), next.getComponent().getClassName());
        // The table name comes from TABLE_NAME in prefs, not from the sign-in intent, which
        // carries only the skip extra.
        assertEquals("T4", next.getStringExtra("TABLE_NAME"));

        MyCartActivity cart = Robolectric.buildActivity(MyCartActivity.class, next).setup().get();
        TextView name = cart.findViewById(R.id.tv_restaurant_name);
        // The restaurant name and a total of "2" items show the server now holds the cart sent at
        // sign-in.
        TestBackend.waitUntil(() -> name.getText().toString().equals("Souq Lantern"));
        assertEquals("2", ((TextView) cart.findViewById(R.id.tv_total_items)).getText().toString());

        // Once ordered, a later sign-in neither resends the held cart nor opens MyCart.
        MenuFlow.placeOrder("1", "103", "2");
        SignInActivity again = signIn(new Intent(), "demo@mymenu.example", "demo1234");
        TestBackend.waitUntil(again::isFinishing);
        assertEquals(ChooseBrowsingActivity.class.getName(), nextClass(again));
        // The server cart's success field reads "false", so nothing was sent for the second
        // sign-in, which went to ChooseBrowsing instead.
        assertEquals("false", MenuFlow.serverCart().getString("success"));
    }

    @Test
    public void emptyEmailAndPasswordAreMarked() {
        SignInActivity signIn = signIn(new Intent(), "", "");
        assertEquals(signIn.getString(R.string.error_enter_email),
                ((EditText) signIn.findViewById(R.id.et_emailId)).getError().toString());
        assertEquals(signIn.getString(R.string.error_enter_password),
                ((EditText) signIn.findViewById(R.id.et_password)).getError().toString());
    }

    @Test
    public void invalidEmailIsMarked() {
        // An email with no "@" fails only the email check, and the password error stays null, so
        // each field is marked on its own.
        SignInActivity signIn = signIn(new Intent(), "demo.mymenu.example", "demo1234");
        assertEquals(signIn.getString(R.string.error_enter_valid_email),
                ((EditText) signIn.findViewById(R.id.et_emailId)).getError().toString());
        assertNull(((EditText) signIn.findViewById(R.id.et_password)).getError());
    }

    @Test
    public void wrongPasswordShowsBackendMessage() throws Exception {
        // The toast comes with the reply, so it is waited for; the screen must stay open for
        // another try.
        SignInActivity signIn = signIn(new Intent(), "demo@mymenu.example", "wrong");
        TestBackend.waitUntil(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void skipForgotAndSignUpLinksOpenTheirScreens() {
        // links and screens are parallel arrays, index i pairing a clicked view with the activity
        // it must start. A fresh activity each round keeps one round's started intent from being
        // read by the next.
        int[] links = {R.id.tv_skip, R.id.tv_forgot, R.id.ll_signUp};
        Class<?>[] screens = {ChooseBrowsingActivity.class, ForgotActivity.class, SignUpActivity.class};
        for (int i = 0; i < links.length; i++) {
            SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, new Intent()).setup().get();
            signIn.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), nextClass(signIn));
        }
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        // A not-found status must produce the generic toast and leave the screen open.
        backend.answerNotFound();
        SignInActivity signIn = signIn(new Intent(), "demo@mymenu.example", "demo1234");
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signIn.isFinishing());
    }
}
