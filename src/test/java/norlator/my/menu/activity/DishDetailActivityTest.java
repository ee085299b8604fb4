/*
 * Checks the dish detail screen opened from a restaurant menu. MenuFlow helpers open restaurant 1
 * from the local backend and tap the menu row at position 1. The landing screen starts the dish
 * screen for a result with CALL_FOR_DISH_DETAILS; the test builds DishDetailActivity from that
 * intent, waits for the dish to load, and hands its result back to the landing screen. The menu
 * row and cart totals should then show the chosen quantity. Also covered: the quantity stops at
 * zero, zero is refused, a 404 reply gives a toast, and the reviews link works.
 */
package norlator.my.menu.activity;

import static norlator.my.menu.MenuFlow.click;
import static norlator.my.menu.MenuFlow.openRestaurant;
import static norlator.my.menu.MenuFlow.row;
import static norlator.my.menu.MenuFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.dialog.RatingReviewActivity;
import norlator.my.menu.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class DishDetailActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    private RestaurantLandingActivity landing;
    /**
     * The dish launch request, kept so the test can later deliver the dish's result to the landing
     * screen as the answer to that request.
     */
    private ShadowActivity.IntentForResult opened;

    /** Opens restaurant 1 and taps its Hummus row; returns the dish screen once loaded. */
    private DishDetailActivity openHummus() throws Exception {
        landing = openRestaurant("1");
        RecyclerView menu = landing.findViewById(R.id.recyclerView_restaurant_menu);
        // Tapping the card of the Hummus row starts the dish screen for a result.
        click(menu, 1, R.id.card_ll);
        opened = shadowOf(landing).getNextStartedActivityForResult();
        // The result is later delivered under this request code, so the launch must carry
        // CALL_FOR_DISH_DETAILS.
        assertEquals(AppConstants.RequestCode.CALL_FOR_DISH_DETAILS, opened.requestCode);
        final DishDetailActivity dish = Robolectric.buildActivity(DishDetailActivity.class, opened.intent).setup().get();
        // The dish is fetched from the backend, so a filled name field marks the screen as loaded.
        TestBackend.waitUntil(() -> text(dish.getWindow().getDecorView(), R.id.tv_dish_name).equals("Hummus"));
        return dish;
    }

    @Test
    public void showsDishAndHandsQuantityBackToMenu() throws Exception {
        DishDetailActivity dish = openHummus();
        View screen = dish.getWindow().getDecorView();
        assertEquals("KD 1", text(screen, R.id.tv_dish_price));
        assertEquals("Chickpeas, tahini and lemon", text(screen, R.id.tv_dish_description));
        assertEquals("Souq Lantern", text(screen, R.id.text_restaurant_name));
        assertEquals("Arabic", text(screen, R.id.tv_cuisine_types));
        assertEquals("0 Reviews", text(screen, R.id.tv_reviews));

        // The quantity starts at 0, so two taps give 2.
        dish.findViewById(R.id.iv_add_quantity).performClick();
        dish.findViewById(R.id.iv_add_quantity).performClick();
        assertEquals("2", text(screen, R.id.tv_quantity));
        // Adding to the cart with a non-zero quantity finishes the screen with RESULT_OK and a
        // result intent.
        dish.findViewById(R.id.ll_addCart).performClick();
        assertTrue(dish.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dish).getResultCode());

        // Delivered under the original launch, the result sets the row to 2 and the footer to 2
        // items at KD 1 each, which is KD 2 in all.
        shadowOf(landing).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(dish).getResultIntent());
        RecyclerView menu = landing.findViewById(R.id.recyclerView_restaurant_menu);
        assertEquals("2", text(row(menu, 1), R.id.tv_quantity));
        assertEquals("2 Item", text(landing.getWindow().getDecorView(), R.id.tv_item_count));
        assertEquals("KD 2", text(landing.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void quantityStopsAtZeroAndZeroIsRefused() throws Exception {
        DishDetailActivity dish = openHummus();
        // Removing at the starting quantity of 0 keeps it at 0 instead of going negative.
        dish.findViewById(R.id.iv_remove_quantity).performClick();
        assertEquals("0", text(dish.getWindow().getDecorView(), R.id.tv_quantity));
        dish.findViewById(R.id.ll_addCart).performClick();
        assertEquals("Please add quantity to proceed", ShadowToast.getTextOfLatestToast());
        assertFalse(dish.isFinishing());
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        landing = openRestaurant("1");
        // The dish launch happens before switching to 404, so only the dish screen's own load
        // fails.
        click(landing.findViewById(R.id.recyclerView_restaurant_menu), 1, R.id.card_ll);
        backend.answerNotFound();
        Robolectric.buildActivity(DishDetailActivity.class, shadowOf(landing).getNextStartedActivityForResult().intent).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewsLinkOpensDishReviews() throws Exception {
        DishDetailActivity dish = openHummus();
        dish.findViewById(R.id.tv_reviews).performClick();
        Intent next = shadowOf(dish).getNextStartedActivity();
        assertEquals(RatingReviewActivity.class.getName(), next.getComponent().getClassName());
        // The reviews screen receives the dish id as a string extra.
        assertEquals("101", next.getStringExtra("DISH_ID"));
    }
}
