/*
 * Checks the screen that chooses between browsing restaurants and dining in; no backend is
 * involved. Browse opens HomeActivity. Dine-in starts a scan for a result, which the test answers
 * as the scanner would. A scanned JSON payload leads to RestaurantLandingActivity with the
 * restaurant and table extras, and a cancelled scan shows a toast and opens nothing.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseBrowsingActivityTest {

    private ChooseBrowsingActivity choose;

    @Before
    public void setUp() {
        choose = Robolectric.buildActivity(ChooseBrowsingActivity.class, new Intent()).setup().get();
    }

    /** Taps dine-in and answers the scan request as the camera would. */
    private void scan(int resultCode, Intent result) {
        choose.findViewById(R.id.tv_dine_in).performClick();
        // The scan request is taken from the for-result list first.
        ShadowActivity.IntentForResult request = shadowOf(choose).getNextStartedActivityForResult();
        // The same launch is also recorded in the plain started-activity list; taking it here
        // means later getNextStartedActivity calls see only what the scan result leads to.
        shadowOf(choose).getNextStartedActivity();
        shadowOf(choose).receiveResult(request.intent, resultCode, result);
    }

    @Test
    public void browseOpensHome() {
        choose.findViewById(R.id.tv_browse_restaurants).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dineInScanOpensTheRestaurantWithTheTable() {
        // The scan text is JSON with restaurant_id and tablename, and tablename fills both
        // TABLE_ID and TABLE_NAME below.
        scan(Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT,
                "{\"restaurant_id\":\"3\",\"tablename\":\"T7\"}"));
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(RestaurantLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("RESTAURANT_ID"));
        assertEquals("T7", next.getStringExtra("TABLE_ID"));
        assertEquals("T7", next.getStringExtra("TABLE_NAME"));
    }

    @Test
    public void cancelledScanShowsResultNotFound() {
        scan(Activity.RESULT_CANCELED, null);
        assertEquals("Result Not Found", ShadowToast.getTextOfLatestToast());
        // Null here means the cancelled scan started no activity after the scanner.
        assertNull(shadowOf(choose).getNextStartedActivity());
    }
}
