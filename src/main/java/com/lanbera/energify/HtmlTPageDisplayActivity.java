/*
 * Displays an HTML asset as styled text under a given title, taking the title and asset path from
 * the launching intent's extras or, after recreation, from the saved state, which holds a copy of
 * those extras.
 */
package com.lanbera.energify;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;

public class HtmlTPageDisplayActivity extends EGActivity {
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_HTML_FILE_PATH = "html_path";


    private TextView textView;

    public String title;
    public String htmlFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_tpage_display);

        // Saved state takes priority; it holds the same keys because onSaveInstanceState copies
        // the intent extras into it.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        // The title defaults to empty when the extra is missing; the path has no default.
        // configureActionBar reads this title field.
        title = "";
        if (bundle.containsKey(INTENT_TITLE)) {
            title = bundle.getString(INTENT_TITLE);
        }

        htmlFilePath = bundle.getString(INTENT_HTML_FILE_PATH);
        initializeActionBar();

        textView = (TextView) findViewById(R.id.textView);
        setFontToTextView(textView);
        try {
            // On an IOException the text view is left empty and only the stack trace is printed.
            textView.setText(EGManager.readSpannedTextFromFile(this,htmlFilePath));
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

    }

    /**
     * Copies every launch extra so the restore path in onCreate finds INTENT_TITLE and
     * INTENT_HTML_FILE_PATH.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
