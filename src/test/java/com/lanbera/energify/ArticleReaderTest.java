/*
 * Drives the article reader through Robolectric. One test syncs the backend content and opens the
 * second group's first article from the landing and list screens. It then checks the WebView data,
 * the favourite toggle stored in the local datastore, sharing, and recreation. The other test
 * opens the reader for an id that is not stored and checks that confirming the error dialog
 * finishes the screen.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The article reader, opened from the article list after a sync from the backend.
 */
public class ArticleReaderTest extends AppTestCase {

    private static int favoriteIcon(ArticleWebviewActivity reader) {
        Toolbar toolbar = (Toolbar) reader.findViewById(R.id.toolbar);
        // Reads which drawable resource the favourite menu icon was created from, so the test can
        // tell the outline icon from the filled one.
        return shadowOf(toolbar.getMenu().findItem(R.id.favorite).getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredArticleAndTogglesFavouriteAndShares() throws Exception {
        syncContent();
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.findViewById(R.id.articleButton).performClick();
        ArticleDisplayActivity list = openList(landing, ArticleDisplayActivity.class);
        // Group 1, child 0 is the article that the assertions below expect to be Article 2.
        tapChild(list, 1, 0);
        ActivityController<ArticleWebviewActivity> screen = Robolectric.buildActivity(ArticleWebviewActivity.class,
                nextStarted(list, ArticleWebviewActivity.class)).setup();
        ArticleWebviewActivity reader = screen.get();
        assertShowsArticle2(reader);

        // The menu is built after setup, so the test waits for the favourite item before reading
        // its icon.
        idleUntil(() -> ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu().findItem(R.id.favorite) != null);
        assertEquals(R.drawable.ic_favorite_border_white_48dp, favoriteIcon(reader));
        shadowOf(reader).clickMenuItem(R.id.favorite);
        idleUntil(() -> favoriteIcon(reader) == R.drawable.ic_favorite_white_48dp);
        // Reads from the default pin of the local datastore, which shows that the flag was stored
        // locally and not only displayed.
        ParseObject stored = ParseQuery.getQuery("Articles").fromPin("_default").getFirst();
        assertTrue(stored.getBoolean("is_favorite"));

        shadowOf(reader).clickMenuItem(R.id.share);
        // The started activity wraps the send intent in EXTRA_INTENT, so the share Intent itself
        // is read from there.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://articles.example/2"));

        // A rotation recreates the screen from its saved state
        screen.recreate();
        assertShowsArticle2(screen.get());
        // No error dialog may appear after recreation.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The article reaches the WebView whole, as UTF-8 text, its '#' colour codes included. */
    private static void assertShowsArticle2(ArticleWebviewActivity reader) throws Exception {
        // The test treats progressBar2 disappearing as the sign that the article has loaded.
        idleUntil(() -> reader.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("UTF-8", loaded.encoding);
        assertTrue(loaded.data.contains("color: #000000;"));
        assertTrue(loaded.data.contains("<h2 class='heading'>Article 2</h3>"));
        assertTrue(loaded.data.contains("<div class='content'><p>Breathe in.</p>"));
    }

    @Test
    public void articleNotStoredShowsErrorWhoseOkCloses() throws Exception {
        // No syncContent runs here, so the local datastore holds nothing and the id "missing"
        // cannot be found.
        ArticleWebviewActivity reader = Robolectric.buildActivity(ArticleWebviewActivity.class, new Intent()
                .putExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_SOURCE, "missing")).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
    }
}
