/*
 * Robolectric tests of the map screen. It lays one marker view per restaurant, plus one for the
 * user, inside the fl_map FrameLayout, and opens a BottomSheetFragment for a tapped marker. open()
 * fixes the device location through NearMeFragmentTest, builds the activity, and waits for 15
 * markers before draining the main looper, so later lookups see the final layout. The tests find
 * markers by their text and check their placement, the sheet's fields, and the extras handed to
 * the restaurant screen. They also check the toast shown when the backend answers with an error
 * status.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.fragment.BottomSheetFragment;
import norlator.my.menu.fragment.NearMeFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * Scans every child of the map frame, casting each to TextView, and returns the first whose
     * text equals the name. It throws AssertionError so that a missing marker fails the test and
     * names the marker.
     */
    private static TextView marker(FrameLayout map, String name) {
        for (int i = 0; i < map.getChildCount(); i++) {
            TextView v = (TextView) map.getChildAt(i);
            if (v.getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no marker " + name);
    }

    /** Opens the map from that device position; waits for the user's marker and one per restaurant. */
    private static MapActivity open(double latitude, double longitude) throws Exception {
        NearMeFragmentTest.setDeviceLocation(latitude, longitude);
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup().get();
        // 15 is the user's marker plus one for each restaurant the backend returns at this
        // position. Waiting on the count keeps the test from reading a half-filled map.
        TestBackend.waitUntil(() -> ((FrameLayout) map.findViewById(R.id.fl_map)).getChildCount() == 15);
        // Runs the work posted to the main looper after the markers were added, so their positions
        // are settled before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    @Test
    public void markersAroundUserAndMarkerSheetOpensRestaurant() throws Exception {
        MapActivity map = open(29.3759, 47.9774);
        FrameLayout area = map.findViewById(R.id.fl_map);
        // Sakura Table lies north of the user, Souq Lantern south
        assertTrue(marker(area, "Sakura Table").getTranslationY() < 0);
        assertTrue(marker(area, "Souq Lantern").getTranslationY() > 0);

        marker(area, "Piazza Gulf").performClick();
        // Idling lets the fragment transaction started by the marker click commit, so the sheet
        // can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetFragment sheet = (BottomSheetFragment) map.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment");
        View view = sheet.getView();
        assertEquals("Piazza Gulf", ((TextView) view.findViewById(R.id.tv_restaurant_name)).getText().toString());
        assertEquals("Arabian Gulf Street, Sharq", ((TextView) view.findViewById(R.id.tv_location)).getText().toString());
        assertEquals("2 Reviews", ((TextView) view.findViewById(R.id.tv_reviews)).getText().toString());
        assertEquals("Italian", ((TextView) view.findViewById(R.id.tv_cuisines)).getText().toString());

        // The more-info row passes the restaurant's id, logo and distance on to
        // RestaurantLandingActivity as string extras.
        view.findViewById(R.id.ll_more_info).performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(RestaurantLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("RESTAURANT_ID"));
        assertEquals("logo.png", next.getStringExtra("RESTAURANT_IMAGE"));
        assertEquals("1.88", next.getStringExtra("RESTAURANT_DISTANCE"));
    }

    @Test
    public void errorStatusIsToldAndNotACrash() throws Exception {
        // From here the backend replies with an error status. The test passes once the generic
        // error toast appears, which also shows the activity build did not throw.
        backend.answerNotFound();
        Robolectric.buildActivity(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void touchOnTheNearestMarkerOpensItsSheet() throws Exception {
        MapActivity map = open(29.3405, 48.0805);
        FrameLayout area = map.findViewById(R.id.fl_map);
        // The user's marker is the last child, index 14, after the fourteen restaurant markers,
        // and shows the map_you string.
        assertEquals(map.getString(R.string.map_you), ((TextView) area.getChildAt(14)).getText().toString());

        TextView nearest = marker(area, "Tandoor Court");
        // Centre of the marker on screen: its laid-out left edge, plus its translation, plus half
        // its width. With left 100, translation 40 and width 60, x is 170; y is found the same
        // way.
        float x = nearest.getLeft() + nearest.getTranslationX() + nearest.getWidth() / 2f;
        float y = nearest.getTop() + nearest.getTranslationY() + nearest.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, are sent to the frame rather than to
        // the marker. This checks that the frame's own touch handling opens the sheet for the
        // marker at that point.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetFragment sheet = (BottomSheetFragment) map.getSupportFragmentManager().findFragmentByTag("BottomSheetFragment");
        assertEquals("Tandoor Court", ((TextView) sheet.getView().findViewById(R.id.tv_restaurant_name)).getText().toString());
    }
}
