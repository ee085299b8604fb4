/*
 * Drives the restaurant landing screen for restaurant "1" under Robolectric with the TestBackend
 * rule active, then follows a banner's play button into YouTubePlayerActivity. The started intent
 * is checked for a watch URL extra, and that same intent then builds the player, whose
 * youtube_view must show the bare video id as its text.
 */
package norlator.my.menu.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norlator.my.menu.R;
import norlator.my.menu.TestBackend;
import norlator.my.menu.activity.RestaurantLandingActivity;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void playButtonOfAVideoPageOpensThePlayerWhichCuesTheVideoId() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantLandingActivity.class);
        intent.putExtra("RESTAURANT_ID", "1");
        intent.putExtra("RESTAURANT_IMAGE", "logo.png");
        RestaurantLandingActivity landing = Robolectric.buildActivity(RestaurantLandingActivity.class, intent).setup().get();
        ViewPager pager = landing.findViewById(R.id.view_pager_banner);
        TestBackend.waitUntil(() -> pager.getChildCount() > 0);

        View play = null;
        // Scans every page the pager has created and keeps the play icon of the last page where it
        // is visible; pages whose icon is hidden are passed over.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.imageView_play);
            if (page.getVisibility() == View.VISIBLE) {
                play = page;
            }
        }
        play.performClick();
        Intent video = shadowOf(landing).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=SLtour00001", video.getStringExtra("YOUTUBE_URL"));

        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, video).setup().get();
        TestBackend.waitUntil(() -> true);
        // The expected id is the v parameter of the YOUTUBE_URL checked above, so the player has
        // to derive it from that extra of the intent it was built with.
        assertEquals("SLtour00001", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
    }
}
