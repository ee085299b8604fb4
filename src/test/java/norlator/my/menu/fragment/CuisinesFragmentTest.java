/*
 * Tests the cuisines tab of HomeActivity, a two-column grid that the test backend fills page by
 * page. openGrid builds the home screen, selects the third tab, idles the main looper so the tab's
 * content attaches, and waits for the grid's adapter. The failure test passes this grid and the
 * same backend rule to the shared check in RestaurantsFragmentTest.
 */
package norlator.my.menu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.CuisineRestaurantActivity;
import norlator.my.menu.activity.HomeActivity;
import norlator.my.menu.model.CuisineModel;
import norlator.my.menu.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CuisinesFragmentTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Kept so a test can read which activity HomeActivity started after a click.
     */
    HomeActivity home;

    private RecyclerView openGrid() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = home.findViewById(R.id.recyclerView_cuisines);
        TestBackend.waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void cuisinesTabShowsGridWithCountsAndCuisineOpensItsRestaurants() throws Exception {
        RecyclerView grid = openGrid();

        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Arabic", ((TextView) first.itemView.findViewById(R.id.text_cuisines_name)).getText().toString());
        // The first cuisine's count field reads "3".
        assertEquals("3", ((TextView) first.itemView.findViewById(R.id.text_restaurant_count)).getText().toString());

        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.head_rl).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CuisineRestaurantActivity.class.getName(), next.getComponent().getClassName());
        // Position 3 is the fourth cuisine, whose id "4" arrives inside a serialized CuisineModel.
        assertEquals("4", ((CuisineModel) next.getSerializableExtra(AppConstants.IntentModel.CUISINE_MODEL)).getId());

        // page 1 holds 10 cuisines; scrolled to the end, the grid asks for page 2, which brings the last 2
        assertEquals(10, grid.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last row whatever the row height.
        grid.scrollBy(0, 100000);
        // Also waits for the holder at position 11, because the count can grow before that row is
        // bound.
        TestBackend.waitUntil(() -> grid.getAdapter().getItemCount() == 12 && grid.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Seafood", ((TextView) grid.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.text_cuisines_name)).getText().toString());
    }

    @Test
    public void failedCallsAreToldAndLeaveNoSpinnerOrFooter() throws Exception {
        RestaurantsFragmentTest.failedCallsAreToldAndLeaveNoSpinnerOrFooter(backend, openGrid());
    }
}
