/*
 * Drives the emotion audio player end to end under Robolectric. Setup walks from the landing
 * screen's English button through the emotion list to its third row, and opens
 * PlayEmotionAudioActivity from the intent that row started. One EnergifyMusicService instance is
 * both bound to the screen and fed every started-service intent by deliverServiceIntents. Tests
 * press the screen's buttons, send headset and media-button broadcasts or fire audio-focus
 * changes. They then check the service's playing state, the MediaPlayer position read from its
 * mPlayer field, and which of the play and pause buttons is visible. Robolectric only records
 * started intents, so each action that may start the service is followed by deliverServiceIntents.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The emotion audio player with EnergifyMusicService hosted as Android hosts it: bound by the
 * screen and started by the screen's and the receiver's own intents.
 */
public class AudioPlayerTest extends AppTestCase {
    /**
     * Length in milliseconds that the fake media info reports for every track; all position and
     * remaining-time assertions derive from it, e.g. 60000 minus one 10000 ms skip gives the 0:50
     * label.
     */
    private static final int TRACK_MILLIS = 60000;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test and used for both binding and starting, so bound calls and start
     * commands reach the same object, as they do on a device.
     */
    private ServiceController<EnergifyMusicService> service;
    private ActivityController<PlayEmotionAudioActivity> screen;
    /**
     * Counter for the startId passed to onStartCommand; it is pre-incremented, so ids begin at 1
     * and rise with each delivered intent.
     */
    private int startId = 0;

    /**
     * Registers the service for bindService before any screen exists, so a bind from the player
     * screen reaches the same instance; row 2 of the English list is the Sadness track, checked by
     * the first test.
     */
    @Before
    public void openPlayerFromEmotionRow() {
        // Robolectric's MediaPlayer decodes nothing: it is told each track's length
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // Only create() runs here; start commands arrive later through deliverServiceIntents.
        service = Robolectric.buildService(EnergifyMusicService.class).create();
        // Any bindService to the music service's component now hands back this instance's binder
        // instead of resolving a new service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, EnergifyMusicService.class), service.get().onBind(null));

        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // The English choice decides which list loads and which file is stored, giving the
        // English/Sadness Eng.mp3 path checked below.
        landing.findViewById(R.id.englishButton).performClick();
        EmotionListDisplayActivity list = Robolectric.buildActivity(EmotionListDisplayActivity.class,
                nextStarted(landing, EmotionListDisplayActivity.class)).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // ListView rows exist only after layout; populateItems creates them so that getChildAt(2)
        // is not null.
        shadowOf(rows).populateItems();
        rows.getChildAt(2).performClick();
        // The player screen is built from the intent the list actually started, so it sees the
        // same extras and stored selection as a real launch.
        screen = Robolectric.buildActivity(PlayEmotionAudioActivity.class, nextStarted(list, PlayEmotionAudioActivity.class)).setup();
        // Delivers the start intents the screen sent while it was being set up.
        deliverServiceIntents();
    }

    /** Hands every intent that Android would deliver to the music service to it, then idles the main looper. */
    private void deliverServiceIntents() {
        // Idles first so that posted work, such as a receiver reacting to a broadcast, has queued
        // its intents before the loop drains them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until nothing is left; a delivered command may start further intents, which the
        // idle at the end of each pass queues for the next pass.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // As on Android 5 and later, an intent with neither class nor package reaches no service
            ResolveInfo target = (intent.getComponent() == null && intent.getPackage() == null)
                    ? null : app.getPackageManager().resolveService(intent, 0);
            // Only intents that resolve to EnergifyMusicService and carry an action are delivered;
            // intents for other components or without an action are dropped.
            if (target != null && target.serviceInfo.name.equals(EnergifyMusicService.class.getName()) && intent.getAction() != null) {
                // Runs onStartCommand on the shared instance with flags 0 and the next id.
                service.withIntent(intent).startCommand(0, ++startId);
            }
            // Idles after each command so that work the service posts, such as screen updates,
            // happens before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Every press is followed by intent delivery, because the screen's buttons may reach the
     * service through started intents.
     */
    private void click(int id) {
        screen.get().findViewById(id).performClick();
        deliverServiceIntents();
    }

    private boolean shows(int id) {
        return screen.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the service's private mPlayer field, so positions are checked on the actual
     * MediaPlayer rather than through the service's own accessors.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getField(service.get(), "mPlayer");
    }

    @Test
    public void playsPausesSkipsAndStopsTheStoredTrack() {
        assertEquals("Sadness", ((TextView) screen.get().findViewById(R.id.playTitle)).getText().toString());
        // The full 60000 ms remain before any press, so the track is already loaded when the
        // screen opens, not on the first play.
        assertEquals(TRACK_MILLIS, service.get().timeLeftForPlayback());

        click(R.id.playButton);
        assertTrue(service.get().isMusicPlaying());
        assertTrue(shows(R.id.pauseButton));
        assertFalse(shows(R.id.playButton));
        assertEquals("English/Sadness Eng.mp3", ReflectionHelpers.getField(service.get(), "mLoadedPath"));

        // A rotation recreates the screen and the track plays on
        screen.recreate();
        // Delivers whatever the recreated screen sends during its setup.
        deliverServiceIntents();
        assertTrue(service.get().isMusicPlaying());
        assertTrue(shows(R.id.pauseButton));

        click(R.id.pauseButton);
        assertFalse(service.get().isMusicPlaying());
        assertTrue(shows(R.id.playButton));

        // Going back from near the start lands on 0 and does not go negative.
        click(R.id.skipBackward);
        assertEquals(0, player().getCurrentPosition());
        click(R.id.skipForward);
        // One forward skip moves 10000 ms; the label shows what is left, 60000 − 10000 = 50000 ms,
        // as 0:50.
        assertEquals(10000, player().getCurrentPosition());
        assertEquals("0:50", ((TextView) screen.get().findViewById(R.id.durationText)).getText().toString());
        click(R.id.skipBackward);
        // From 0, seven forward skips would reach 70000 ms, but the position stops at the 60000 ms
        // end of the track.
        for (int i = 0; i < 7; i++) {
            click(R.id.skipForward);
        }
        assertEquals(TRACK_MILLIS, player().getCurrentPosition());
        click(R.id.skipBackward);
        // One back skip from the end gives 60000 − 10000 = 50000.
        assertEquals(50000, player().getCurrentPosition());

        // Calling finish() before destroy marks the screen as leaving for good, unlike the
        // rotation above; the service is then expected to stop playing, report no time left and
        // stop itself.
        screen.get().finish();
        screen.pause().stop().destroy();
        deliverServiceIntents();
        assertFalse(service.get().isMusicPlaying());
        assertEquals(0, service.get().timeLeftForPlayback());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * A noisy broadcast, sent when headphones are unplugged, pauses playback; a play-pause media
     * key resumes it, and the same key pressed on the screen pauses it again.
     */
    @Test
    public void headsetAndMediaKeysDriveThePlayer() {
        click(R.id.playButton);
        // The broadcast goes to the app's registered receiver, whose start intent
        // deliverServiceIntents then hands to the service.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliverServiceIntents();
        assertFalse(service.get().isMusicPlaying());
        assertTrue(shows(R.id.playButton));

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        deliverServiceIntents();
        assertTrue(service.get().isMusicPlaying());

        // The key goes straight to the screen's onKeyDown, and its effect on the service is
        // delivered by the next line.
        screen.get().onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        deliverServiceIntents();
        assertFalse(service.get().isMusicPlaying());
        assertTrue(shows(R.id.playButton));

        // Previous goes back to the start of the track
        click(R.id.skipForward);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        // Idles without delivering, so the queued intent can be inspected: the previous key turns
        // into ACTION_REWIND.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EnergifyMusicService.ACTION_REWIND, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getAction());
        deliverServiceIntents();
        // The rewind takes the position from 10000 back to 0.
        assertEquals(0, player().getCurrentPosition());
    }

    /**
     * A duck loss keeps playing at 0.1 volume, a transient loss pauses and shows the play button,
     * and a gain resumes playback at full volume 1.0.
     */
    @Test
    public void audioFocusLossPausesOrDucksAndGainRestores() {
        click(R.id.playButton);
        // Takes the listener from the last focus request, made by the play press, so these calls
        // reach the service directly rather than through intents.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.get().isMusicPlaying());
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0.001f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Idling lets the paused state reach the screen's buttons.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().isMusicPlaying());
        assertTrue(shows(R.id.playButton));

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.get().isMusicPlaying());
        assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0.001f);
    }
}
