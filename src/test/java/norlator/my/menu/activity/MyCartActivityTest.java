/*
 * Robolectric tests of the cart screen, reached the way the restaurant screen reaches it. openCart
 * signs in, opens restaurant 1's menu, taps rows to add dishes, taps view cart, and builds
 * MyCartActivity from the intent the landing screen started for a result. The landing activity and
 * that recorded launch stay in fields, so a test can later hand the cart's result back to the
 * landing screen. bookAndConfirm drives the book button and the confirmation dialog, then builds
 * the OrderDetailActivity the cart opens. Tests cover pick-up and dine-in booking, tables from a
 * QR scan or from the restaurant intent, fractional totals, quantity changes, saving on back, and
 * error toasts.
 */
package norlator.my.menu.activity;

import static norlator.my.menu.MenuFlow.click;
import static norlator.my.menu.MenuFlow.openRestaurant;
import static norlator.my.menu.MenuFlow.row;
import static norlator.my.menu.MenuFlow.shows;
import static norlator.my.menu.MenuFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.MenuFlow;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.scanner.CaptureActivityPortrait;
import norlator.my.menu.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MyCartActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    /**
     * Landing screen from the last openCart call; tests feed the cart's result back to it to see
     * how it reacts.
     */
    private RestaurantLandingActivity landing;
    /**
     * The cart launch recorded from the landing screen. Its intent is reused to build a second
     * cart and to address receiveResult.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * Extras for the restaurant screen. JUnit makes a new test instance for each test, so extras a
     * test adds before openCart, such as a table or another restaurant id, apply only to that
     * test.
     */
    private final Intent restaurant = new Intent().putExtra("RESTAURANT_ID", "1");

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in, so view cart opens the cart rather than the sign-in dialog
        // a guest gets.
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
    }

    /** Taps add on the given rows of restaurant 1's menu, views the cart and waits for its lines. */
    private MyCartActivity openCart(int... rows) throws Exception {
        landing = openRestaurant(restaurant);
        RecyclerView menu = landing.findViewById(R.id.recyclerView_restaurant_menu);
        // Each listed position is tapped once, and repeating a position adds another unit of that
        // dish. So openCart(1, 1, 4) puts two of row 1 and one of row 4 in the cart.
        for (int position : rows) {
            // The first tap on a row uses its add button. Once the row holds a dish that button is
            // hidden, so the plus button is tapped instead, which is why visibility is checked.
            View add = row(menu, position).findViewById(R.id.tv_addDishItem);
            (add.getVisibility() == View.VISIBLE ? add : row(menu, position).findViewById(R.id.iv_add_quantity)).performClick();
        }
        landing.findViewById(R.id.ll_view_cart).performClick();
        // The launch can come after an asynchronous step, so the test polls until one is recorded
        // and keeps it in opened. The request code shows it was started for the cart result.
        TestBackend.waitUntil(() -> (opened = shadowOf(landing).getNextStartedActivityForResult()) != null);
        assertEquals(AppConstants.RequestCode.CALL_FOR_MY_CART, opened.requestCode);
        final MyCartActivity cart = Robolectric.buildActivity(MyCartActivity.class, opened.intent).setup().get();
        // The line list gets its adapter only once the cart data has arrived; waiting for it keeps
        // the assertions off an empty screen.
        TestBackend.waitUntil(() -> ((RecyclerView) cart.findViewById(R.id.recyclerView_dish_item)).getAdapter() != null);
        return cart;
    }

    private static RecyclerView lines(Activity cart) {
        return cart.findViewById(R.id.recyclerView_dish_item);
    }

    /** Taps book, confirms, and returns the order screen the cart opens. */
    private OrderDetailActivity bookAndConfirm(final MyCartActivity cart) throws Exception {
        // Pulls and drops every launch already recorded, so the checks below see only what booking
        // starts.
        while (shadowOf(cart).getNextStartedActivity() != null) {
            // drop the screens started before booking
        }
        cart.findViewById(R.id.ll_book_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Tapping book only shows the confirmation; nothing may be launched until it is submitted.
        assertNull(shadowOf(cart).peekNextStartedActivity());
        confirm.findViewById(R.id.tv_submit).performClick();
        assertFalse(confirm.isShowing());
        final Intent[] next = new Intent[1];
        TestBackend.waitUntil(() -> (next[0] = shadowOf(cart).getNextStartedActivity()) != null);
        assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // After a confirmed booking, the cart reports RESULT_OK to the landing screen and finishes
        // itself.
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        assertTrue(cart.isFinishing());
        return Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup().get();
    }

    @Test
    public void signedInCartBooksPickUpAndOrderLinkListsIt() throws Exception {
        // Rows 1, 1 and 4 give two Hummus at KD 1 and one dish at KD 6: 3 items and KD 8.
        MyCartActivity cart = openCart(1, 1, 4);
        View screen = cart.getWindow().getDecorView();
        assertEquals("Souq Lantern", text(screen, R.id.tv_restaurant_name));
        assertEquals("Hummus", text(row(lines(cart), 0), R.id.text_restaurant_name));
        assertEquals("2", text(row(lines(cart), 0), R.id.tv_quantity));
        assertEquals("3", text(screen, R.id.tv_total_items));
        assertEquals("KD 8", text(screen, R.id.tv_total_price));

        cart.findViewById(R.id.rb_pick_up).performClick();
        OrderDetailActivity order = bookAndConfirm(cart);
        // Hands RESULT_OK back to the landing screen, as the system would after the cart finishes;
        // the landing screen then finishes too.
        shadowOf(landing).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(landing.isFinishing());

        View detail = order.getWindow().getDecorView();
        assertEquals("MM00001", text(detail, R.id.tv_order_id));
        assertEquals("Demo User", text(detail, R.id.tv_name));
        assertEquals("Pick up", text(detail, R.id.tv_order_type));
        // For a pick-up order, both table rows stay hidden.
        assertEquals(View.GONE, order.findViewById(R.id.ll_table_no).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.ll_table_name).getVisibility());

        order.findViewById(R.id.ll_view_order).performClick();
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(MyOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        final MyOrderDetailActivity orders = Robolectric.buildActivity(MyOrderDetailActivity.class, next).setup().get();
        TestBackend.waitUntil(() -> ((RecyclerView) orders.findViewById(R.id.recyclerView_order_list)).getAdapter() != null);
        assertTrue(shows(row(orders.findViewById(R.id.recyclerView_order_list), 0), "Order Id:MM00001"));
    }

    @Test
    public void dineInWithoutTableScansQrThenBooksWithThatTable() throws Exception {
        MyCartActivity cart = openCart(1);
        // With dine-in chosen and no table, the book button is relabelled with the scan title.
        // Tapping it starts the QR scanner for a result instead of the confirmation dialog.
        cart.findViewById(R.id.rb_dine_in).performClick();
        assertEquals(cart.getString(R.string.scan_qr_title_name), text(cart.getWindow().getDecorView(), R.id.tv_book_order));
        cart.findViewById(R.id.ll_book_order).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(cart).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(CaptureActivityPortrait.class.getName(), scan.intent.getComponent().getClassName());

        // Simulates the scanner returning a JSON payload; its tablename field becomes the cart's
        // table number and shows the table row.
        shadowOf(cart).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "{\"tablename\": \"T4\"}"));
        assertEquals("T4", text(cart.getWindow().getDecorView(), R.id.tv_table_number));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_table_number).getVisibility());

        OrderDetailActivity order = bookAndConfirm(cart);
        View detail = order.getWindow().getDecorView();
        assertEquals("Dine in", text(detail, R.id.tv_order_type));
        assertEquals("T4", text(detail, R.id.tv_table_name));
        assertEquals("T4", text(detail, R.id.tv_table_no));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_table_no).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.ll_table_name).getVisibility());
    }

    @Test
    public void tableFromTheRestaurantBooksDineInWithIt() throws Exception {
        // A table passed to the restaurant screen travels on to the cart. The cart starts with
        // dine-in checked and that table filled in, so booking needs no scan.
        restaurant.putExtra("TABLE_ID", "T7").putExtra("TABLE_NAME", "T7");
        MyCartActivity cart = openCart(1);
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_dine_in)).isChecked());
        assertEquals("T7", text(cart.getWindow().getDecorView(), R.id.tv_table_number));
        OrderDetailActivity order = bookAndConfirm(cart);
        assertEquals("Dine in", text(order.getWindow().getDecorView(), R.id.tv_order_type));
        assertEquals("T7", text(order.getWindow().getDecorView(), R.id.tv_table_name));
    }

    @Test
    public void fractionalPriceKeepsItsFractionInTheTotal() throws Exception {
        restaurant.putExtra("RESTAURANT_ID", "8");
        // Restaurant 8's row 2 dish costs KD 1.25, so two taps give KD 2.5. This checks that the
        // fraction survives in the line and the total.
        MyCartActivity cart = openCart(2, 2);
        assertEquals("KD 1.25", text(row(lines(cart), 0), R.id.tv_total_items));
        assertEquals("KD 2.5", text(cart.getWindow().getDecorView(), R.id.tv_total_price));
    }

    @Test
    public void errorStatusesAreToldAndBackAfterAFailedLoadLeavesUnsaved() throws Exception {
        MyCartActivity cart = openCart(1);
        // Clears the toast history so the counts below start at zero. Each count then marks one
        // failed request: booking, saving on back, and loading a new cart.
        ShadowToast.reset();
        backend.server().answerNotFound();
        cart.findViewById(R.id.rb_pick_up).performClick();
        cart.findViewById(R.id.ll_book_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        cart.findViewById(R.id.img_back_btn).performClick();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        // A failed save on back keeps the cart open.
        assertFalse(cart.isFinishing());

        // A second cart built from the same launch intent fails to load. Back from it then
        // finishes the cart with RESULT_CANCELED.
        final MyCartActivity failed = Robolectric.buildActivity(MyCartActivity.class, opened.intent).setup().get();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        failed.findViewById(R.id.img_back_btn).performClick();
        TestBackend.waitUntil(failed::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void bookWithNoOptionAsksToChoose() throws Exception {
        MyCartActivity cart = openCart(1);
        cart.findViewById(R.id.ll_book_order).performClick();
        // Neither pick-up nor dine-in is chosen, so book only shows a toast and starts neither the
        // scanner nor anything else.
        assertEquals("Please select your option.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).peekNextStartedActivityForResult());
    }

    @Test
    public void plusAndMinusChangeLinesAndZeroRemovesOne() throws Exception {
        // Rows 1 and 2 give one Hummus at KD 1 and one dish at KD 2. Plus on Hummus makes 3 items
        // and KD 4. Minus on the single KD 2 line removes that line, leaving 2 items and KD 2.
        MyCartActivity cart = openCart(1, 2);
        View screen = cart.getWindow().getDecorView();
        click(lines(cart), 0, R.id.iv_add_quantity);
        assertEquals("2", text(row(lines(cart), 0), R.id.tv_quantity));
        assertEquals("3", text(screen, R.id.tv_total_items));
        assertEquals("KD 4", text(screen, R.id.tv_total_price));
        click(lines(cart), 1, R.id.iv_remove_quantity);
        assertEquals(1, lines(cart).getAdapter().getItemCount());
        assertEquals("2", text(screen, R.id.tv_total_items));
        assertEquals("KD 2", text(screen, R.id.tv_total_price));
        assertFalse(cart.isFinishing());
    }

    @Test
    public void emptiedCartIsSavedAndLeft() throws Exception {
        final MyCartActivity cart = openCart(1);
        click(lines(cart), 0, R.id.iv_remove_quantity);
        // Removing the only line closes the cart with RESULT_CANCELED. The cart read back from the
        // server then has success "false".
        TestBackend.waitUntil(cart::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cart).getResultCode());
        assertEquals("false", MenuFlow.serverCart().getString("success"));
    }

    @Test
    public void backSavesCartAndMenuShowsReturnedLines() throws Exception {
        final MyCartActivity cart = openCart(1);
        click(lines(cart), 0, R.id.iv_add_quantity);
        cart.findViewById(R.id.img_back_btn).performClick();
        TestBackend.waitUntil(cart::isFinishing);
        // Passes the cart's own result code and data to the landing screen. The landing screen
        // updates row 1 to quantity 2 and the footer to 2 Item, and stays open.
        shadowOf(landing).receiveResult(opened.intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        assertEquals("2", text(row(landing.findViewById(R.id.recyclerView_restaurant_menu), 1), R.id.tv_quantity));
        assertEquals("2 Item", text(landing.getWindow().getDecorView(), R.id.tv_item_count));
        assertFalse(landing.isFinishing());
    }
}
