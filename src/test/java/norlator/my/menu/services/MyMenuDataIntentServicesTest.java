/*
 * Checks that cart quantities kept on the server flow back into the local menu selection through
 * MyMenuDataIntentServices. The test adds a dish and raises its quantity through MenuFlow's
 * helpers, opens the cart, and confirms the static selection list is still empty. It then runs by
 * hand the service the app started and sees the list filled. A second restaurant screen then shows
 * the quantity, item count and total taken from that list.
 */
package norlator.my.menu.services;

import static norlator.my.menu.MenuFlow.click;
import static norlator.my.menu.MenuFlow.openRestaurant;
import static norlator.my.menu.MenuFlow.row;
import static norlator.my.menu.MenuFlow.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norlator.my.menu.MenuFlow;
import norlator.my.menu.MyMenuFilterData.MyMenuFilterData;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.RestaurantLandingActivity;

@RunWith(RobolectricTestRunner.class)
public class MyMenuDataIntentServicesTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void serverCartQuantitiesComeBackToTheMenu() throws Exception {
        MenuFlow.signIn(RuntimeEnvironment.getApplication());
        final RestaurantLandingActivity first = openRestaurant("1");
        RecyclerView menu = first.findViewById(R.id.recyclerView_restaurant_menu);
        click(menu, 1, R.id.tv_addDishItem);
        click(menu, 1, R.id.iv_add_quantity);
        first.findViewById(R.id.ll_view_cart).performClick();
        // Waits until the cart screen has been started for a result.
        TestBackend.waitUntil(() -> shadowOf(first).getNextStartedActivityForResult() != null);
        // The static selectedMenuList is empty here, so any quantities seen later must come from
        // the service.
        assertEquals(0, MyMenuFilterData.selectedMenuList.size());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyMenuDataIntentServices.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services without running them, so the test builds the
        // service and calls onHandleIntent on the test thread with the same intent.
        Robolectric.buildIntentService(MyMenuDataIntentServices.class, started).create().get().onHandleIntent(started);
        assertEquals(1, MyMenuFilterData.selectedMenuList.size());

        RestaurantLandingActivity again = openRestaurant("1");
        // Adding the dish and pressing add once gives quantity 2, which shows as "2 Item" and a
        // total of KD 2.
        assertEquals("2", text(row(again.findViewById(R.id.recyclerView_restaurant_menu), 1), R.id.tv_quantity));
        assertEquals("2 Item", text(again.getWindow().getDecorView(), R.id.tv_item_count));
        assertEquals("KD 2", text(again.getWindow().getDecorView(), R.id.tv_total_price));
    }
}
