/*
 * Plays one YouTube video in an embedded player with custom play, pause, 10-second skip,
 * next/previous and favorite controls. onCreate reads the title, video source, optional playlist
 * model and record id from saved state or the launching intent, then starts player initialization.
 * onInitializationSuccess stores the player, attaches the listener classes and cues the video. The
 * listeners' callbacks keep the play/pause buttons and a 500 ms remaining-time timer in step
 * through refreshControl. With a playlist, the next/previous buttons and the end of a video fetch
 * the neighbouring record through EGGroupDisplay and cue its video, and the favorite flag is read
 * and flipped on a Parse object.
 */
package com.lanbera.energify;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanbera.energify.models.PlaylistModel;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.Timer;
import java.util.TimerTask;

public class PlayYoutubeActivity extends YouTubeBaseActivity
        implements View.OnClickListener, YouTubePlayer.OnInitializedListener, EGDisplayDelegate {

    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Bundle keys read in onCreate: callers supply the title and video source, and may add a
     * serializable PlaylistModel and a record id that enable playlist navigation and favorites.
     */
    public static final String EXTRAS_YOUTUBE_TITLE = "title";
    public static final String EXTRAS_YOUTUBE_SOURCE = "youtube";
    public static final String EXTRAS_YOUTUBE_PLAYLIST = "playlist";
    public static final String EXTRAS_YOUTUBE_ID = "id";

    /**
     * Request code for the recovery dialog; onActivityResult matches it to retry initialization.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    // YouTube player view
    private YouTubePlayerView youTubePlayerView;
    private TextView actionBarTitle;

    /**
     * Id of the record now playing; refreshFavorites looks it up, and next/previous replace it
     * with the fetched record's id.
     */
    private String objectId;

    private MyPlaybackEventListener playbackEventListener;
    private MyPlayerStateChangeListener playerStateChangeListener;
    /**
     * Null until onInitializationSuccess and again after an unexpected service disconnection, so
     * every player call from a click or refresh must check it.
     */
    private YouTubePlayer player;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton skipForward;
    private ImageButton skipBackward;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private ImageButton favoriteButton;

    private TextView errorText;

    private TextView timeLeftText;

    private MyPlaylistEventListener playlistEventListener;

    /**
     * Non-null only while the remaining-time refresh is scheduled; startTimer and cancelTimer rely
     * on this to avoid stacking timers.
     */
    private Timer ui_timer;

    private String title;
    private String youtube_url;
    /**
     * Its currentPosition moves only after a neighbouring record has been fetched, so a failed
     * fetch leaves the position unchanged.
     */
    private PlaylistModel playlistModel;
    private ParseObject favoriteObject;
    /**
     * Created only when a playlist extra is present; a null value hides next/previous and
     * favorites and makes playNextVideo and playPreviousVideo return at once.
     */
    private EGGroupDisplay groupDisplay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_youtube);

        // onSaveInstanceState copies the intent extras into the saved state, so on recreation both
        // sources carry the same keys.
        Bundle extras = savedInstanceState;
        if (extras == null)
            extras = this.getIntent().getExtras();

        title = extras.getString(EXTRAS_YOUTUBE_TITLE);
        youtube_url = extras.getString(EXTRAS_YOUTUBE_SOURCE);
        if (extras.containsKey(EXTRAS_YOUTUBE_PLAYLIST)) {
            playlistModel = (PlaylistModel) extras.getSerializable(EXTRAS_YOUTUBE_PLAYLIST);
            groupDisplay = new EGGroupDisplay(playlistModel, this);
        }
        if (extras.containsKey(EXTRAS_YOUTUBE_ID)) {
            objectId = extras.getString(EXTRAS_YOUTUBE_ID);
        }

        playButton = (ImageButton) findViewById(R.id.playButton);
        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
        skipForward = (ImageButton) findViewById(R.id.skipForward);
        skipBackward = (ImageButton) findViewById(R.id.skipBackward);
        nextButton = (ImageButton) findViewById(R.id.next);
        prevButton = (ImageButton) findViewById(R.id.previous);
        favoriteButton = (ImageButton) findViewById(R.id.favorite);


        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        errorText = (TextView) findViewById(R.id.errorText);
        actionBarTitle = (TextView) findViewById(R.id.action_title);
        timeLeftText = (TextView) this.findViewById(R.id.timeLeftText);


        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        skipForward.setOnClickListener(this);
        skipBackward.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);


        // Both refreshes run before the player exists because they only touch buttons and the
        // playlist, not playback.
        refreshFavorites();
        refreshNextAndPrevious();


        youTubePlayerView.initialize(DEVELOPER_KEY, this);

        playlistEventListener = new MyPlaylistEventListener();
        playerStateChangeListener = new MyPlayerStateChangeListener();
        playbackEventListener = new MyPlaybackEventListener();


        actionBarTitle.setText(title);

        // Playback buttons stay disabled, and the error text stays visible, until
        // onInitializationSuccess enables them.
        setControlsEnabled(false);
    }

    /**
     * Without a playlist the navigation buttons are removed from the layout; with one, each is
     * disabled and dimmed to 0.3 alpha when there is no item in that direction.
     */
    private void refreshNextAndPrevious() {
        if(groupDisplay != null) {
            nextButton.setEnabled(playlistModel.hasNext());
            prevButton.setEnabled(playlistModel.hasPrevious());
            nextButton.setAlpha(playlistModel.hasNext() ? 1.0f : 0.3f);
            prevButton.setAlpha(playlistModel.hasPrevious() ? 1.0f : 0.3f);
        } else {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
    }

    private void refreshFavorites() {
        // The button shows only when a playlist, a record id and favorites permission are all
        // present.
        if(groupDisplay == null || groupDisplay.isCanAddFavorites() == false || objectId == null || playlistModel== null) {
            favoriteButton.setVisibility(View.GONE);
        } else {
            favoriteButton.setVisibility(View.VISIBLE);
            // The outline icon is shown first; the asynchronous lookup swaps it for the filled
            // icon only when the fetched object has is_favorite set, and a null result also leaves
            // favoriteObject null so toggles are ignored.
            favoriteButton.setImageResource(R.drawable.ic_favorite_border_white_48dp);
            groupDisplay.getParseObjectWithId(objectId, new ObjectSuccessCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    favoriteObject = object;
                    if (favoriteObject != null) {
                        favoriteButton.setImageResource(favoriteObject.getBoolean("is_favorite") ? R.drawable.ic_favorite_white_48dp : R.drawable.ic_favorite_border_white_48dp);
                    }
                }
            });
        }
    }

    private void toggleFavorite() {
        if(groupDisplay == null || favoriteObject==null) return;

        // Flips the stored flag and pins the object to the local datastore; the callback re-runs
        // refreshFavorites whether or not the pin failed, so the icon reflects the re-fetched
        // object.
        favoriteObject.put("is_favorite", !favoriteObject.getBoolean("is_favorite"));
        favoriteObject.pinInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                refreshFavorites();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The refresh timer runs on its own thread and would keep posting UI updates after
        // destruction if not cancelled.
        cancelTimer();
        super.onDestroy();

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.player = player;

        player.setPlaylistEventListener(playlistEventListener);
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        // When wasRestored is true the player already holds its video, so cueing is skipped;
        // otherwise cueVideo loads without playing, and onLoaded then starts playback.
        if (!wasRestored) {
            playVideoAtSelection();
        }

        this.setControlsEnabled(true);

        player.play();

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's dialog, whose result comes back in
        // onActivityResult; other errors only show a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage =
                    String.format(getString(R.string.error_player), errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried whatever the result code, so a dismissed dialog also triggers
        // another attempt.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(DEVELOPER_KEY, this);
        }
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the launching intent's keys, which onCreate reads when the activity is recreated.
        if (this.getIntent().getExtras() != null) {
            outState.putAll(this.getIntent().getExtras());
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == playButton.getId()) {
            if (player != null) {
                player.play();
            }
        } else if (view.getId() == pauseButton.getId()) {
            if (player != null) {
                player.pause();
            }
        } else if (view.getId() == skipForward.getId()) {
            if (player != null && player.isPlaying()) {
                int currenttime = player.getCurrentTimeMillis();
                currenttime = currenttime + 10000;
                if (currenttime > player.getDurationMillis()) {
                    currenttime = player.getDurationMillis();
                }
                player.seekToMillis(currenttime);
            }
        } else if (view.getId() == skipBackward.getId()) {
            if (player != null && player.isPlaying()) {
                int currenttime = player.getCurrentTimeMillis();
                currenttime = currenttime - 10000;
                if (currenttime < 0) {
                    currenttime = 0;
                }
                player.seekToMillis(currenttime);
            }
        } else if (view.getId() == R.id.back_button) {
            if (player != null) {
                player.pause();
            }
            finish();
        } else if (view.getId() == R.id.next) {
            playNextVideo();
        } else if (view.getId() == R.id.previous) {
            playPreviousVideo();
        } else if (view.getId() == R.id.favorite) {
            toggleFavorite();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError(boolean isError) {

    }

    @Override
    public void showLoading(boolean showLoading) {

    }

    @Override
    public void refreshAdapter() {

    }

    @Override
    public void showErrorInTextView(String errormessage) {

    }

    /**
     * Fetches the record at currentPosition + 1 in the playlist's group; the callback ignores the
     * exception and acts only on a non-null object, then updates state, cues the video and
     * refreshes the favorite and navigation buttons.
     */
    private void playNextVideo() {
        if(groupDisplay == null) return;
        if(playlistModel != null && playlistModel.hasNext()) {
            groupDisplay.doGroupQueryForGroupSingleItem(playlistModel.groupName, playlistModel.currentPosition + 1, new ObjectSuccessCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(object == null) return;
                    playlistModel.currentPosition = playlistModel.currentPosition +1 ;
                    title = object.getString("title");
                    youtube_url = object.getString("youtube");
                    objectId = object.getObjectId();
                    if(player != null) {
                        player.cueVideo(youtube_url);
                    }
                    actionBarTitle.setText(title);
                    refreshFavorites();
                    refreshNextAndPrevious();
                }
            });
        }
    }

    /**
     * Mirror of playNextVideo that fetches the record at currentPosition - 1.
     */
    private void playPreviousVideo() {
        if(groupDisplay == null) return;
        if(playlistModel != null && playlistModel.hasPrevious()) {
            groupDisplay.doGroupQueryForGroupSingleItem(playlistModel.groupName, playlistModel.currentPosition - 1, new ObjectSuccessCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(object == null) return;
                    playlistModel.currentPosition = playlistModel.currentPosition - 1 ;
                    title = object.getString("title");
                    youtube_url = object.getString("youtube");
                    objectId = object.getObjectId();
                    if(player != null) {
                        player.cueVideo(youtube_url);
                    }
                    actionBarTitle.setText(title);
                    refreshFavorites();
                    refreshNextAndPrevious();
                }
            });
        }
    }

    /**
     * Only the four playback buttons are toggled; next, previous and favorite keep the state set
     * by their own refresh methods.
     */
    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        skipForward.setEnabled(enabled);
        skipBackward.setEnabled(enabled);
        if (enabled) {
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
        }
        refreshControl();
    }

    /**
     * Called from every listener callback, so the play/pause swap and the timer follow the player;
     * a null player always shows play and stops the timer.
     */
    private void refreshControl() {
        if (player != null && player.isPlaying()) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            refreshTimeLeftText();
            startTimer();
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cancelTimer();
        }
    }

    private void cancelTimer() {
        if (ui_timer != null) {
            ui_timer.cancel();
            ui_timer = null;
        }
    }

    /**
     * The TimerTask runs on a background thread, so the text update is posted to the UI thread; it
     * fires at once and then every 500 ms.
     */
    private void startTimer() {
        if (ui_timer == null) {
            ui_timer = new Timer();
            ui_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshTimeLeftText();
                        }
                    });
                }
            }, 0, 500); // updates each 500 millis
        }
    }

    /**
     * Requires a non-null player. Example: 3725000 ms left gives sec 3725, minutes 62 and hour 1,
     * so "02:05" gets the hour prefix and becomes "1:02:05".
     */
    private void refreshTimeLeftText() {
        int currenttime = player.getCurrentTimeMillis();
        int totalduration = player.getDurationMillis();
        int left = totalduration - currenttime;
        int sec = left / 1000;
        int minutes = sec / 60;
        int hour = minutes / 60;
        String timestring = String.format("%02d:%02d", minutes % 60, sec % 60);
        if (hour != 0) {
            timestring = hour + ":" + timestring;
        }
        timeLeftText.setText(timestring);
    }

    private void playVideoAtSelection() {
        player.cueVideo(youtube_url);
    }

    private final class MyPlaylistEventListener implements YouTubePlayer.PlaylistEventListener {

        @Override
        public void onNext() {
        }

        @Override
        public void onPrevious() {
        }

        @Override
        public void onPlaylistEnded() {

        }
    }

    /**
     * Each playback callback re-syncs the controls through refreshControl; a seek also updates the
     * remaining time at once instead of waiting for the next tick.
     */
    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        String playbackState = "NOT_PLAYING";
        String bufferingState = "";

        @Override
        public void onPlaying() {
            playbackState = "PLAYING";
            refreshControl();

        }

        @Override
        public void onPaused() {
            playbackState = "PAUSED";
            refreshControl();
        }

        @Override
        public void onStopped() {
            playbackState = "STOPPED";
            refreshControl();

        }

        @Override
        public void onBuffering(boolean isBuffering) {
            bufferingState = isBuffering ? "(BUFFERING)" : "";
            refreshControl();
        }


        @Override
        public void onSeekTo(int newPositionMillis) {
            refreshTimeLeftText();
            refreshControl();
        }
    }

    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        String playerState = "UNINITIALIZED";

        @Override
        public void onLoading() {
            playerState = "LOADING";
            refreshControl();
        }

        /**
         * A cued video is loaded paused, so play is called here, with the controls refreshed
         * before and after the call.
         */
        @Override
        public void onLoaded(String videoId) {
            playerState = String.format("LOADED %s", videoId);
            refreshControl();
            if (player != null) {
                player.play();
            }
            refreshControl();
        }

        @Override
        public void onAdStarted() {
            playerState = "AD_STARTED";
            refreshControl();
        }

        @Override
        public void onVideoStarted() {
            playerState = "VIDEO_STARTED";
            refreshControl();
        }

        /**
         * Advances through the playlist automatically; without a playlist playNextVideo returns
         * immediately.
         */
        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            refreshControl();
            playNextVideo();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            playerState = "ERROR (" + reason + ")";
            // After a service disconnection the player is dropped and the playback buttons are
            // disabled until initialization runs again.
            if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
                player = null;
                setControlsEnabled(false);
            }
            refreshControl();
        }
    }

    /**
     * Same format as the remaining-time text: 65000 ms gives "01:05", and 3725000 ms gives
     * "1:02:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Builds "(current/duration)", for example "(00:30/01:05)"; it needs a non-null player.
     */
    private String getTimesText() {
        int currentTimeMillis = player.getCurrentTimeMillis();
        int durationMillis = player.getDurationMillis();
        return String.format("(%s/%s)",
                formatTime(currentTimeMillis),
                formatTime(durationMillis));
    }


}
