/*
 * Drives the rating and review screen under Robolectric against the test backend, building it from
 * intents shaped like those its callers send. Where needed, each test signs in through MenuFlow,
 * sets the rating bar and comment, clicks submit, and then polls with TestBackend.waitUntil,
 * because the list and toasts appear only after the backend answers. Results are read from toasts,
 * the next started activity and the review list. Several tests open a second screen for the same
 * target, which reloads the reviews, to see the posted review listed first.
 */
package norlator.my.menu.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.MenuFlow;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.HomeActivity;
import norlator.my.menu.activity.SignInActivity;
import norlator.my.menu.apis.ApiClient;
import norlator.my.menu.apis.RestaurantInterface;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class RatingReviewActivityTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test, so backend changes made
     * in one test do not carry into the next.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /** As RestaurantLandingActivity's reviews link starts it. */
    private static RatingReviewActivity openForRestaurant(String restaurantId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingReviewActivity.class);
        intent.putExtra("RESTAURANT_ID", restaurantId);
        // Both restaurant extras are set, as the restaurant caller sets them; the dish tests set
        // DISH and DISH_ID instead.
        intent.putExtra("RESTAURANT", "RESTAURANT");
        // setup() runs create, start, resume and visible, so the views exist on return, though the
        // review list may still be empty.
        return Robolectric.buildActivity(RatingReviewActivity.class, intent).setup().get();
    }

    private static RecyclerView list(RatingReviewActivity a) {
        return a.findViewById(R.id.recyclerView_review_item);
    }

    private static String comment(RatingReviewActivity a, int position) {
        // Works only on a row the layout manager has laid out, because findViewByPosition returns
        // null otherwise; this is why callers first wait on position 0.
        return ((TextView) list(a).getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_comment)).getText().toString();
    }

    private static void submit(RatingReviewActivity a, String comment) {
        ((EditText) a.findViewById(R.id.et_message)).setText(comment);
        // The caller sets the rating first; a click with zero stars gives the "Please give a
        // rating" toast, as a later test checks.
        a.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void signedInUserRatesARestaurantAndTheReviewIsListed() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        RatingReviewActivity a = openForRestaurant("1");
        TestBackend.waitUntil(() -> list(a).getAdapter() != null);
        // The backend starts with two reviews for restaurant 1, so one submit should raise the
        // count to 3.
        assertEquals(2, list(a).getAdapter().getItemCount());

        ((RatingBar) a.findViewById(R.id.rating_bar_id)).setRating(3);
        submit(a, "Nice view");
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Thank you for your review", ShadowToast.getTextOfLatestToast());
        // After a successful post, the screen moves on to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new screen instance loads the reviews afresh, which shows that the review was stored
        // where a later load finds it.
        RatingReviewActivity again = openForRestaurant("1");
        TestBackend.waitUntil(() -> list(again).getLayoutManager().findViewByPosition(0) != null);
        assertEquals(3, list(again).getAdapter().getItemCount());
        // The newest review comes first, so position 0 holds the comment just posted.
        assertEquals("Nice view", comment(again, 0));
    }

    @Test
    public void errorStatusesAreToldAndNotACrash() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        backend.answerNotFound();
        RatingReviewActivity a = openForRestaurant("1");
        // After answerNotFound, the initial review load ends in one toast rather than a crash, and
        // the failed submit below adds a second.
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        ((RatingBar) a.findViewById(R.id.rating_bar_id)).setRating(3);
        submit(a, "Nice view");
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingReviewActivity.class);
        intent.putExtra("DISH", "DISH");
        intent.putExtra("DISH_ID", "101");
        RatingReviewActivity d = Robolectric.buildActivity(RatingReviewActivity.class, intent).setup().get();
        ((RatingBar) d.findViewById(R.id.rating_bar_id)).setRating(4);
        submit(d, "Smooth");
        // The dish screen adds two more toasts to the earlier 2, and the latest one is the generic
        // error text.
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserRatesADishFromTheDishPageAndTheReviewIsListed() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        // As DishDetailActivity's reviews link starts it: no restaurant and no order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingReviewActivity.class);
        intent.putExtra("DISH", "DISH");
        intent.putExtra("DISH_ID", "101");
        RatingReviewActivity a = Robolectric.buildActivity(RatingReviewActivity.class, intent).setup().get();
        ((RatingBar) a.findViewById(R.id.rating_bar_id)).setRating(4);
        submit(a, "Smooth");
        // A dish rating answers with its own thank-you text, which differs from the restaurant
        // text.
        TestBackend.waitUntil(() -> "Thank you for rating the dish".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RatingReviewActivity again = Robolectric.buildActivity(RatingReviewActivity.class, intent).setup().get();
        TestBackend.waitUntil(() -> list(again).getLayoutManager().findViewByPosition(0) != null);
        // The review just posted is the only one for dish 101, so the list holds exactly one row.
        assertEquals(1, list(again).getAdapter().getItemCount());
        assertEquals("Smooth", comment(again, 0));
    }

    @Test
    public void emptyCommentIsMarkedAndNothingIsSent() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        RatingReviewActivity a = openForRestaurant("1");
        ((RatingBar) a.findViewById(R.id.rating_bar_id)).setRating(5);
        // A comment of only spaces counts as empty.
        submit(a, "   ");
        // Waiting for the adapter lets the screen's initial load settle before the checks.
        TestBackend.waitUntil(() -> list(a).getAdapter() != null);

        // The expected text has a space before the full stop and must match exactly.
        assertEquals("This field is required .", ((EditText) a.findViewById(R.id.et_message)).getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void guestWhoSubmitsIsSentToSignIn() {
        // There is no signIn call and no rating, so the test also shows that the sign-in check
        // comes before the star check.
        RatingReviewActivity a = openForRestaurant("1");
        submit(a, "Lovely");

        assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingWithoutStarsShowsTheRefusalAndStays() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        RatingReviewActivity a = openForRestaurant("1");
        // There is no setRating call, so the bar stays at zero stars.
        submit(a, "No stars given");
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Please give a rating", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aDishsReviewsOpenedFromAnOrderLineAreListedOnce() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        // Creates a real order through MenuFlow and keeps its number for the rating body below.
        String orderNo = MenuFlow.placeOrder("1", "101", "1");
        backend.server().setOrderStatus(orderNo, "3");
        JsonObject rating = new JsonObject();
        rating.addProperty("star", "5");
        rating.addProperty("review_comment", "Creamy");
        rating.addProperty("order_id", orderNo);
        PrefStorage prefs = new PrefStorage(RuntimeEnvironment.getApplication());
        // Posts the rating straight through the API client with the stored JWT, so the review
        // exists before the screen opens.
        ApiClient.getClient().create(RestaurantInterface.class)
                .ratingRestaurantDish("Bearer " + prefs.getJwtToken(), "1", "101", rating).execute();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingReviewActivity.class);
        intent.putExtra("RESTAURANT_ID", "1");
        intent.putExtra("DISH", "DISH");
        intent.putExtra("DISH_ID", "101");
        // Restaurant, dish and order extras are all set, so the screen may fetch reviews by more
        // than one route; the test checks that the one review still shows only once.
        intent.putExtra("ORDER_ID", "1");
        RatingReviewActivity a = Robolectric.buildActivity(RatingReviewActivity.class, intent).setup().get();
        // Every call the screen started has been answered.
        TestBackend.waitUntil(() -> list(a).getLayoutManager().findViewByPosition(0) != null
                && ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        // One more pass after the calls settle gives any late answer a chance to add a duplicate
        // row before the count is taken.
        TestBackend.waitUntil(() -> true);

        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("Creamy", comment(a, 0));
    }
}
