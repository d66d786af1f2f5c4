/*
 * Holds at most one MediaPlayer, for the track that EGManager currently stores, loaded from the
 * app's assets. It changes state only in reaction to action intents, audio focus changes and track
 * completion, and each of those ends in a PLAY_PAUSE broadcast so screens can re-read the state.
 * Bound clients query that state through LocalBinder. Loading is lazy: play prepares first and
 * keeps an already loaded track, so a pause followed by play resumes in place, while a newly
 * stored track is loaded fresh.
 */
package com.lanbera.energify;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanbera.energify.audio.AudioFocusHelper;
import com.lanbera.energify.audio.MusicFocusable;

import java.io.IOException;

/**
 * Plays the stored emotion track (EGManager.getCurrentPlayingAudioPath) from the assets with a
 * MediaPlayer. Driven by the action intents of PlayEmotionAudioActivity and MusicIntentReceiver;
 * broadcasts PLAY_PAUSE after every change of state.
 */
public class EnergifyMusicService extends Service implements MusicFocusable, MediaPlayer.OnCompletionListener {
    private static final String TAG = EnergifyMusicService.class.getSimpleName();

    public static final String ACTION_PREPARE = "com.lanbera.energify.audio.action.PREPARE";
    public static final String ACTION_PLAY = "com.lanbera.energify.audio.action.PLAY";
    public static final String ACTION_PAUSE = "com.lanbera.energify.audio.action.PAUSE";
    public static final String ACTION_STOP = "com.lanbera.energify.audio.action.STOP";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.lanbera.energify.audio.action.TOGGLE_PLAYBACK";
    public static final String ACTION_SKIP_TEN = "com.lanbera.energify.audio.action.SKIP_TEN";
    public static final String ACTION_REWIND_TEN = "com.lanbera.energify.audio.action.REWIND_TEN";
    public static final String ACTION_SKIP = "com.lanbera.energify.audio.action.SKIP";
    public static final String ACTION_REWIND = "com.lanbera.energify.audio.action.REWIND";
    public static final String BROADCAST_PLAY_PAUSE = "com.lanbera.energify.audio.broadcast.PLAY_PAUSE";

    private static final float DUCK_VOLUME = 0.1f;

    /**
     * Bound clients in the same process get the service object itself and call isMusicPlaying and
     * timeLeftForPlayback on it directly.
     */
    public class LocalBinder extends Binder {
        public EnergifyMusicService getService() {
            return EnergifyMusicService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private AudioFocusHelper mAudioFocusHelper;
    private MediaPlayer mPlayer;
    /**
     * Path of the loaded asset, which prepare compares to avoid reloading; it is reset together
     * with mPlayer.
     */
    private String mLoadedPath;
    /**
     * Tells a pause forced by focus loss apart from a user pause, so regaining focus resumes only
     * the former.
     */
    private boolean mPausedByFocusLoss = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no branch but still sends the broadcast
        // below.
        String action = (intent == null) ? null : intent.getAction();
        if (ACTION_PREPARE.equals(action)) {
            prepare();
        } else if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            // Toggling decides from the player's current state, so one intent serves as both play
            // and pause.
            if (isMusicPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_SKIP_TEN.equals(action)) {
            seekBy(10000);
        } else if (ACTION_REWIND_TEN.equals(action)) {
            seekBy(-10000);
        } else if (ACTION_SKIP.equals(action) || ACTION_REWIND.equals(action)) {
            // There is one track: skipping or rewinding starts it again from the beginning
            if (mPlayer != null) {
                mPlayer.seekTo(0);
            }
        }
        // Sent after every command, including ones that changed nothing, so listeners always
        // refresh.
        sendBroadcast(new Intent(BROADCAST_PLAY_PAUSE));
        // If the system kills the service it is not restarted; it runs again only when the next
        // intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public boolean isMusicPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Milliseconds left of the loaded track, 0 when none is loaded.
     */
    public int timeLeftForPlayback() {
        // For example, a 180000 ms track at position 45000 ms gives 135000.
        return (mPlayer == null) ? 0 : mPlayer.getDuration() - mPlayer.getCurrentPosition();
    }

    /**
     * Loads the stored track unless it is the one already loaded.
     */
    private void prepare() {
        String path = EGManager.getCurrentPlayingAudioPath(this).getProperty("resource");
        // With the same path and a live player, the player is kept, so its position survives a
        // pause and play.
        if (mPlayer != null && path.equals(mLoadedPath)) {
            return;
        }
        // Any other track is released first, which also gives up audio focus.
        release();
        try {
            AssetFileDescriptor descriptor = getAssets().openFd(path);
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(this);
            mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mPlayer.prepare();
            mLoadedPath = path;
        } catch (IOException e) {
            Log.e(TAG, "Unable to load " + path, e);
            // On failure the half-built player is released, leaving mPlayer null so that play does
            // nothing.
            release();
        }
    }

    private void play() {
        prepare();
        if (mPlayer != null) {
            // Focus is requested before starting, and full volume undoes any earlier ducking.
            mAudioFocusHelper.requestFocus();
            mPlayer.setVolume(1.0f, 1.0f);
            mPlayer.start();
        }
    }

    private void pause() {
        if (isMusicPlaying()) {
            mPlayer.pause();
        }
    }

    private void seekBy(int millis) {
        if (mPlayer != null) {
            // The new position is clamped to the track. At 55000 ms of a 60000 ms track, +10000
            // gives 60000; at 3000 ms, -10000 gives 0.
            int position = Math.max(0, Math.min(mPlayer.getDuration(), mPlayer.getCurrentPosition() + millis));
            mPlayer.seekTo(position);
        }
    }

    private void stop() {
        release();
        stopSelf();
    }

    private void release() {
        // Resets all playback state together, so the next prepare starts from scratch.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mLoadedPath = null;
            mAudioFocusHelper.abandonFocus();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        sendBroadcast(new Intent(BROADCAST_PLAY_PAUSE));
    }

    @Override
    public void onGainedAudioFocus() {
        if (mPlayer != null) {
            mPlayer.setVolume(1.0f, 1.0f);
            if (mPausedByFocusLoss) {
                mPlayer.start();
            }
        }
        // Cleared after every focus gain, so a later gain does not restart a track the user
        // paused.
        mPausedByFocusLoss = false;
        sendBroadcast(new Intent(BROADCAST_PLAY_PAUSE));
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Ducking lowers the volume to DUCK_VOLUME and keeps playing. Otherwise a playing track is
        // paused and marked for resume.
        if (canDuck) {
            if (mPlayer != null) {
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else if (isMusicPlaying()) {
            mPlayer.pause();
            mPausedByFocusLoss = true;
        }
        sendBroadcast(new Intent(BROADCAST_PLAY_PAUSE));
    }
}
