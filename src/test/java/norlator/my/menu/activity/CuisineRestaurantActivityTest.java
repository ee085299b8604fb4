/*
 * Checks the restaurant list for one cuisine against a fresh local backend. The screen is opened
 * with the CuisineModel extra that the cuisine list passes. The list is paged: the first page
 * fills the view, so the next page is asked for at once, and its reply removes the loading footer,
 * leaving four rows. The sort dialog is built from the launched intent and its result is fed back,
 * after which the reloaded list is checked. A 404 backend gives an error toast.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.dialog.SortFilterActivity;
import norlator.my.menu.model.CuisineModel;
import norlator.my.menu.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CuisineRestaurantActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    CuisineRestaurantActivity activity;
    /**
     * The restaurant RecyclerView; its adapter is only set after the first page has arrived.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // as CuisineListAdapter builds it for the Chinese cuisine
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuisineRestaurantActivity.class)
                .putExtra(AppConstants.IntentModel.CUISINE_MODEL, new CuisineModel(new JSONObject(
                        "{\"id\":\"4\",\"name\":\"Chinese\",\"photo\":null,\"totalrestaurant\":\"4\"}")));
        activity = Robolectric.buildActivity(CuisineRestaurantActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerView_restaurant);
        // Because the adapter appears only after the first reply, its presence marks the first
        // page as loaded.
        TestBackend.waitUntil(() -> list.getAdapter() != null);
    }

    /**
     * Reads the name in one row; findViewHolderForAdapterPosition returns null for a row that is
     * not laid out, so callers wait for the row first.
     */
    private String name(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_restaurant_name)).getText().toString();
    }

    @Test
    public void showsOnlyThatCuisinesRestaurantsAndNoFooterPastTheLastPage() throws Exception {
        assertEquals("Chinese", ((TextView) activity.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals("Jade Wok", name(0));
        // the whole page is in view, so page 2 is asked for at once; its "0" takes the footer away
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Curry Leaf Kitchen", name(3));
    }

    @Test
    public void sortDialogHasNoCuisineTabAndItsSortReloadsTheList() throws Exception {
        // Sort opens SortFilterActivity for a result, and the test builds that activity from the
        // request intent.
        activity.findViewById(R.id.tv_sort).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SortFilterActivity dialog = Robolectric.buildActivity(SortFilterActivity.class, request.intent).setup().get();
        // The dialog's options are filled in later, so the test waits for the option list's
        // adapter before reading the dialog.
        TestBackend.waitUntil(() -> ((android.widget.ListView) dialog.findViewById(R.id.filterOption_listView)).getAdapter() != null);
        // The cuisine tab is hidden because this list is already limited to one cuisine.
        assertEquals(View.GONE, dialog.findViewById(R.id.text_cuisine).getVisibility());

        // the first sort (Name) comes checked
        dialog.findViewById(R.id.apply_tv).performClick();
        Intent result = shadowOf(dialog).getResultIntent();
        // Applying only a sort adds no FILTERS extra to the result.
        assertFalse(result.hasExtra("FILTERS"));
        // Handing the dialog's result back makes the screen reload the list; the wait below sees a
        // different restaurant first under the name sort.
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), result);
        // the reloaded page asks for page 2 again; its "0" takes the footer away
        TestBackend.waitUntil(() -> list.getAdapter().getItemCount() == 4 && name(0).equals("Curry Leaf Kitchen"));
    }

    @Test
    public void errorStatusIsToldAndNotACrash() throws Exception {
        backend.answerNotFound();
        // The screen is rebuilt from the same intent after switching to 404, so its first page
        // request fails and the failure is shown as a toast.
        Robolectric.buildActivity(CuisineRestaurantActivity.class, activity.getIntent()).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
