/*
 * Drives PlayYoutubeActivity over the stub YouTube player, reading private fields by reflection to
 * see which video is cued and whether it plays. Rows come from a real sync: devotionalRow syncs,
 * opens the Devotional list, taps a row and captures the intent the list starts, and open then
 * launches that intent. The tests cover playback controls and playlist stepping, the favourite
 * toggle stored in the local datastore, a row whose pinned object is gone, and the About ABC video
 * that has no playlist.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The YouTube player screen, opened from a music row (with its group's playlist) and from About
 * ABC (without), over the YouTube player stand-in.
 */
public class YoutubePlayerTest extends AppTestCase {
    private PlayYoutubeActivity screen;

    /** The player's intent, as a tap on a row of the synced Devotional list gives it. */
    private static Intent devotionalRow(int row) throws Exception {
        // Row 0 here plays Evening aarti and row 1 plays Om chant, as the tests below check; the
        // captured intent is returned without being started.
        syncContent();
        SelectMusicActivity select = Robolectric.setupActivity(SelectMusicActivity.class);
        select.findViewById(R.id.button_devotional).performClick();
        MusicListDisplayActivity list = openList(select, MusicListDisplayActivity.class);
        tapChild(list, 0, row);
        return nextStarted(list, PlayYoutubeActivity.class);
    }

    private void open(Intent intent) throws Exception {
        screen = Robolectric.buildActivity(PlayYoutubeActivity.class, intent).setup().get();
        // The stub posts the player to the main looper, so the looper must run until the
        // activity's player field is set before any test reads it.
        idleUntil(() -> player() != null);
    }

    private YouTubePlayer player() {
        // Null until initialization has reached the activity.
        return ReflectionHelpers.getField(screen, "player");
    }

    private String cuedVideo() {
        // The stub player's private field that cueVideo sets.
        return ReflectionHelpers.getField(player(), "videoId");
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.action_title)).getText().toString();
    }

    private int favoriteIcon() {
        // The favourite state is told apart by the resource id the button's drawable was created
        // from.
        return shadowOf(((ImageButton) view(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheRowAndStepsThroughItsPlaylist() throws Exception {
        open(devotionalRow(0));
        assertEquals("Evening aarti", title());
        // yt-2 because Evening aarti was the third Music row created.
        assertEquals("yt-2", cuedVideo());
        assertTrue(player().isPlaying());
        assertTrue(view(R.id.playButton).isEnabled());
        assertEquals(View.GONE, view(R.id.errorText).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pauseButton).getVisibility());

        view(R.id.pauseButton).performClick();
        assertFalse(player().isPlaying());
        assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
        assertEquals(View.GONE, view(R.id.pauseButton).getVisibility());
        view(R.id.playButton).performClick();
        assertTrue(player().isPlaying());

        // Skipping back from 0 stays at 0 because seekToMillis clamps at zero; skipping forward
        // then lands on exactly 10000, since Robolectric's clock does not move between the clicks.
        view(R.id.skipBackward).performClick();
        assertEquals(0, player().getCurrentTimeMillis());
        view(R.id.skipForward).performClick();
        assertEquals(10000, player().getCurrentTimeMillis());
        view(R.id.skipBackward).performClick();

        // The time left counts down with the clock: 3:00 less 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idleUntil(() -> ((TextView) view(R.id.timeLeftText)).getText().toString().matches("02:5[45]"));

        // Evening aarti is first in the playlist, so previous starts disabled; next moves to Om
        // chant (yt-0), the last entry, where next becomes disabled.
        assertFalse(view(R.id.previous).isEnabled());
        view(R.id.next).performClick();
        idleUntil(() -> "Om chant".equals(title()));
        assertEquals("yt-0", cuedVideo());
        assertTrue(player().isPlaying());
        assertFalse(view(R.id.next).isEnabled());
        assertTrue(view(R.id.previous).isEnabled());

        view(R.id.previous).performClick();
        idleUntil(() -> "Evening aarti".equals(title()));

        // The end of the video moves on to the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerView.VIDEO_LENGTH_MILLIS));
        idleUntil(() -> "Om chant".equals(title()));

        view(R.id.back_button).performClick();
        assertFalse(player().isPlaying());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void favouriteShowsAndFlipsTheStoredValue() throws Exception {
        open(devotionalRow(1));
        String id = TestBackend.musicIds.get(0);
        // favoriteObject is loaded after the screen opens, and the icon only reflects the stored
        // value once it is set; row 1 is Om chant, the first Music id, which starts not favourite.
        idleUntil(() -> ReflectionHelpers.getField(screen, "favoriteObject") != null);
        assertEquals(R.drawable.ic_favorite_border_white_48dp, favoriteIcon());

        view(R.id.favorite).performClick();
        idleUntil(() -> favoriteIcon() == R.drawable.ic_favorite_white_48dp);
        // The flag is read back from the local datastore, not from the server.
        assertTrue(ParseQuery.getQuery("Music").fromLocalDatastore().get(id).getBoolean("is_favorite"));

        view(R.id.favorite).performClick();
        idleUntil(() -> favoriteIcon() == R.drawable.ic_favorite_border_white_48dp);
        assertFalse(ParseQuery.getQuery("Music").fromLocalDatastore().get(id).getBoolean("is_favorite"));
    }

    @Test
    public void rowThatTheSyncHasSinceRemovedPlaysWithItsFavouriteOff() throws Exception {
        Intent row = devotionalRow(1);
        // Unpinning after the intent is built keeps the intent's video id while its object leaves
        // the pin; nothing becomes true to wait for, so a fixed sleep and one idle take the place
        // of idleUntil.
        ParseObject.unpinAll("NA-1");
        open(row);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yt-0", cuedVideo());
        assertEquals(R.drawable.ic_favorite_border_white_48dp, favoriteIcon());
    }

    @Test
    public void aboutAbcVideoHasNoPlaylistControls() throws Exception {
        // Language index 0 is set before the About ABC screen opens; the id and title asserted
        // below are the ones expected for that setting.
        EGManager.setSelectedLanguage(Robolectric.setupActivity(LandingActivity.class), 0);
        AboutAbcActivity about = Robolectric.setupActivity(AboutAbcActivity.class);
        about.findViewById(R.id.nameCell).performClick();
        open(nextStarted(about, PlayYoutubeActivity.class));

        assertEquals("uw2OFTb4-PE", cuedVideo());
        assertEquals("Anita and Babita", title());
        // Opened without a playlist, the screen hides next, previous and favourite.
        assertEquals(View.GONE, view(R.id.next).getVisibility());
        assertEquals(View.GONE, view(R.id.previous).getVisibility());
        assertEquals(View.GONE, view(R.id.favorite).getVisibility());
    }
}
