/*
 * Stand-in for the video player library (a renderer, not served here): the player handed to
 * OnInitializedListener, which can cue a video by its id.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
