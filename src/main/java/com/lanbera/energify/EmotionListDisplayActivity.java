/*
 * Shows the emotion list for the stored language plus four localized menu buttons, and routes each
 * choice to the player, an HTML page or another screen. The inner adapter reads the activity's
 * array field directly, so loading the emotions in onCreate is enough for the list to show them.
 * Picking an emotion and pressing the quick-relaxation button follow the same order: store the
 * item with setCurrentPlayingAudioPath, then start the player activity.
 */
package com.lanbera.energify;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.energify.models.EGEmotion;

import org.json.JSONException;

public class EmotionListDisplayActivity extends EGActivity implements EGBaseAdapter.onItemClickListener,View.OnClickListener {
    /**
     * Data behind the list; replaced as a whole in onCreate and never changed element by element.
     */
    private EGEmotion[] array;
    private LocalList adapter;
    private ListView listView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotion_list_display);
        initializeActionBar();



        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText("");

        // Starts empty so getCount returns 0 instead of failing on null if loading throws below.
        array = new EGEmotion[0];

        listView = (ListView) findViewById(R.id.listView);
        adapter = new LocalList(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // On a JSONException the stack trace is printed and the list stays empty.
        try {
            array = EGManager.allEmotions(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each menu button gets this activity as its listener, the shared font, and a label picked
        // from a string array by the language index.
        Button what_is_meditation = (Button) findViewById(R.id.menu_what_is_mediataion);
        what_is_meditation.setOnClickListener(this);
        setFontToButton(what_is_meditation);
        what_is_meditation.setText(EGManager.getSelectedResource(this,R.array.Name_What_is_meditation));

        Button quick_relaxation = (Button) findViewById(R.id.menu_quick_relaxation);
        quick_relaxation.setOnClickListener(this);
        setFontToButton(quick_relaxation);
        quick_relaxation.setText(EGManager.getSelectedResource(this,R.array.Name_quick_relaxation));

        Button about_abc = (Button) findViewById(R.id.menu_about_abc);
        about_abc.setOnClickListener(this);
        setFontToButton(about_abc);
        about_abc.setText(EGManager.getSelectedResource(this,R.array.Name_about_abc));

        Button more = (Button) findViewById(R.id.menu_more);
        more.setOnClickListener(this);
        setFontToButton(more);
        more.setText(EGManager.getSelectedResource(this,R.array.Name_more));




    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title also comes from a per-language string array.
        getSupportActionBar().setTitle(EGManager.getSelectedResource(this,R.array.Name_Emotion_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter passes the EGEmotion bound at this position; the selection is committed before
     * the player activity starts.
     */
    @Override
    public void onListItemClick(int position, Object item) {
        EGEmotion mPlayAudio = (EGEmotion) item;
        EGManager.setCurrentPlayingAudioPath(this,mPlayAudio);
        EGActivityManager.startPlayEmotionAudioActivity(this);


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

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and an id with no branch is ignored.
        if(v.getId()==R.id.menu_what_is_mediataion){
            // Both the page title and the HTML asset path follow the stored language.
            EGActivityManager.startHtmlTPageDisplayActivity(this,EGManager.getSelectedResource(this,R.array.Name_What_is_meditation),EGManager.aboutMeditationPath(this));
        }else if(v.getId()==R.id.menu_quick_relaxation){

            EGEmotion mPlayAudio = EGManager.quickRelaxation(this);
             EGManager.setCurrentPlayingAudioPath(this,mPlayAudio);
            EGActivityManager.startPlayEmotionAudioActivity(this);

            }else if(v.getId()==R.id.menu_about_abc){
            EGActivityManager.startAboutAbcActivity(this);

        }else if(v.getId()==R.id.menu_more){
            EGActivityManager.startMoreActivity(this);

        }
    }


    /**
     * Adapter over the enclosing activity's array field; getItemId is simply the position.
     */
    private class LocalList extends EGBaseAdapter {

        public LocalList(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered, and its TextView is cached
            // in the tag so reused rows skip findViewById and the font setup.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.listitem_emotion, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                setFontToTextView(viewHolder.textView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final EGEmotion item = (EGEmotion) getItem(position);
            viewHolder.textView.setText(item.getString("title"));
            // The listener is replaced on every bind because a recycled row would otherwise still
            // report the position and item it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendClickEvent(position,item);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView textView;
        }
    }
}
