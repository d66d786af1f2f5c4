package com.lanbera.energify.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Forwards audio focus changes to a MusicFocusable. The same instance is passed to request and
 * abandon, because AudioManager matches the two calls by listener.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    MusicFocusable mFocusable; // reacts to focus events

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /** Requests audio focus. Returns whether request was successful or not. */
    public boolean requestFocus() {
        // Asks for long-term focus on the music stream. Any result other than GRANTED, including a
        // delayed grant, reads as false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Abandons audio focus. Returns whether request was successful or not. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.abandonAudioFocus(this);
    }

    /** Called by AudioManager on audio focus changes. We implement this by calling our MusicFocusable appropriately to relax our behavior accordingly to the new focus. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no focusable attached, focus events are ignored.
        if (mFocusable == null) return;

        //noinspection AndroidLintInlinedApi
        switch (focusChange) {
            //noinspection AndroidLintInlinedApi
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            //noinspection AndroidLintInlinedApi
            case AudioManager.AUDIOFOCUS_LOSS:
            // All three kinds of loss reach one callback. Only the duck case sets canDuck, so a
            // permanent loss and a plain transient loss look the same to the focusable.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                mFocusable.onLostAudioFocus(canDuck);
                break;
            default: break;
        }
    }
}
