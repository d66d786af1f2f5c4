/*
 * Lists six fixed English entries and acts on a tap by list position: the first three open HTML
 * assets titled with the tapped label, the fourth shares the app, the fifth opens an email
 * chooser, and the sixth opens the company screen. Because dispatch goes by position, the order of
 * items must stay in step with the branches in onListItemClick.
 */
package com.lanbera.energify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

public class MoreActivity extends EGActivity implements EGBaseAdapter.onItemClickListener {
    private LocalAdapter adapter;
    /**
     * The labels are fixed English text, unlike the action bar title, which follows the stored
     * language; position n here maps to branch n in onListItemClick.
     */
    private String[] items = new String[]{"How to use the app", "Terms of service", "App Credits", "Share App", "Contact Us", "App developer"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initializeActionBar();

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new LocalAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(EGManager.getSelectedResource(this,R.array.Name_more));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(int position, Object item) {
        // The tapped label doubles as the page title, so position 1 opens the terms asset titled
        // "Terms of service".
        String title = (String) item;
        if (position == 0) {
            EGActivityManager.startHtmlTPageDisplayActivity(this,title ,EGManager.howToUseApp());
        } else if (position == 1) {
            EGActivityManager.startHtmlTPageDisplayActivity(this, title,EGManager.termsOfService());
        } else if (position == 2) {
            EGActivityManager.startHtmlTPageDisplayActivity(this,title, EGManager.credits());
        } else if (position == 3) {
            shareApp(this);
        } else if (position == 4) {
            // An ACTION_SEND intent with a recipient array, a subject and an empty body;
            // createChooser lets the user pick which app handles it.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("plain/text");
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example"});
            send.putExtra(Intent.EXTRA_SUBJECT, "Energify app");
            send.putExtra(Intent.EXTRA_TEXT, "");

            startActivity(Intent.createChooser(send, "Send mail"));

        } else if (position == 5) {
            EGActivityManager.startAboutCompanyActivity(this);
        }
    }

    @Override
    public boolean onListLongClick(View v, Object item) {
        return false;
    }

    @Override
    public void onButtonClickListner(View view, int position, Object itemObj) {

    }

    @Override
    public void onCheckedListner(int position, Object itemObj, boolean isChecked) {

    }

    /**
     * Adapter over the items array; getItem returns the label string that onListItemClick casts
     * back.
     */
    private class LocalAdapter extends EGBaseAdapter {

        public LocalAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Same view-holder pattern as the emotion list: a row is inflated and its TextView
            // cached only when no recycled view is given.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.listitem_more, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView2);
                setFontToTextView(viewHolder.textView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String item = (String) getItem(position);
            viewHolder.textView.setText(item);
            // Rebound on every call so a recycled row reports its current position and label.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClickEvent(position, item);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public TextView textView;
        }
    }

    /**
     * Builds a text/plain ACTION_SEND carrying a fixed recommendation message and shows it through
     * a chooser titled "Share Via"; it is static, so any Context that can start activities can
     * call it.
     */
    public static void shareApp(Context context) {
        String shareBody = "I wish you download this app and get the benefits of meditation as I did. To download this app click on http://share.example/app";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));

    }
}
