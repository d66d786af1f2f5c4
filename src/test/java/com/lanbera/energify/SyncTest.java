/*
 * Tests the content sync against a parse-server that TestBackend.loadContent refills before each
 * test. It covers the service started when the app launches, the manager's full refresh, the wait
 * while offline, and the music list shown after a sync. Results are read from the local datastore
 * pin named NA-1 and from default shared preferences, not from the server. Each test starts with
 * three Music rows and three Articles rows under a queryLimit of 2, and some tests change the
 * server through TestBackend.update before syncing again.
 */
package com.lanbera.energify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanbera.energify.service.NASyncService;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Content sync against the real parse-server (server/start.sh).
 */
public class SyncTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each one sees a freshly purged server with the same six content
     * rows and a configuration whose lastUpdatedTime is an hour back.
     */
    @Before
    public void loadBackend() throws Exception {
        TestBackend.loadContent();
    }

    /**
     * Reads the local datastore rather than the server, so the result shows only what a sync has
     * pinned under NA-1; a class with nothing pinned gives an empty list.
     */
    private static List<ParseObject> pinned(String className) throws ParseException {
        return ParseQuery.getQuery(className).fromPin("NA-1").find();
    }

    /**
     * Titles come in the pin query's order, not sorted, and duplicates would be kept, so callers
     * check membership and size rather than order.
     */
    private static List<String> pinnedMusicTitles() throws ParseException {
        List<String> titles = new ArrayList<>();
        for (ParseObject music : pinned("Music")) {
            titles.add(music.getString("title"));
        }
        return titles;
    }

    @Test
    public void appStartSyncsEveryClassPageByPageIntoThePin() throws Exception {
        // getNextStartedService takes the intent off Robolectric's queue of started services, so
        // this reads the start request the application already made at launch.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NASyncService.INTENT_START_REFRESH, start.getAction());
        assertEquals(NASyncService.class.getName(), start.getComponent().getClassName());

        // The flag is checked before any idling because it is expected to clear once the download
        // ends, as the last assertion confirms.
        ServiceController<NASyncService> service = Robolectric.buildService(NASyncService.class, start).create().startCommand(0, 1);
        assertTrue(service.get().isRefreshingFromServer());
        idleUntil(AppTestCase::downloadCompleted);

        // queryLimit 2 below 3 rows: every row arrives through paging
        assertEquals(3, pinned("Music").size());
        assertEquals(3, pinned("Articles").size());
        // Only the presence of the Local-<class> preference is checked, not its value.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("Local-Music", null));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("Local-Articles", null));
        assertFalse(service.get().isRefreshingFromServer());
    }

    @Test
    public void nextRunUnpinsDeletedItemsAndPullsRowsChangedAfterNewerConfig() throws Exception {
        runSync();
        assertEquals(3, pinned("Music").size());

        // Renames the second row and marks the first (Om chant) deleted under a lastUpdatedTime of
        // now; the second sync must leave 3 - 1 = 2 pinned rows, Flute dusk and Evening aarti.
        TestBackend.update("Music", TestBackend.musicIds.get(1), new JSONObject().put("title", "Flute dusk"));
        TestBackend.update("AppConfiguration", TestBackend.configId, new JSONObject()
                .put("localSyncClasses", TestBackend.syncClasses(System.currentTimeMillis(), new JSONArray().put(TestBackend.musicIds.get(0)))));
        runSync();

        List<String> titles = pinnedMusicTitles();
        assertFalse(titles.contains("Om chant"));
        assertTrue(titles.contains("Flute dusk"));
        assertEquals(2, titles.size());
    }

    @Test
    public void configWithoutLastUpdatedTimeStillPullsTheClass() throws Exception {
        runSync();
        TestBackend.update("Music", TestBackend.musicIds.get(1), new JSONObject().put("title", "Flute dusk"));
        // Starts from rules with time 0 and no deletions, then drops the key from Music only, so
        // Articles keeps lastUpdatedTime 0 while Music has none.
        JSONObject classes = TestBackend.syncClasses(0, new JSONArray());
        classes.getJSONObject("Music").remove("lastUpdatedTime");
        TestBackend.update("AppConfiguration", TestBackend.configId, new JSONObject().put("localSyncClasses", classes));
        runSync();

        assertTrue(pinnedMusicTitles().contains("Flute dusk"));
    }

    /** Runs one full refresh, checks its result and that the manager is idle again, and returns its error. */
    private Object refresh(boolean expected) throws Exception {
        final NASyncManager manager = new NASyncManager(app);
        // The callback runs later on the looper; slot 0 gets the Boolean result and doubles as the
        // done signal because it stays null until then, and slot 1 gets the error, which may be
        // null.
        final Object[] result = new Object[2];
        manager.performFullRefresh((ok, e) -> {
            result[0] = ok;
            result[1] = e;
        });
        idleUntil(() -> result[0] != null);
        assertEquals(expected, result[0]);
        // Checked after the callback, so the manager must have cleared the flag by the time it
        // reports.
        assertFalse(manager.isRefreshing);
        return result[1];
    }

    @Test
    public void noSyncItemsSucceedAndMissingOnesOrAnUnknownInstituteFail() throws Exception {
        NASettingManager settings = NASettingManager.getInstance(app);
        try {
            // An empty sync_item list must succeed with no error, while removing the key entirely
            // must fail with an error.
            settings.getSetting().put("sync_item", new JSONArray());
            assertNull(refresh(true));
            settings.getSetting().remove("sync_item");
            assertNotNull(refresh(false));

            // Restores defaults before naming an institute no AppConfiguration row has (the server
            // only holds energify), which must also fail.
            settings.setDefaultJson();
            settings.getSetting().put("institute_id", "nobody");
            assertNotNull(refresh(false));
        } finally {
            // Runs even when an assertion fails, so the edited settings cannot carry into other
            // tests.
            settings.setDefaultJson();
        }
    }

    @Test
    public void offlineStartWaitsForConnectivity() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the started service must not download; since idleUntil cannot
        // wait for something that should stay false, a half-second sleep and one idle give
        // background work the chance to show it did nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(NASyncService.class, new Intent(NASyncService.INTENT_START_REFRESH)).create().startCommand(0, 1);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(downloadCompleted());
        assertTrue(pinned("Music").isEmpty());

        // Setting the network in Robolectric sends no broadcast, so the test sends
        // CONNECTIVITY_ACTION itself to wake the waiting sync.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(AppTestCase::downloadCompleted);
        assertEquals(3, pinned("Music").size());
    }

    @Test
    public void openMusicListShowsRowsOnceTheSyncCompletes() throws Exception {
        // The list opens before any sync, so it first shows its error text; runSync then fills it
        // and must hide that text again.
        hostSyncService();
        MusicListDisplayActivity list = Robolectric.setupActivity(MusicListDisplayActivity.class);
        idleUntil(() -> list.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);

        runSync();
        ExpandableListView groups = list.getExpandableListView();
        // From the three synced Music rows the list must show 2 groups, with 2 children in the
        // first and 3 in the second.
        idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.errorTextView).getVisibility());
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(1));
    }
}
