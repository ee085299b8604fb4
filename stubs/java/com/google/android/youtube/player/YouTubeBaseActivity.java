/*
 * Stand-in for the video player library (a renderer, not served here): the base activity that
 * hosts a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
