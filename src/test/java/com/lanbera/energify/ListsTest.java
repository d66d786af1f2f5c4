/*
 * Tests the music and article lists after the sync service, hosted for every test, has filled the
 * local datastore through syncContent; a test that skips the sync sees the empty-store message and
 * dialog. Each list opens from the landing screen or another list with the intent that screen
 * started. A group row opens the same activity limited to one group, and a content row starts the
 * player or reader, whose extras are checked one by one. The search helper expands the toolbar's
 * search item and submits a query, and recreated rebuilds a list from its intent and saved state
 * to show that the group survives a rotation.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.energify.models.PlaylistModel;
import com.parse.ParseObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Music and article lists over the local datastore, filled by the sync from the backend, and the
 * select-music screen.
 */
public class ListsTest extends AppTestCase {

    /**
     * Every test hosts the sync service, but only the tests that call syncContent fill the store.
     */
    @Before
    public void hostSync() {
        hostSyncService();
    }

    private static <T extends EGExpandableListViewActivity> T openFromLanding(int button, Class<T> type) throws Exception {
        LandingActivity landing = Robolectric.setupActivity(LandingActivity.class);
        landing.findViewById(button).performClick();
        return openList(landing, type);
    }

    /**
     * List rows are ParseObjects, while group headers and group-name children are plain strings.
     */
    private static String title(Object row) {
        return ((ParseObject) row).getString("title");
    }

    /**
     * Idles first so the toolbar menu exists before its search item is looked up; setQuery with
     * true submits the query, and the test waits until the search list is shown with at least one
     * row.
     */
    private static ListView search(EGExpandableListViewActivity list, String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        ListView results = list.getSearchListView();
        idleUntil(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
        return results;
    }

    /** The list as Android recreates it after a rotation: a new screen with the same intent and the old one's saved state. */
    @SuppressWarnings("unchecked")
    private static <T extends EGExpandableListViewActivity> T recreated(T list) throws Exception {
        Bundle state = new Bundle();
        // Saves state the way the platform does before it destroys a rotated screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(list, state);
        // Same intent plus saved state, as Android rebuilds the screen; setup(state) passes the
        // bundle through the restore steps of the lifecycle.
        T again = (T) Robolectric.buildActivity(list.getClass(), list.getIntent()).setup(state).get();
        // Loading is over once the progress bar is gone.
        idleUntil(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return again;
    }

    @Test
    public void musicOverviewGroupsAndRecentOpenTheirListsAndPlayer() throws Exception {
        syncContent();
        MusicListDisplayActivity overview = openFromLanding(R.id.musicButton, MusicListDisplayActivity.class);
        ExpandableListAdapter groups = overview.getExpandableListView().getExpandableListAdapter();
        assertEquals("Devotional", groups.getChild(0, 0));
        assertEquals("Instrumental", groups.getChild(0, 1));
        assertEquals("Recently Added", groups.getGroup(1));
        assertEquals("Evening aarti", title(groups.getChild(1, 0)));
        assertEquals(3, groups.getChildrenCount(1));
        assertEquals(View.GONE, overview.findViewById(R.id.errorTextView).getVisibility());

        // Child 2 of Recently Added plays Om chant with a playlist of all 3 recent rows.
        tapChild(overview, 1, 2);
        Intent recent = nextStarted(overview, PlayYoutubeActivity.class);
        assertEquals("Om chant", recent.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE));
        assertEquals(3, ((PlaylistModel) recent.getSerializableExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_PLAYLIST)).totalCount);

        // A group-name child opens a list limited to that group, here with 2 rows.
        tapChild(overview, 0, 0);
        MusicListDisplayActivity devotional = openList(overview, MusicListDisplayActivity.class);
        assertEquals("Devotional", devotional.getSupportActionBar().getTitle());
        groups = devotional.getExpandableListView().getExpandableListAdapter();
        assertEquals(2, groups.getChildrenCount(0));

        // A rotation keeps the group
        MusicListDisplayActivity rotated = recreated(devotional);
        assertEquals("Devotional", rotated.getSupportActionBar().getTitle());
        assertEquals(2, rotated.getExpandableListView().getExpandableListAdapter().getChildrenCount(0));

        // For Devotional child 1, the playlist carries the group name, the row's 0-based position
        // 1 and the group's 2 rows; the source and id come from the row's youtube field and object
        // id.
        tapChild(devotional, 0, 1);
        Intent play = nextStarted(devotional, PlayYoutubeActivity.class);
        ParseObject row = (ParseObject) groups.getChild(0, 1);
        assertEquals("Om chant", play.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE));
        assertEquals(row.getString("youtube"), play.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_SOURCE));
        assertEquals(row.getObjectId(), play.getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_ID));
        PlaylistModel playlist = (PlaylistModel) play.getSerializableExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_PLAYLIST);
        assertEquals("Devotional", playlist.groupName);
        assertEquals(1, playlist.currentPosition);
        assertEquals(2, playlist.totalCount);
    }

    @Test
    public void musicSearchMatchesPartOfTitleInAnyCase() throws Exception {
        syncContent();
        MusicListDisplayActivity list = openFromLanding(R.id.musicButton, MusicListDisplayActivity.class);
        // Upper-case AART matches Evening aarti, so the search ignores case and matches part of a
        // title.
        ListView results = search(list, "AART");
        // While results are shown, the grouped list is hidden.
        assertEquals(View.GONE, list.getExpandableListView().getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).populateItems();
        assertEquals("Evening aarti", ((TextView) results.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        // performItemClick calls the item listener as a tap would.
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertEquals("Evening aarti", nextStarted(list, PlayYoutubeActivity.class).getStringExtra(PlayYoutubeActivity.EXTRAS_YOUTUBE_TITLE));

        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).collapseActionView();
        // Collapsing the search item brings back the grouped list and hides the results.
        assertEquals(View.VISIBLE, list.getExpandableListView().getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void articleOverviewGroupsSearchAndRowsOpenTheReader() throws Exception {
        syncContent();
        ArticleDisplayActivity overview = openFromLanding(R.id.articleButton, ArticleDisplayActivity.class);
        ExpandableListAdapter groups = overview.getExpandableListView().getExpandableListAdapter();
        assertEquals("Calm", groups.getChild(0, 0));
        assertEquals("Article 2", title(groups.getChild(1, 0)));

        tapChild(overview, 0, 0);
        ArticleDisplayActivity calm = openList(overview, ArticleDisplayActivity.class);
        // The rotated Calm list keeps its group title.
        assertEquals("Calm", recreated(calm).getSupportActionBar().getTitle());
        ParseObject first = (ParseObject) calm.getExpandableListView().getExpandableListAdapter().getChild(0, 0);
        tapChild(calm, 0, 0);
        Intent reader = nextStarted(calm, ArticleWebviewActivity.class);
        assertEquals("Article 2", reader.getStringExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_TITLE));
        // The source extra carries the row's object id, and the URL comes from the row as well.
        assertEquals(first.getObjectId(), reader.getStringExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_SOURCE));
        assertEquals("http://articles.example/2", reader.getStringExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_URL));

        ListView results = search(overview, "article 1");
        assertEquals(1, results.getAdapter().getCount());
        // A null view is passed; the row is picked by position 0 alone.
        results.performItemClick(null, 0, 0);
        assertEquals("Article 1", nextStarted(overview, ArticleWebviewActivity.class).getStringExtra(ArticleWebviewActivity.EXTRAS_ARTICLE_TITLE));
    }

    /**
     * Without syncContent the store is empty: music shows an inline message, and articles show a
     * dialog whose positive button finishes the screen.
     */
    @Test
    public void emptyStoreShowsMessageAndDialog() throws Exception {
        MusicListDisplayActivity music = openFromLanding(R.id.musicButton, MusicListDisplayActivity.class);
        TextView message = (TextView) music.findViewById(R.id.errorTextView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().contains("musics are not downloaded"));

        ArticleDisplayActivity articles = openFromLanding(R.id.articleButton, ArticleDisplayActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's action run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(articles.isFinishing());
    }

    /**
     * Each button stores its group index, 0 for Devotional and 1 for Instrumental, and passes the
     * group name; the select screen itself stays open.
     */
    @Test
    public void selectMusicButtonsOpenTheirGroups() {
        SelectMusicActivity select = Robolectric.setupActivity(SelectMusicActivity.class);
        select.findViewById(R.id.button_devotional).performClick();
        assertEquals("Devotional", nextStarted(select, MusicListDisplayActivity.class).getStringExtra(MusicListDisplayActivity.BUNDLE_GROUP_NAME));
        assertEquals(0, EGManager.getSelectedMusicList(select));

        select.findViewById(R.id.button_instrumental).performClick();
        assertEquals("Instrumental", nextStarted(select, MusicListDisplayActivity.class).getStringExtra(MusicListDisplayActivity.BUNDLE_GROUP_NAME));
        assertEquals(1, EGManager.getSelectedMusicList(select));
        assertFalse(select.isFinishing());
    }
}
