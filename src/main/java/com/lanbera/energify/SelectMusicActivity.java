/*
 * Shows a music category screen whose two buttons open the devotional or the instrumental music
 * list through EGActivityManager. It styles the buttons and texts with the inherited font helpers,
 * and the toolbar's up arrow closes the screen.
 */
package com.lanbera.energify;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SelectMusicActivity extends EGActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_music);

        initializeActionBar();

        Button devotionalButton = (Button) findViewById(R.id.button_devotional);
        devotionalButton.setOnClickListener(this);
        setFontToButton(devotionalButton);

        Button instrumentalButton = (Button) findViewById(R.id.button_instrumental);
        instrumentalButton.setOnClickListener(this);
        setFontToButton(instrumentalButton);

        TextView bottomText = (TextView) findViewById(R.id.bottomText);
        setFontToTextView(bottomText);

        TextView topText = (TextView) findViewById(R.id.topText);
        setFontToTextView(topText);


    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        // Shows the up arrow with an empty title; its press reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the view id; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button_devotional) {
            EGActivityManager.startDevotionalMusicListActivity(this);
        } else if(view.getId() == R.id.button_instrumental) {
            EGActivityManager.startInstrumentalMusicListActivity(this);
        }
    }
}
