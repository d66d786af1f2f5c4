/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: the player
 * interface with the listeners that PlayYoutubeActivity uses. YouTubePlayerView hands out the
 * stand-in implementation.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Only MINIMAL exists in this stub; the library's PlayerStyle also has DEFAULT and CHROMELESS.
     */
    enum PlayerStyle {
        MINIMAL
    }

    enum ErrorReason {
        UNEXPECTED_SERVICE_DISCONNECTION
    }

    interface PlaylistEventListener {
        void onNext();

        void onPrevious();

        void onPlaylistEnded();
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    int getDurationMillis();

    void seekToMillis(int millis);
}
