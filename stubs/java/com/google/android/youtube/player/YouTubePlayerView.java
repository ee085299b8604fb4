/*
 * Stand-in for the video player library (a renderer, not served here): a view that initializes a
 * player after the caller returns, as the real service connection does, and shows the id of the
 * video it was asked to cue instead of playing it.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new YouTubePlayer() {
                    @Override
                    public void cueVideo(String videoId) {
                        setText(videoId);
                    }
                }, false);
            }
        });
    }
}
