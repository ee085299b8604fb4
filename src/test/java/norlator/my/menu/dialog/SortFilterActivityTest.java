/*
 * Exercises the sort and cuisine-filter dialog as the restaurant list opens it, with options
 * fetched from the test backend unless the caller passes its own sorting list. Tests open it
 * through open(), which waits for the option list's adapter. They then click rows and read the
 * result code and the SORTING and FILTERS lists returned in the result intent. row() idles the
 * main looper first, so the ListView has relaid its children after a click or a tab change.
 */
package norlator.my.menu.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.model.SortFilterOptionModel;
import norlator.my.menu.utils.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SortFilterActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();
    /**
     * Set by open() and used by the helpers within one test.
     */
    SortFilterActivity dialog;
    ListView options;

    /** Opens the dialog as RestaurantsFragment does, with the lists it holds. */
    private void open(ArrayList<SortFilterOptionModel> sorting) throws Exception {
        // An empty FILTERS list and the given SORTING list stand for the state the caller holds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortFilterActivity.class)
                .putExtra("CALL_TYPE", AppConstants.RESTAURANT_LIST)
                .putExtra("FILTERS", new ArrayList<SortFilterOptionModel>())
                .putExtra("SORTING", sorting);
        dialog = Robolectric.buildActivity(SortFilterActivity.class, intent).setup().get();
        options = dialog.findViewById(R.id.filterOption_listView);
        TestBackend.waitUntil(() -> options.getAdapter() != null);
    }

    private CompoundButton row(int position, int id) {
        // getChildAt counts visible children, so it matches adapter positions only while the list
        // is not scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        return options.getChildAt(position).findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static String checkedIds(Intent result, String key) {
        StringBuilder ids = new StringBuilder();
        // Joins the ids of checked entries in list order with spaces; for example, checked ids 1
        // and 4 give "1 4", and none checked gives "".
        for (SortFilterOptionModel m : (ArrayList<SortFilterOptionModel>) result.getSerializableExtra(key)) {
            if (m.isChecked()) ids.append(m.getId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void sortIsSingleChoiceCuisinesManyAndApplyReturnsBoth() throws Exception {
        open(new ArrayList<SortFilterOptionModel>());
        // Three sort options come back, and the first is checked by default.
        assertEquals(3, options.getAdapter().getCount());
        assertTrue(row(0, R.id.radio_btn).isChecked());
        // The options act as radio buttons: checking row 2 clears row 0.
        row(2, R.id.radio_btn).performClick();
        assertFalse(row(0, R.id.radio_btn).isChecked());
        assertTrue(row(2, R.id.radio_btn).isChecked());

        dialog.findViewById(R.id.text_cuisine).performClick();
        // The cuisine tab replaces the list with twelve cuisine rows.
        assertEquals(12, options.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        options.getChildAt(0).findViewById(R.id.ll_head).performClick();
        options.getChildAt(3).findViewById(R.id.ll_head).performClick();
        options.getChildAt(5).findViewById(R.id.ll_head).performClick();
        // Clicking row 5 twice toggles it back off, leaving rows 0 and 3 checked, which gives the
        // filter result "1 4".
        options.getChildAt(5).findViewById(R.id.ll_head).performClick();
        assertTrue(row(0, R.id.checkbox_btn).isChecked());

        dialog.findViewById(R.id.apply_tv).performClick();
        assertTrue(dialog.isFinishing());
        // Apply returns code 1, which is not RESULT_OK (-1), so a caller must check for 1.
        assertEquals(1, shadowOf(dialog).getResultCode());
        // Sort row 2 carries id 3.
        assertEquals("3", checkedIds(shadowOf(dialog).getResultIntent(), "SORTING"));
        assertEquals("1 4", checkedIds(shadowOf(dialog).getResultIntent(), "FILTERS"));
    }

    @Test
    public void clearUnchecksAllAndReturns() throws Exception {
        open(new ArrayList<SortFilterOptionModel>());
        dialog.findViewById(R.id.text_cuisine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        options.getChildAt(1).findViewById(R.id.ll_head).performClick();

        // Clear unchecks every option, the default sort included, and still returns code 1.
        dialog.findViewById(R.id.clear_tv).performClick();
        assertEquals(1, shadowOf(dialog).getResultCode());
        assertEquals("", checkedIds(shadowOf(dialog).getResultIntent(), "SORTING"));
        assertEquals("", checkedIds(shadowOf(dialog).getResultIntent(), "FILTERS"));
    }

    @Test
    public void closeReturnsNothing() throws Exception {
        open(new ArrayList<SortFilterOptionModel>());
        dialog.findViewById(R.id.img_close).performClick();
        assertTrue(dialog.isFinishing());
        // Close finishes without setResult, so Android reports RESULT_CANCELED with no data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertNull(shadowOf(dialog).getResultIntent());
    }

    @Test
    public void backReturnsTheSelectionsLikeApply() throws Exception {
        open(new ArrayList<SortFilterOptionModel>());
        dialog.onBackPressed();
        assertEquals(1, shadowOf(dialog).getResultCode());
        // With no clicks, back returns just the default sort, id 1.
        assertEquals("1", checkedIds(shadowOf(dialog).getResultIntent(), "SORTING"));
    }

    @Test
    public void anErrorStatusIsToldAndNotACrash() throws Exception {
        backend.answerNotFound();
        // The intent has no component; buildActivity fills in the class.
        Robolectric.buildActivity(SortFilterActivity.class, new Intent()
                .putExtra("CALL_TYPE", AppConstants.RESTAURANT_LIST)
                .putExtra("FILTERS", new ArrayList<SortFilterOptionModel>())
                .putExtra("SORTING", new ArrayList<SortFilterOptionModel>())).setup();
        TestBackend.waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reopenedWithListsShowsEarlierChecksWithoutAsking() throws Exception {
        // Stopping the server shows that the passed-in lists are displayed without any fetch.
        backend.server().stop();
        ArrayList<SortFilterOptionModel> sorting = new ArrayList<>();
        sorting.add(new SortFilterOptionModel("1", "Name", false));
        // Only the second option is checked in the list passed in, so row 1 must show checked and
        // row 0 unchecked.
        sorting.add(new SortFilterOptionModel("2", "Rating", true));
        open(sorting);
        assertTrue(row(1, R.id.radio_btn).isChecked());
        assertFalse(row(0, R.id.radio_btn).isChecked());
    }
}
