/*
 * Tests the near-me tab of HomeActivity, which lists restaurants with their distance from the
 * device's last known GPS fix. setUp grants the fine-location permission and sets that fix before
 * the activity is built, so both are in place when the screen starts, and then waits for the
 * near-me list's adapter. The tests cover the distance text, the map link, a reload after a sort
 * and filter result is fed back through receiveResult, and the shared failure check.
 */
package norlator.my.menu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.HomeActivity;
import norlator.my.menu.activity.MapActivity;
import norlator.my.menu.dialog.SortFilterActivity;
import norlator.my.menu.model.SortFilterOptionModel;

@RunWith(RobolectricTestRunner.class)
public class NearMeFragmentTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    HomeActivity home;
    RecyclerView list;

    /** Puts the device's last known GPS position in Kuwait City. */
    public static void setDeviceLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location too, so a screen that checks the permission finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Before
    public void setUp() throws Exception {
        // Coordinates are in degrees, latitude first.
        setDeviceLocation(29.3759, 47.9774);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        list = home.findViewById(R.id.recyclerView_restaurant_near_me);
        TestBackend.waitUntil(() -> list.getAdapter() != null);
    }

    private String rowText(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearestFirstWithRoundedDistanceAndMapIconOpensMap() {
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Souq Lantern", rowText(0, R.id.text_restaurant_name));
        // the backend sends 1.02 km
        assertEquals("1.0 km away", rowText(0, R.id.tv_location));

        home.findViewById(R.id.img_map).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortAndCuisinesFromDialogReloadKeepingDistances() throws Exception {
        // The sort button is found inside the NearMeFragment's own view rather than the
        // activity's, so the near-me button is the one clicked.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NearMeFragment) f.getView().findViewById(R.id.img_sort).performClick();
        }
        // The dialog itself is not run; its result is built by hand below.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SortFilterActivity.class.getName(), request.intent.getComponent().getClassName());

        ArrayList<SortFilterOptionModel> sorting = new ArrayList<>(), filters = new ArrayList<>();
        sorting.add(new SortFilterOptionModel("1", "Name", true));
        filters.add(new SortFilterOptionModel("2", "Indian", true));
        filters.add(new SortFilterOptionModel("3", "Italian", false));
        filters.add(new SortFilterOptionModel("4", "Chinese", true));
        // Result code 1 with Name checked and cuisines 2 and 4 checked; the unchecked 3 is sent
        // too, as the dialog would send it.
        shadowOf(home).receiveResult(request.intent, 1,
                new Intent().putExtra("SORTING", sorting).putExtra("FILTERS", filters));

        // The filtered reload gives 6 rows, and they still carry distances.
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Curry Leaf Kitchen", rowText(0, R.id.text_restaurant_name));
        assertEquals("34.5 km away", rowText(0, R.id.tv_location));
    }

    @Test
    public void failedCallsAreToldAndLeaveNoSpinnerOrFooter() throws Exception {
        RestaurantsFragmentTest.failedCallsAreToldAndLeaveNoSpinnerOrFooter(backend, list);
    }
}
