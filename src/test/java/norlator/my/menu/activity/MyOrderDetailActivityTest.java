/*
 * Robolectric tests of the order history screen. Orders are placed for a signed-in user through
 * MenuFlow and given statuses on the backend's server. The screen is then built and polled until
 * its first row is laid out. Rows, and the dish lines nested in each row, are read through the
 * helpers below. Tests check that current orders come before previous ones, totals, the cancel
 * link, status steps and time text, cancelling through the confirm dialog, rating a dish,
 * pull-to-refresh, error toasts, and the screen with no user.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.MenuFlow;
import norlator.my.menu.TestBackend;
import norlator.my.menu.dialog.RatingReviewActivity;

@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Builds the screen with an explicit intent and waits until row 0 exists, which needs both the
     * loaded list and a layout pass.
     */
    private static MyOrderDetailActivity open() throws Exception {
        final MyOrderDetailActivity a = Robolectric.buildActivity(MyOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class)).setup().get();
        TestBackend.waitUntil(() -> row(a, 0) != null);
        return a;
    }

    /**
     * Returns null, instead of throwing, while the list has no layout manager yet, so waitUntil
     * can call it early. A row that is not laid out also gives null.
     */
    private static View row(MyOrderDetailActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.recyclerView_order_list);
        return list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Each order row holds its own RecyclerView of dish lines; position picks one line within that
     * order.
     */
    private static View line(View row, int position) {
        return ((RecyclerView) row.findViewById(R.id.recyclerView_order_item)).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int visibility(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    @Test
    public void listsCurrentOrdersBeforePreviousWithLinesTotalsAndSteps() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        // placeOrder takes a restaurant id followed by pairs of dish id and quantity. Here that is
        // two of dish 101 and one of dish 103 from restaurant 1, KD 8 in all.
        String delivered = MenuFlow.placeOrder("1", "101", "2", "103", "1");
        String inProgress = MenuFlow.placeOrder("4", "401", "1");
        String received = MenuFlow.placeOrder("1", "104", "3");
        // Only the first two orders get new statuses. The last order keeps the status it was
        // placed with and is expected first, with the cancel link.
        backend.server().setOrderStatus(delivered, "4");
        backend.server().setOrderStatus(inProgress, "2");

        MyOrderDetailActivity a = open();

        assertEquals(View.GONE, a.findViewById(R.id.ll_empty_order).getVisibility());
        View first = row(a, 0);
        assertEquals("Souq Lantern", text(first, R.id.tv_restaurant_name));
        assertEquals("Order Id:" + received, text(first, R.id.tv_order_id));
        // Three of dish 104 come to KD 12. The item count counts units, not lines.
        assertEquals("KD 12", text(first, R.id.tv_total_price));
        assertEquals("3", text(first, R.id.tv_total_items));
        assertEquals(View.VISIBLE, visibility(first, R.id.tv_cancel));
        assertEquals(View.VISIBLE, visibility(first, R.id.order_status_step_view));
        assertEquals(View.GONE, visibility(first, R.id.tv_delivery_time));
        assertEquals(View.GONE, visibility(line(first, 0), R.id.tv_rate_us));

        View second = row(a, 1);
        assertEquals("Order Id:" + inProgress, text(second, R.id.tv_order_id));
        assertEquals("Jade Wok", text(second, R.id.tv_restaurant_name));
        assertEquals(View.GONE, visibility(second, R.id.tv_cancel));
        assertEquals(View.VISIBLE, visibility(second, R.id.order_status_step_view));
        assertTrue(text(second, R.id.tv_delivery_time).startsWith("Expected Delivery in "));

        ((RecyclerView) a.findViewById(R.id.recyclerView_order_list)).scrollToPosition(2);
        // Scrolls the third row into view and waits until the list has laid it out.
        TestBackend.waitUntil(() -> row(a, 2) != null);
        View third = row(a, 2);
        assertEquals("Order Id:" + delivered, text(third, R.id.tv_order_id));
        assertEquals("KD 8", text(third, R.id.tv_total_price));
        assertEquals("3", text(third, R.id.tv_total_items));
        assertEquals(View.GONE, visibility(third, R.id.tv_cancel));
        assertEquals(View.GONE, visibility(third, R.id.order_status_step_view));
        assertTrue(text(third, R.id.tv_delivery_time).startsWith("Delivered on "));
        View mixedGrill = line(third, 1);
        assertEquals("Mixed Grill", text(mixedGrill, R.id.text_restaurant_name));
        assertEquals("1", text(mixedGrill, R.id.tv_items));
        assertEquals("KD 6", text(mixedGrill, R.id.tv_price));
        assertEquals(View.VISIBLE, visibility(mixedGrill, R.id.tv_rate_us));
    }

    @Test
    public void cancellingAReceivedOrderReloadsTheListWithItCancelled() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        String orderNo = MenuFlow.placeOrder("1", "101", "1");
        MyOrderDetailActivity a = open();

        // The cancel tap only opens a confirmation dialog; the request goes out once its submit is
        // tapped.
        row(a, 0).findViewById(R.id.tv_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitUntil(() -> "Order cancelled".equals(ShadowToast.getTextOfLatestToast()));

        // On success the screen restarts itself: it finishes and launches a new
        // MyOrderDetailActivity, which is built here to read the reloaded list.
        Intent reload = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), reload.getComponent().getClassName());
        assertTrue(a.isFinishing());
        MyOrderDetailActivity again = Robolectric.buildActivity(MyOrderDetailActivity.class, reload).setup().get();
        TestBackend.waitUntil(() -> row(again, 0) != null);
        assertEquals("Order Id:" + orderNo, text(row(again, 0), R.id.tv_order_id));
        assertTrue(text(row(again, 0), R.id.tv_delivery_time).startsWith("Cancelled in "));
        assertEquals(View.GONE, visibility(row(again, 0), R.id.tv_cancel));
    }

    @Test
    public void cancelRefusedByTheServerShowsItsMessageAndStays() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        String orderNo = MenuFlow.placeOrder("1", "101", "1");
        MyOrderDetailActivity a = open();
        // The status changes on the server after the list has loaded, so the row still offers
        // cancel but the server refuses. Its message is toasted and nothing is launched.
        backend.server().setOrderStatus(orderNo, "2");

        row(a, 0).findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        TestBackend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cancel error"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fractionalPricesAddUpAndAnErrorStatusOnCancelIsTold() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        MenuFlow.placeOrder("8", "801", "1", "802", "2");
        MyOrderDetailActivity a = open();
        // KD 4 + 2 x KD 1.250
        assertEquals("KD 6.5", text(row(a, 0), R.id.tv_total_price));
        assertEquals("3", text(row(a, 0), R.id.tv_total_items));

        // The error status starts only after the list has loaded, so only the cancel request
        // fails.
        backend.answerNotFound();
        row(a, 0).findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ratingADishOfACompletedOrderShowsItsStarsAfterwards() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        String orderNo = MenuFlow.placeOrder("1", "101", "2");
        // With the order's status changed before the screen opens, its dish line shows a rate
        // link.
        backend.server().setOrderStatus(orderNo, "3");
        MyOrderDetailActivity a = open();

        View rateLink = line(row(a, 0), 0).findViewById(R.id.tv_rate_us);
        assertEquals(View.VISIBLE, rateLink.getVisibility());
        rateLink.performClick();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(RatingReviewActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("101", rate.getStringExtra("DISH_ID"));
        // Builds the review screen from the launch that carries DISH_ID 101, sets four stars and a
        // message, and submits. The test then waits for the review screen to go to HomeActivity.
        RatingReviewActivity review = Robolectric.buildActivity(RatingReviewActivity.class, rate).setup().get();
        ((RatingBar) review.findViewById(R.id.rating_bar_id)).setRating(4);
        ((TextView) review.findViewById(R.id.et_message)).setText("Smooth");
        review.findViewById(R.id.tv_submit).performClick();
        TestBackend.waitUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen reloads from the server. The rated line now shows four stars in place of
        // the rate link.
        MyOrderDetailActivity again = open();
        View rated = line(row(again, 0), 0);
        assertEquals(View.GONE, visibility(rated, R.id.tv_rate_us));
        assertEquals(View.VISIBLE, visibility(rated, R.id.rb_rating));
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.rb_rating)).getRating(), 0f);
    }

    @Test
    public void pullToRefreshReloadsWithoutDoublingRows() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        MenuFlow.placeOrder("1", "101", "1");
        MenuFlow.placeOrder("1", "102", "1");
        MyOrderDetailActivity a = open();
        MenuFlow.placeOrder("1", "104", "1");

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeToRefresh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // on it stands in for a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = a.findViewById(R.id.recyclerView_order_list);
        // The reload installs a new adapter, so waiting for a different adapter instance shows the
        // refresh has completed.
        RecyclerView.Adapter<?> before = list.getAdapter();
        TestBackend.waitUntil(() -> list.getAdapter() != before);

        // Three orders were placed in total, one after the first load. The refreshed list holds
        // exactly those three, not the earlier rows plus the new ones.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        backend.answerNotFound();
        // Built with an empty intent; only the toast is checked.
        Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent()).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withNoUserNothingIsRequested() throws Exception {
        // No signIn here, so there is no stored user.
        MyOrderDetailActivity a = Robolectric.buildActivity(MyOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class)).setup().get();
        TestBackend.waitUntil(() -> true);

        // No dialog has been shown, and the empty-order view is visible.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty_order).getVisibility());
    }
}
