/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: the reason a
 * player could not be initialised. The stand-in player always initialises, so nothing makes one.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return null;
    }
}
