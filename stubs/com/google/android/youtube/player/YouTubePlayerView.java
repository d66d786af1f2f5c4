/*
 * Stand-in for the YouTube Android Player API, which no package registry serves. The view shows
 * no video: it hands out a player that keeps the state of one cued video, whose position runs
 * with the clock while playing up to VIDEO_LENGTH_MILLIS, and reports the same events as the
 * real player.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    /** Length of every video in the stand-in */
    public static final int VIDEO_LENGTH_MILLIS = 180000;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Like the real view, hands the player over later, on the main thread.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Initialization always succeeds here and the developer key is ignored, while the
        // library's view can report onInitializationFailure.
        final Player player = new Player();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static final class Player implements YouTubePlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private int positionMillis;
        private long playingSince;

        private final Runnable videoEnded = new Runnable() {
            @Override
            public void run() {
                positionMillis = VIDEO_LENGTH_MILLIS;
                playing = false;
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            }
        };

        /**
         * The listener is dropped, so onNext, onPrevious and onPlaylistEnded are never called,
         * unlike the library's player.
         */
        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        /**
         * The style is ignored here; the library applies it to the player's controls.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void cueVideo(String videoId) {
            // Reports onLoaded at once with no onLoading first, while the library's player loads
            // asynchronously.
            handler.removeCallbacks(videoEnded);
            this.videoId = videoId;
            playing = false;
            positionMillis = 0;
            if (stateListener != null) {
                stateListener.onLoaded(videoId);
            }
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            if (positionMillis >= VIDEO_LENGTH_MILLIS) {
                positionMillis = 0;
            }
            startClock();
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            positionMillis = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(videoEnded);
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) {
                return positionMillis;
            }
            long elapsed = SystemClock.uptimeMillis() - playingSince;
            return (int) Math.min(VIDEO_LENGTH_MILLIS, positionMillis + elapsed);
        }

        @Override
        public int getDurationMillis() {
            return (videoId == null) ? 0 : VIDEO_LENGTH_MILLIS;
        }

        @Override
        public void seekToMillis(int millis) {
            positionMillis = Math.max(0, Math.min(VIDEO_LENGTH_MILLIS, millis));
            if (playing) {
                handler.removeCallbacks(videoEnded);
                startClock();
            }
            if (playbackListener != null) {
                playbackListener.onSeekTo(positionMillis);
            }
        }

        private void startClock() {
            playing = true;
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(videoEnded, VIDEO_LENGTH_MILLIS - positionMillis);
        }
    }
}
