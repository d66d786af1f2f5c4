/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: the activity
 * that hosts a YouTubePlayerView. It is a plain Activity; the real one connects the view to the
 * YouTube app's player service.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
