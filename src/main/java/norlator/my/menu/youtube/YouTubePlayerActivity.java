/*
 * Shows one YouTube video whose URL arrives in the launching intent. onCreate starts player
 * initialization and stores the URL. On success the video id is cut from the URL and cued. A
 * recoverable failure opens the library's dialog, whose result triggers a fresh initialization;
 * other failures show a toast.
 */
package norlator.my.menu.youtube;

import norlator.my.menu.R;
import norlator.my.menu.utils.AppConstants;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubePlayerActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {

    /**
     * Request code given to the error dialog and checked in onActivityResult.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    /**
     * Read from the YOUTUBE_URL extra; it must be set before onInitializationSuccess runs.
     */
    private String stringYoutubeUrl;
    private String stringUrl;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_you_tube_player);
        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize(AppConstants.API_YOU_TUBE, this);
        Intent intent = getIntent();
        stringYoutubeUrl = intent.getStringExtra("YOUTUBE_URL");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video, so cueing is skipped. For a URL ending in
        // v=abc123 the id is abc123; with no '=', lastIndexOf returns -1 and the whole string is
        // used.
        if (!wasRestored) {
            // The video id is the part after the last '='; cueVideo() does not start playback
            stringUrl = stringYoutubeUrl.substring(stringYoutubeUrl.lastIndexOf("=") + 1);
            player.cueVideo(stringUrl);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            // The player_error resource is a format string filled with the error's toString()
            // value.
            String errorMessage = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code from the dialog leads to a retry.
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization once the recovery dialog returns
            getYouTubePlayerProvider().initialize(AppConstants.API_YOU_TUBE, this);
        }
    }

    /**
     * The YouTubePlayerView itself serves as the provider for re-initialization.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }
}
