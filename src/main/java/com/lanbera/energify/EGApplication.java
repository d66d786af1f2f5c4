/*
 * Runs once per process before any screen: it keeps one shared Typeface in appFont, starts Parse,
 * then asks NASyncService to refresh content.
 */
package com.lanbera.energify;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;

import com.lanbera.energify.service.NASyncService;
import com.parse.Parse;

/**
 * Loads the app font, starts Parse with its local datastore and starts the content sync.
 */
public class EGApplication extends Application {
    public Typeface appFont;

    @Override
    public void onCreate() {
        super.onCreate();
        appFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");

        // Parse must be initialized before the sync is started below. enableLocalDataStore is what
        // lets the fromLocalDatastore queries read the synced objects.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        startService(new Intent(this, NASyncService.class).setAction(NASyncService.INTENT_START_REFRESH));
    }
}
