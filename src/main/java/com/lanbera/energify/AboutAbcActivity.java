/*
 * Shows an about screen: styled text read from a file fills one text view, and a localized name
 * fills another. Taps on the name cell and on a button open a video player activity or a web page.
 * Layout, action bar and font helpers come from EGActivity, and the texts come from EGManager.
 */
package com.lanbera.energify;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

public class AboutAbcActivity extends EGActivity implements View.OnClickListener {

    private TextView textView;
    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_abc);

        initializeActionBar();

        textView = (TextView)findViewById(R.id.textView);
        nameText = (TextView)findViewById(R.id.anitaText);
        findViewById(R.id.nameCell).setOnClickListener(this);
        findViewById(R.id.facebookButton).setOnClickListener(this);

        // Fonts are applied before the text is set, so both views render the file text and the
        // name in the app font.
        setFontToTextView(textView);
        setFontToTextView(nameText);

        // If the file cannot be read, the stack trace is logged and the view keeps its layout
        // text; the screen still opens.
        try {
            textView.setText(EGManager.readSpannedTextFromFile(this, EGManager.aboutABCPath(this)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        nameText.setText(EGManager.getSelectedResource(this, R.array.Name_name_anita_babita));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies the launching extras into the saved state so a recreated activity keeps them;
        // getExtras returns null when the activity was started without any, hence the check.
        if (getIntent().getExtras() != null)
            outState.putAll(getIntent().getExtras());
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);

        // The Up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(EGManager.getSelectedResource(this, R.array.Name_about_abc));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;

        if(item.getItemId() == android.R.id.home) {
            finish();
            status = true;
        }

        // Only items not handled above reach the superclass.
        if (!status)
            status = super.onOptionsItemSelected(item);
        return status;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.nameCell) {
            // Passes the localized name and a fixed video id to the shared launcher helper.
            EGActivityManager.startPlayYoutubeActivity(this, EGManager.getSelectedResource(this, R.array.Name_name_anita_babita), "uw2OFTb4-PE");

        } else if(view.getId() == R.id.facebookButton) {
            try {
                // Opens a fixed web address through whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/100000000000001"));
                startActivity(intent);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/100000000000001")));
            }
        }
    }
}
