package com.lanbera.energify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanbera.energify.service.NASyncService;
import com.parse.ParseTestHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: the app starts as EGApplication (Parse with its local datastore), and
 * Parse is reset after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void destroyParse() {
        ParseTestHelper.destroyParse();
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        ParseTestHelper.idleUntil(condition);
    }

    /** The next activity that the given one started, with the extras it was given. */
    static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hosts NASyncService as Android would, so that screens that bind to it are connected. */
    static ServiceController<NASyncService> hostSyncService() {
        ServiceController<NASyncService> controller = Robolectric.buildService(NASyncService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), NASyncService.class),
                controller.get().onBind(null));
        return controller;
    }

    static boolean downloadCompleted() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (NASyncService.BROADCAST_DOWNLOAD_COMPLETED.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the content sync as the app starts it and waits for its broadcast. */
    static void runSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        Robolectric.buildService(NASyncService.class, new Intent(NASyncService.INTENT_START_REFRESH)).create().startCommand(0, 1);
        idleUntil(AppTestCase::downloadCompleted);
    }

    /** Loads the test content into the backend, syncs it and hosts the sync service for the screens. */
    static void syncContent() throws Exception {
        TestBackend.loadContent();
        runSync();
        hostSyncService();
    }

    /** Opens the list screen that the given one started, once its rows are loaded. */
    static <T extends EGExpandableListViewActivity> T openList(Activity from, Class<T> type) throws Exception {
        T list = Robolectric.buildActivity(type, nextStarted(from, type)).setup().get();
        idleUntil(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return list;
    }

    static void tapChild(EGExpandableListViewActivity list, int group, int child) {
        ExpandableListView view = list.getExpandableListView();
        view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

}
