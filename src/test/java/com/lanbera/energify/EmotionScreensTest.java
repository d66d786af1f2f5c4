/*
 * Opens each content screen that is reached from the emotion list and checks its labels, stored
 * selections and the intents its rows and buttons send. Each chain starts from a landing screen's
 * language button, and each next screen is built from the intent its parent actually started.
 * openEmotionList clicks a language on a fresh landing screen and opens the list from the started
 * intent; tapRow populates a ListView before clicking one of its children. The Hindi checks show
 * that the stored language choice carries through to labels, titles and track paths.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Properties;

/**
 * Emotion lists, quick relaxation, info pages, About ABC, More and About company, opened the way
 * the user opens them.
 */
public class EmotionScreensTest extends AppTestCase {

    /**
     * setup() takes the screen through create, start and resume and makes it visible, so its views
     * and action bar are ready to query.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Uses a new landing screen on each call, so the second call in a test stores its own language
     * over the first.
     */
    private static EmotionListDisplayActivity openEmotionList(int languageButton) {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.findViewById(languageButton).performClick();
        return open(nextStarted(landing, EmotionListDisplayActivity.class), EmotionListDisplayActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Rows are created only when populated; without populateItems, getChildAt returns null.
     */
    private static void tapRow(Activity activity, int position) {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        listView.getChildAt(position).performClick();
    }

    /**
     * English lists three rows starting with Anger; the action bar title and menu labels switch
     * language together with the list.
     */
    @Test
    public void eachLanguageListsItsEmotionsAndLabels() {
        EmotionListDisplayActivity english = openEmotionList(R.id.englishButton);
        ListView rows = (ListView) english.findViewById(R.id.listView);
        assertEquals(3, rows.getAdapter().getCount());
        shadowOf(rows).populateItems();
        assertEquals("Anger", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Emotions", english.getSupportActionBar().getTitle());
        assertEquals("What is meditation", text(english, R.id.menu_what_is_mediataion));
        assertEquals("Quick relaxation", text(english, R.id.menu_quick_relaxation));
        assertEquals("About ABC", text(english, R.id.menu_about_abc));
        assertEquals("More", text(english, R.id.menu_more));

        EmotionListDisplayActivity hindi = openEmotionList(R.id.hindiButton);
        rows = (ListView) hindi.findViewById(R.id.listView);
        shadowOf(rows).populateItems();
        assertEquals("क्रोध", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("भावनाएँ", hindi.getSupportActionBar().getTitle());
        assertEquals("ध्यान क्या है", text(hindi, R.id.menu_what_is_mediataion));
        assertEquals("और", text(hindi, R.id.menu_more));
    }

    /**
     * Row 1 is Fear; tapping it stores its title and asset path through EGManager before the
     * player starts, so the player can read the track from storage.
     */
    @Test
    public void tappedRowIsStoredAndPlayed() {
        EmotionListDisplayActivity list = openEmotionList(R.id.englishButton);
        tapRow(list, 1);
        // The player's intent is not needed here; the track is checked through what EGManager
        // stored.
        nextStarted(list, PlayEmotionAudioActivity.class);
        Properties track = EGManager.getCurrentPlayingAudioPath(list);
        assertEquals("Fear", track.getProperty("title"));
        assertEquals("English/Fear Eng.mp3", track.getProperty("resource"));
    }

    /**
     * The same menu entry picks the track file and the title of whichever language was selected.
     */
    @Test
    public void quickRelaxationPlaysTheLanguagesTrack() {
        EmotionListDisplayActivity english = openEmotionList(R.id.englishButton);
        english.findViewById(R.id.menu_quick_relaxation).performClick();
        nextStarted(english, PlayEmotionAudioActivity.class);
        assertEquals("English/Quick Relaxation Eng.mp3", EGManager.getCurrentPlayingAudioPath(english).getProperty("resource"));

        EmotionListDisplayActivity hindi = openEmotionList(R.id.hindiButton);
        hindi.findViewById(R.id.menu_quick_relaxation).performClick();
        nextStarted(hindi, PlayEmotionAudioActivity.class);
        Properties track = EGManager.getCurrentPlayingAudioPath(hindi);
        assertEquals("Hindi/Quick Relaxation Hindi.mp3", track.getProperty("resource"));
        assertEquals("त्वरित विश्राम", track.getProperty("title"));
    }

    /**
     * The Hindi page comes from HTML and is shown as rendered text; the home item finishes the
     * page.
     */
    @Test
    public void whatIsMeditationShowsTheSelectedLanguagesPage() {
        EmotionListDisplayActivity hindi = openEmotionList(R.id.hindiButton);
        hindi.findViewById(R.id.menu_what_is_mediataion).performClick();
        HtmlTPageDisplayActivity page = open(nextStarted(hindi, HtmlTPageDisplayActivity.class), HtmlTPageDisplayActivity.class);
        assertEquals("ध्यान क्या है", page.getSupportActionBar().getTitle());
        assertTrue(text(page, R.id.textView).contains("ध्यान मन को"));
        // No literal paragraph tag in the text shows that the HTML was parsed rather than shown
        // raw.
        assertFalse(text(page, R.id.textView).contains("<p>"));

        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    /**
     * Tapping the name cell starts the video screen with one video's id and title and no playlist
     * extra; the Facebook button starts a VIEW intent.
     */
    @Test
    public void aboutAbcShowsItsPageAndOpensVideoAndFacebook() {
        EmotionListDisplayActivity english = openEmotionList(R.id.englishButton);
        english.findViewById(R.id.menu_about_abc).performClick();
        AboutAbcActivity about = open(nextStarted(english, AboutAbcActivity.class), AboutAbcActivity.class);
        assertTrue(text(about, R.id.textView).contains("ABC teaches simple guided meditations"));
        assertEquals("Anita and Babita", text(about, R.id.anitaText));

        about.findViewById(R.id.nameCell).performClick();
        Intent video = nextStarted(about, PlayYoutubeActivity.class);
        assertEquals("uw2OFTb4-PE", video.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_SOURCE));
        assertEquals("Anita and Babita", video.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE));
        // A single video is passed without any playlist to step through.
        assertFalse(video.hasExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_PLAYLIST));

        about.findViewById(R.id.facebookButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    /**
     * Rows 0 to 2 open bundled HTML pages, row 3 shares plain text, row 4 starts a mail and row 5
     * opens the company page; the home item closes each screen.
     */
    @Test
    public void moreRowsStartTheirActionsInOrder() {
        EmotionListDisplayActivity english = openEmotionList(R.id.englishButton);
        english.findViewById(R.id.menu_more).performClick();
        MoreActivity more = open(nextStarted(english, MoreActivity.class), MoreActivity.class);
        assertEquals("More", more.getSupportActionBar().getTitle());

        // Table entry i holds the title and file that list row i must pass, so the rows are
        // checked in order.
        String[][] pages = {{"How to use the app", "how_to_use_app.html"}, {"Terms of service", "termsOfService.html"}, {"App Credits", "credits.html"}};
        for (int i = 0; i < pages.length; i++) {
            tapRow(more, i);
            Intent page = nextStarted(more, HtmlTPageDisplayActivity.class);
            assertEquals(pages[i][0], page.getStringExtra(HtmlTPageDisplayActivity.INTENT_TITLE));
            assertEquals(pages[i][1], page.getStringExtra(HtmlTPageDisplayActivity.INTENT_HTML_FILE_PATH));
        }
        tapRow(more, 3);
        // The share is wrapped in a chooser, so the plain-text intent itself sits in EXTRA_INTENT.
        Intent share = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        tapRow(more, 4);
        // The mail intent is wrapped in a chooser too, and only its first recipient is checked.
        Intent mail = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tapRow(more, 5);
        AboutCompanyActivity company = open(nextStarted(more, AboutCompanyActivity.class), AboutCompanyActivity.class);
        // The write-us menu item starts a dial intent.
        shadowOf(company).clickMenuItem(R.id.action_write_us);
        assertEquals(Intent.ACTION_DIAL, shadowOf(company).getNextStartedActivity().getAction());
        shadowOf(company).clickMenuItem(android.R.id.home);
        assertTrue(company.isFinishing());

        // The home item finishes More as it did the company page.
        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }
}
