/*
 * Callbacks telling a player it gained or lost audio focus.
 */
package com.lanbera.energify.audio;

public interface MusicFocusable
{
    public void onGainedAudioFocus();
    public void onLostAudioFocus(boolean canDuck);
}
