/*
 * Shows a static about screen built only from its layout, with an Up arrow and an options menu.
 * The menu's write-us action opens the phone dialer with a fixed number already filled in.
 */
package com.lanbera.energify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class AboutCompanyActivity extends EGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);

        initializeActionBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the launching extras across recreation; null means the activity got no extras.
        if (getIntent().getExtras() != null)
            outState.putAll(getIntent().getExtras());
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("About");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_developer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;

        int id = item.getItemId();

        if (id == R.id.action_write_us) {
            // ACTION_DIAL only fills in the dialer and needs no call permission; the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100000"));
            startActivity(intent);
            status = true;
        } else if (item.getItemId() == android.R.id.home) {
            this.finish();
            status = true;
        }

        // Items matched neither by the write-us action nor by Up go to the superclass handler.
        if (!status)
            status = super.onOptionsItemSelected(item);
        return status;
    }
}
