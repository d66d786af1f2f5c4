/*
 * Turns system broadcasts into explicit start commands for EnergifyMusicService. When audio output
 * becomes noisy, it shows a short toast and sends a pause action. For media button broadcasts, it
 * reads the key event and maps each supported key code to a play, pause, toggle, stop, skip or
 * rewind action string. Each command is sent through startService with the service class set, so
 * the service gets the action in its start handling.
 */
package com.lanbera.energify.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanbera.energify.EnergifyMusicService;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            // signal the service to pause playback
            Intent serviceIntent = new Intent("com.lanbera.energify.audio.action.PAUSE");
            // setClass makes the intent explicit, so it targets the service in this app whatever
            // the action string is.
            serviceIntent.setClass(ctx, EnergifyMusicService.class);
            ctx.startService(serviceIntent);
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event comes from the EXTRA_KEY_EVENT extra. Each press delivers both a down
            // and an up event, so acting only on ACTION_DOWN sends one command per press.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            Intent serviceIntent;
            // Headset hook and play/pause both send the toggle action. Key codes not listed here
            // match no case and send nothing.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.TOGGLE_PLAYBACK");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
                //noinspection AndroidLintInlineApi
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.PLAY");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
                //noinspection AndroidLintInlineApi
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.PAUSE");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.STOP");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
                // The next key maps to the SKIP action, and previous maps to REWIND.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.SKIP");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    serviceIntent = new Intent("com.lanbera.energify.audio.action.REWIND");
                    serviceIntent.setClass(ctx, EnergifyMusicService.class);
                    ctx.startService(serviceIntent);
                    break;
            }
        }
    }
}
