/*
 * Checks the splash timing and the landing screen's buttons with the Robolectric runner used
 * directly, and destroys Parse after each test. The splash test idles the main looper in two
 * steps, so the start of the landing screen falls between 1400 ms and 1600 ms. The landing test
 * checks that each language button stores its index and that music and articles open their
 * overviews without extras.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLandingTest {

    /**
     * Destroyed after each test, so each test begins without the Parse setup of the one before.
     */
    @After
    public void tearDown() {
        ParseTestHelper.destroyParse();
    }

    @Test
    public void splashOpensLandingAfterItsTimeAndFinishes() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(View.GONE, splash.findViewById(R.id.toolbar).getVisibility());

        // At 1400 ms nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With 200 ms more, 1600 in all, the delay has passed: the landing screen starts and the
        // splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringSplashClosesItAndLandingNeverOpens() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Back before the delay finishes the splash, and the 3 s of idling below shows that the
        // pending start was cancelled, not just late.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void landingShowsImageAndButtonsOpenTheirScreens() throws Exception {
        final LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        // The drawable arrives after setup, so the test idles until it is set; its 400 px width
        // identifies the expected bitmap.
        ParseTestHelper.idleUntil(() -> ((ImageView) landing.findViewById(R.id.imageView)).getDrawable() != null);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) landing.findViewById(R.id.imageView)).getDrawable();
        assertEquals(400, image.getBitmap().getWidth());

        landing.findViewById(R.id.englishButton).performClick();
        assertEquals(EmotionListDisplayActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // The language is stored as an index: 0 for English and 1 for Hindi.
        assertEquals(0, EGManager.getSelectedLanguage(landing));

        landing.findViewById(R.id.hindiButton).performClick();
        assertEquals(EmotionListDisplayActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, EGManager.getSelectedLanguage(landing));

        landing.findViewById(R.id.musicButton).performClick();
        Intent music = shadowOf(landing).getNextStartedActivity();
        assertEquals(MusicListDisplayActivity.class.getName(), music.getComponent().getClassName());
        // No extras, so the overview opens rather than a single group.
        assertNull(music.getExtras());

        landing.findViewById(R.id.articleButton).performClick();
        Intent articles = shadowOf(landing).getNextStartedActivity();
        assertEquals(ArticleDisplayActivity.class.getName(), articles.getComponent().getClassName());
        assertNull(articles.getExtras());
        assertNotNull(EGManager.appFont(landing));
    }
}
