/*
 * Drives the restaurant search screen the way a user reaches it. Each test opens the home screen,
 * taps its search icon and builds the search activity from the intent that tap started. The field,
 * list, empty-state and progress views are looked up once in setUp and shared by the test that
 * follows. Replies come from the TestBackend rule's server off the main thread, so checks on the
 * result list wait with TestBackend.waitUntil rather than reading it straight away.
 */
package norlator.my.menu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import norlator.my.menu.MenuFlow;
import norlator.my.menu.R;
import norlator.my.menu.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SearchRestaurantActivityTest {

    /**
     * JUnit builds a new test instance for every test method, and so a new TestBackend, which is
     * what lets a single test switch it to not-found answers or stop it.
     */
    @Rule
    public final TestBackend backend = new TestBackend();
    HomeActivity home;
    SearchRestaurantActivity search;
    EditText field;
    RecyclerView list;
    View empty, progress;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume, so the click on the next
        // line reaches a laid-out view with its listener attached.
        home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.img_search).performClick();
        // getNextStartedActivity pops the intent home just started; building from it, not from a
        // fresh Intent, keeps any extras home adds.
        search = Robolectric.buildActivity(SearchRestaurantActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        field = search.findViewById(R.id.et_search);
        list = search.findViewById(R.id.recyclerView_restaurant_by_cuisine);
        empty = search.findViewById(R.id.ll_empty_search);
        progress = search.findViewById(R.id.progress_bar);
    }

    @Test
    public void searchesFromTheThirdLetterAndResultOpensRestaurant() throws Exception {
        field.setText("ia");
        assertEquals(View.GONE, progress.getVisibility());
        field.setText("iaz");
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The adapter stays null until a reply is handled, so waiting for it to be non-null waits
        // for the first result.
        TestBackend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Piazza Gulf", ((TextView) row.findViewById(R.id.text_restaurant_name)).getText().toString());

        // The click goes to the card_ll layout inside the row, the view the test expects to carry
        // the listener.
        row.findViewById(R.id.card_ll).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(RestaurantLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("RESTAURANT_ID"));
    }

    @Test
    public void clearButtonEmptiesFieldAndShowsEmptyState() throws Exception {
        field.setText("sakura");
        TestBackend.waitUntil(() -> list.getAdapter() != null);
        search.findViewById(R.id.img_search_btn).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void noMatchAfterResultsShowsEmptyState() throws Exception {
        field.setText("pia");
        TestBackend.waitUntil(() -> list.getAdapter() != null);
        // "piaz9" matches nothing; the progress bar returning to GONE marks the reply as handled,
        // and only then are the list and empty view checked.
        field.setText("piaz9");
        TestBackend.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(MenuFlow.shows(empty,
                "No restaurant found. Type at least three letters of a restaurant name to search."));
    }

    @Test
    public void aReplyToAClearedQueryIsNotShown() throws Exception {
        // Robolectric's paused-looper shadow exposes the main queue's size, which tells the test
        // when the reply has been posted to the main thread but not yet run.
        ShadowPausedMessageQueue main = Shadow.extract(Looper.getMainLooper().getQueue());
        field.setText("pia");
        int queued = main.internalGetSize();
        // Polls every 20 ms for at most 500 rounds, about 10 seconds, until the queue grows past
        // its size right after typing.
        for (int i = 0; i < 500 && main.internalGetSize() == queued; i++) {
            Thread.sleep(20); // until the reply waits on the main thread
        }
        // The field is cleared while the reply still waits in the queue; idling afterwards runs
        // that reply, and the adapter must stay null, so a reply to a query that is no longer
        // typed is dropped.
        field.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, list.getAdapter());
    }

    @Test
    public void errorStatusHidesTheProgressAndIsTold() throws Exception {
        // With a not-found answer the test expects the progress bar hidden and the status text
        // itself as the toast.
        backend.server().answerNotFound();
        field.setText("pia");
        TestBackend.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableBackendToastsNoConnection() throws Exception {
        // With the server stopped the request cannot connect, and the screen reports that with the
        // no-connection toast rather than a status text.
        backend.server().stop();
        field.setText("pia");
        TestBackend.waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("No internet connection. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
