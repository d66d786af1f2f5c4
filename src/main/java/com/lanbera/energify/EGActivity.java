package com.lanbera.energify;

import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

/**
 * Base screen: the layout's Toolbar becomes the action bar, and text views use the app font.
 */
public class EGActivity extends AppCompatActivity {

    public void initializeActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        configureActionBar(toolbar);
    }

    /**
     * Subclasses set title and Up arrow here.
     */
    public void configureActionBar(Toolbar toolbar) {
    }

    public void setFontToTextView(TextView textView) {
        Typeface font = EGManager.appFont(this);
        if (font != null) {
            textView.setTypeface(font);
        }
    }

    public void setFontToButton(Button button) {
        setFontToTextView(button);
    }
}
