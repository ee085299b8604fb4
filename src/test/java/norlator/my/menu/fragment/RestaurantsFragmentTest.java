/*
 * Tests the restaurants tab of HomeActivity against the test backend: the first page, paging on
 * scroll, a reload after sort and filter, and pull to refresh. openHome builds the home screen and
 * waits for the list's adapter. The cuisine and near-me tests share two static helpers:
 * pullToRefresh fires the swipe layout's listener directly, and
 * failedCallsAreToldAndLeaveNoSpinnerOrFooter takes any loaded paged list inside a
 * SwipeRefreshLayout through an error answer and then a stopped server.
 */
package norlator.my.menu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.HomeActivity;
import norlator.my.menu.activity.RestaurantLandingActivity;
import norlator.my.menu.dialog.SortFilterActivity;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsFragmentTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    HomeActivity home;
    RecyclerView list;

    private void openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        list = home.findViewById(R.id.recyclerView_restaurant);
        TestBackend.waitUntil(() -> list.getAdapter() != null);
    }

    /** Pulls the list down as a user does: the spinner shows and the refresh listener runs. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so reflection reads it;
        // getDeclaredField throws NoSuchFieldException if no such field exists.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is shown first, as a real pull shows it, so the code under test has a
        // spinner to stop.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Of a loaded home list: an error status on refresh is told; with the backend gone, a failed
     * load-more takes its footer away and a failed refresh stops its spinner.
     */
    static void failedCallsAreToldAndLeaveNoSpinnerOrFooter(TestBackend backend, RecyclerView list) throws Exception {
        // The row count with no footer, used later to check that the footer is removed.
        int rows = list.getAdapter().getItemCount();
        // The list's direct parent must be the SwipeRefreshLayout, or this cast throws.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        backend.answerNotFound();
        pullToRefresh(swipe);
        TestBackend.waitUntil(() -> !swipe.isRefreshing()
                && "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // With no server, calls fail outright instead of returning an error status.
        backend.server().stop();
        list.scrollBy(0, 100000);
        // The scroll adds a one-row loading footer at once, before the call fails, so the count is
        // rows + 1.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        // The failed load-more removes the footer, which brings the count back to rows.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == rows);
        pullToRefresh(swipe);
        // A refresh that fails with no server must still stop the spinner.
        TestBackend.waitUntil(() -> !swipe.isRefreshing());
    }

    private TextView rowText(int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void firstPageShowsRestaurantsAndBannersAndRowOpensRestaurant() throws Exception {
        openHome();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Souq Lantern", rowText(0, R.id.text_restaurant_name).getText().toString());
        assertEquals("Arabic", rowText(0, R.id.text_restaurant_cuisines).getText().toString());
        // The banner carousel holds 4 items.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.rv_banner)).getAdapter().getItemCount());
        RatingBar rating = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_rating);
        assertEquals(4.5f, rating.getRating(), 0f);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_ll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantLandingActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 is restaurant "2", and the id travels as a string extra.
        assertEquals("2", next.getStringExtra("RESTAURANT_ID"));
    }

    @Test
    public void scrollingToTheEndAppendsNextPageAndFooterGoesAtTheEnd() throws Exception {
        openHome();
        list.scrollBy(0, 100000);
        // 10 rows plus the footer.
        assertEquals(11, list.getAdapter().getItemCount());
        // Page 2 brings 4 more, so the list has 14 rows and the footer is gone.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        // Another scroll adds the footer again (15); the next load brings nothing, and the count
        // returns to 14.
        assertEquals(15, list.getAdapter().getItemCount());
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 14);
        // Rows 10 and 13 are the first and last rows of page 2; scrolling and then idling binds
        // them.
        list.scrollToPosition(10);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Umami Bay", rowText(10, R.id.text_restaurant_name).getText().toString());
        list.scrollToPosition(13);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Curry Leaf Kitchen", rowText(13, R.id.text_restaurant_name).getText().toString());
    }

    @Test
    public void sortFilterAppliedReloadsAndRefreshStartsAgain() throws Exception {
        openHome();
        home.findViewById(R.id.img_sort).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SortFilterActivity.class.getName(), request.intent.getComponent().getClassName());
        // The dialog is built from the very intent the screen sent, so it gets the same extras.
        SortFilterActivity dialog = Robolectric.buildActivity(SortFilterActivity.class, request.intent).setup().get();
        android.widget.ListView options = dialog.findViewById(R.id.filterOption_listView);
        TestBackend.waitUntil(() -> options.getAdapter() != null);
        // sort: Name; cuisines: Indian and Japanese
        options.getChildAt(0).findViewById(R.id.radio_btn).performClick();
        dialog.findViewById(R.id.text_cuisine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        options.getChildAt(1).findViewById(R.id.ll_head).performClick();
        options.getChildAt(5).findViewById(R.id.ll_head).performClick();
        dialog.findViewById(R.id.apply_tv).performClick();
        // The dialog's real result code and intent are handed back to the home screen.
        shadowOf(home).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Curry Leaf Kitchen", rowText(0, R.id.text_restaurant_name).getText().toString());

        pullToRefresh(home.findViewById(R.id.swipeToRefresh));
        // Refresh drops the sort and filter: the full first page of 10 returns, with Souq Lantern
        // first.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Souq Lantern", rowText(0, R.id.text_restaurant_name).getText().toString());
    }

    @Test
    public void failedCallsAreToldAndLeaveNoSpinnerOrFooter() throws Exception {
        openHome();
        failedCallsAreToldAndLeaveNoSpinnerOrFooter(backend, list);
    }
}
