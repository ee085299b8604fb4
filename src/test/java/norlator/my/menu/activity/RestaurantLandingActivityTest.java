/*
 * Robolectric tests of the restaurant screen, each opened through MenuFlow.openRestaurant with a
 * restaurant id. They check the header, rating and banner pager, and the menu list, where a
 * category takes its own row. They also check the footer cart after add, plus and minus taps,
 * fractional totals, an unknown restaurant, the reviews link, and error statuses. The guest path
 * is covered too: view cart asks the user to sign in and keeps the cart in PrefStorage.
 */
package norlator.my.menu.activity;

import static norlator.my.menu.MenuFlow.click;
import static norlator.my.menu.MenuFlow.openRestaurant;
import static norlator.my.menu.MenuFlow.row;
import static norlator.my.menu.MenuFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.MenuFlow;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.dialog.RatingReviewActivity;
import norlator.my.menu.utils.AppConstants;
import norlator.my.menu.utils.PrefStorage;

@RunWith(RobolectricTestRunner.class)
public class RestaurantLandingActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void showsRestaurantMediaMenuAndFooterCart() throws Exception {
        RestaurantLandingActivity a = openRestaurant("1");
        assertEquals("Souq Lantern", text(a.getWindow().getDecorView(), R.id.text_restaurant_name));
        assertEquals("2 Reviews", text(a.getWindow().getDecorView(), R.id.tv_reviews));
        assertEquals("Arabic", text(a.getWindow().getDecorView(), R.id.tv_cuisine_types));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rb_rating)).getRating(), 0.01f);
        ViewPager pager = a.findViewById(R.id.view_pager_banner);
        assertEquals(3, pager.getAdapter().getCount());
        // Three banner pages: the play icon shows on the first and is hidden on the second.
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.imageView_play).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.imageView_play).getVisibility());

        RecyclerView menu = a.findViewById(R.id.recyclerView_restaurant_menu);
        // Row 0 is the category header, so the first dish, Hummus, sits at row 1.
        assertEquals("Starters", text(row(menu, 0), R.id.tv_dish_category));
        assertEquals("Hummus", text(row(menu, 1), R.id.text_restaurant_name));
        // The footer cart stays hidden until something is added.
        assertEquals(View.GONE, a.findViewById(R.id.ll_cart_view).getVisibility());
        // Add then plus on Hummus, and add on row 4, give 3 units: 2 × KD 1 plus KD 6 is KD 8.
        click(menu, 1, R.id.tv_addDishItem);
        click(menu, 1, R.id.iv_add_quantity);
        click(menu, 4, R.id.tv_addDishItem);
        assertEquals("2", text(row(menu, 1), R.id.tv_quantity));
        assertEquals("3 Item", text(a.getWindow().getDecorView(), R.id.tv_item_count));
        assertEquals("KD 8", text(a.getWindow().getDecorView(), R.id.tv_total_price));
        // Minus on row 4's single unit empties that row, so its add button shows again. The footer
        // drops to 2 Item and KD 2.
        click(menu, 4, R.id.iv_remove_quantity);
        assertEquals(View.VISIBLE, row(menu, 4).findViewById(R.id.tv_addDishItem).getVisibility());
        assertEquals("2 Item", text(a.getWindow().getDecorView(), R.id.tv_item_count));
        assertEquals("KD 2", text(a.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void fractionalPriceKeepsItsFractionInTheFooter() throws Exception {
        RestaurantLandingActivity a = openRestaurant("8");
        // One unit of row 2 at restaurant 8 costs KD 1.25, and the footer keeps the fraction.
        click(a.findViewById(R.id.recyclerView_restaurant_menu), 2, R.id.tv_addDishItem);
        assertEquals("KD 1.25", text(a.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void errorStatusesAreToldAndNotACrash() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        RestaurantLandingActivity a = openRestaurant("1");
        // Signed in with one dish added, view cart sends a request. Here it fails with a toast and
        // no launch.
        click(a.findViewById(R.id.recyclerView_restaurant_menu), 1, R.id.tv_addDishItem);
        backend.server().answerNotFound();
        a.findViewById(R.id.ll_view_cart).performClick();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A second landing screen fails to load under the same error status and shows the generic
        // toast.
        Robolectric.buildActivity(RestaurantLandingActivity.class, new Intent().putExtra("RESTAURANT_ID", "1")).setup();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restaurantWithoutMediaShowsOnlyTheLogoPageAndItsLastCuisine() throws Exception {
        // Restaurant 7 has no media, so the pager holds one page with no play icon, and the
        // cuisine line reads only "Italian".
        RestaurantLandingActivity a = openRestaurant("7");
        assertEquals("Italian", text(a.getWindow().getDecorView(), R.id.tv_cuisine_types));
        ViewPager pager = a.findViewById(R.id.view_pager_banner);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.imageView_play).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.recyclerView_restaurant_menu).getVisibility());
    }

    @Test
    public void unknownRestaurantShowsEmptyState() throws Exception {
        // For an unknown id, the empty view shows and the menu list never gets an adapter.
        RestaurantLandingActivity a = openRestaurant("999");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(null, ((RecyclerView) a.findViewById(R.id.recyclerView_restaurant_menu)).getAdapter());
    }

    @Test
    public void reviewsLinkOpensRestaurantReviews() throws Exception {
        RestaurantLandingActivity a = openRestaurant("1");
        a.findViewById(R.id.tv_reviews).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RatingReviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("RESTAURANT_ID"));
    }

    @Test
    public void guestViewCartAsksToSignInAndKeepsTheCart() throws Exception {
        // No signIn here, so the user is a guest.
        RestaurantLandingActivity a = openRestaurant("1");
        RecyclerView menu = a.findViewById(R.id.recyclerView_restaurant_menu);
        click(menu, 2, R.id.tv_addDishItem);
        a.findViewById(R.id.ll_view_cart).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tv_title).contains("Login or Sign up"));
        // The cart is stored as JSON under REQUEST_CART_JSON. It holds the restaurant id and one
        // unit of dish 102, the dish on row 2.
        JSONObject cart = new JSONObject(new PrefStorage(a).getValueString(AppConstants.UserPrefKey.REQUEST_CART_JSON));
        assertEquals("1", cart.getString("restaurant_id"));
        assertEquals("[{\"dish_id\":\"102\",\"quantity\":1}]", cart.getJSONArray("item").toString());
        // Nothing is launched while the sign-in dialog is showing.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
