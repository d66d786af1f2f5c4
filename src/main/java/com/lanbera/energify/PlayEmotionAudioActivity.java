/*
 * Screen for the audio that EGManager reports as currently playing, controlled through
 * EnergifyMusicService. Every playback command is sent as an action intent scoped to this package
 * through startService. Button state and remaining time are read directly from the service, but
 * only while a binding made in onStart and released in onStop is live. A PLAY_PAUSE broadcast
 * receiver and a handler task that runs once a second keep the play/pause buttons and countdown
 * current. The task runs between onResume and onPause. Playback is stopped only when the screen
 * finishes.
 */
package com.lanbera.energify;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Properties;

public class PlayEmotionAudioActivity extends EGActivity implements View.OnClickListener {

    public static final String INTENT_AUDIO_PATH = "audio";
    /**
     * Also used as the property name for the title text read from selectedPlay.
     */
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_SUBTITLE = "subtitle";


    EnergifyMusicService mService;
    /**
     * True only between onServiceConnected and either an unexpected disconnect or onStop. Every
     * read of mService checks it first.
     */
    boolean mBound = false;
    private Properties selectedPlay;
    private TextView playTitle;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView durationText;
    private TextView tipTextView;
    private Handler mHandler;
    /**
     * Period of the countdown refresh, in milliseconds.
     */
    private int mInterval = 1000;

    /**
     * Updates the buttons whenever the play/pause broadcast arrives. It is registered in onStart
     * and unregistered in onStop.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPlayButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_emotion_audio);

        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        initializeActionBar();
        playButton = (ImageButton)findViewById(R.id.playButton);
        pauseButton = (ImageButton)findViewById(R.id.pauseButton);
        playTitle = (TextView)findViewById(R.id.playTitle);
        setFontToTextView(playTitle);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.skipForward).setOnClickListener(this);
        findViewById(R.id.skipBackward).setOnClickListener(this);
        durationText = (TextView)findViewById(R.id.durationText);
        setFontToTextView(durationText);
        durationText.setText("");

        tipTextView = (TextView)findViewById(R.id.tipTextView);
        setFontToTextView(tipTextView);
        tipTextView.setText("Tip :\nUse a Ear Phone for better quality");
        // Read once when the screen is created. refreshPlayBar later shows its title, and a null
        // value leaves the title unchanged.
        selectedPlay = EGManager.getCurrentPlayingAudioPath(this);

        mHandler = new Handler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
            // Stores the launching extras so that a recreated screen receives them in
            // savedInstanceState.
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (    item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The toggle intent is sent whether or not the service is bound. Returning true
                // consumes the key.
                startService(new Intent("com.lanbera.energify.audio.action.TOGGLE_PLAYBACK").setPackage(getPackageName()));
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to the music service
        Intent intent = new Intent(this, EnergifyMusicService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. mService and mBound are set
        // only when the connection callback arrives.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("com.lanbera.energify.audio.broadcast.PLAY_PAUSE");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before binding completes, only the title and the unbound button state are shown. The
        // PREPARE request is then sent from onServiceConnected.
        refreshPlayingSong();
        startRepeatingTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the one-second task so that it does not run while the screen is in the background.
        stopRepeatingTask();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
        // Unbind from the service, also when it has not connected yet or has disconnected
        unbindService(mConnection);
        // onServiceDisconnected is not called for a deliberate unbind, so the flag is cleared
        // here.
        mBound = false;
    }

    @Override
    protected void onDestroy() {
        // Leaving this screen for good stops playback in the service. A rotation only recreates it.
        if (isFinishing()) {
            stopMusic();
        }
        super.onDestroy();
    }

    private void refreshPlayBar() {
        if (selectedPlay != null) {
            playTitle.setText(selectedPlay.getProperty(INTENT_TITLE));
        }
        refreshPlayButton();
    }

    /**
     * While unbound, the play button is shown and the countdown is cleared.
     */
    private void refreshPlayButton() {
        if (mBound) {
            if (mService.isMusicPlaying()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
        refreshDuration();
    }

    private void refreshDuration() {
        if (mBound) {
            // Shows the time remaining as reported by the service and formatted by
            // generateTimeFromMillis.
            int time = mService.timeLeftForPlayback();
            durationText.setText(generateTimeFromMillis(time));
        } else {
            durationText.setText("");
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     * */
    public String generateTimeFromMillis(int milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = milliseconds / (1000*60*60);
        // Worked example: 3,725,000 ms gives 1 hour, then 125,000 ms left for 2 minutes, then
        // 5,000 ms for 5 seconds, which yields "1:2:05". Minutes are not zero-padded.
        int minutes = (milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (milliseconds % (1000*60*60)) % (1000*60) / 1000;
        // Add hours if there
        if(hours > 0){
            // The hours part is left out when it is zero, so 65,000 ms yields "1:05".
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    private void refreshPlayingSong() {
        if (mBound) {
            // PREPARE is sent only while bound. Before that, onServiceConnected sends it.
            this.prepareMusic();
        }
        refreshPlayBar();
    }

    @Override
    public void onClick(View v) {
        // Each command reaches the service asynchronously, so the button state read right away can
        // be stale. The broadcast receiver and the one-second task update it again later.
        if (v.getId() == playButton.getId()) {
            startMusic();
            refreshPlayButton();
        } else if (v.getId() == pauseButton.getId()) {
            pauseMusic();
            refreshPlayButton();
        } else if (v.getId() == R.id.skipForward) {
            skipMusicTen();
            refreshPlayButton();
        } else if (v.getId() == R.id.skipBackward) {
            rewindMusicTen();
            refreshPlayButton();
        }
    }

    public void prepareMusic() {
        // setPackage limits the action to this app's components. The service receives the command
        // through startService whether or not this screen is bound.
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.PREPARE");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    public void startMusic() {
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.PLAY");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    public void stopMusic() {
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.STOP");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    public void pauseMusic() {
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.PAUSE");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    public void skipMusicTen() {
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.SKIP_TEN");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    public void rewindMusicTen() {
        Intent gotoService = new Intent("com.lanbera.energify.audio.action.REWIND_TEN");
        gotoService.setPackage(getPackageName());
        startService(gotoService);
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Cast the IBinder and get the service instance
            EnergifyMusicService.LocalBinder binder = (EnergifyMusicService.LocalBinder) service;
            // LocalBinder exposes the service object itself, so its methods are called directly
            // from this screen.
            mService = binder.getService();
            mBound = true;
            // Now that the service is reachable, this sends PREPARE and redraws the title, buttons
            // and countdown.
            refreshPlayingSong();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service is lost unexpectedly. Later refreshes then show the
            // unbound state.
            mBound = false;
        }
    };

    /**
     * Refreshes the countdown and reposts itself every mInterval milliseconds until
     * stopRepeatingTask removes it.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {

                refreshDuration();

            } finally {
                // Reschedule even if the update throws an exception
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    void startRepeatingTask() {
        // The first tick runs at once on the calling thread and every later tick runs on mHandler.
        // Each start must be paired with a stop, or two chains of ticks would run.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        // Removes the pending repost and so ends the chain of ticks.
        mHandler.removeCallbacks(mStatusChecker);
    }
}
