/*
 * Displays music records from Parse as an expandable list. Without a group name it lists the group
 * names plus an optional "Recently Added" section; with a group name it lists that group's music.
 * onCreate wires two adapters to an EGGroupDisplay, reads the group name from the intent or from
 * saved state, and asks the display to refresh. refreshAdapter rebuilds the expandable adapter
 * from the display's groupName, recentObjects or groupObjects lists. Tapping a music row opens the
 * YouTube player with a playlist from the display, tapping a group name reopens this activity for
 * that group, and searches redraw a separate list from the display's searchObjects.
 */
package com.lanbera.energify;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

public class MusicListDisplayActivity extends EGExpandableListViewActivity {
    public static final String BUNDLE_GROUP_NAME = "groupName";

    private LocalExpandableAdapter expandableAdapter;
    private LocalSearchAdapter localSearchAdapter;
    private EGGroupDisplay groupDisplay;
    private String groupName;
    /**
     * Starts at 0, and getChildView overwrites it with the list's current width on every call
     * until the stored value reaches 2 or more; after that it keeps that first usable width.
     */
    private float lastLayoutWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        expandableAdapter = new LocalExpandableAdapter(this);
        localSearchAdapter = new LocalSearchAdapter(this);
        setExpandableAdapter(expandableAdapter);
        setSearchAdapter(localSearchAdapter);

        groupDisplay = new EGGroupDisplay("Music", "group", "updatedAt", this);
        getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child type decides the cast: type 0 children are music ParseObjects and type
                // 1 children are group-name Strings, matching what refreshAdapter adds and what
                // getChildType reports.
                if (expandableAdapter.getChildType(groupPosition, childPosition) == 0) {
                    EGActivityManager.startPlayYoutubeActivity(MusicListDisplayActivity.this, (ParseObject) expandableAdapter.getChild(groupPosition, childPosition), groupDisplay.getPlaylist(groupName, childPosition));
                } else if (expandableAdapter.getChildType(groupPosition, childPosition) == 1) {
                    EGActivityManager.startMusicListDisplayActivity(MusicListDisplayActivity.this, (String) expandableAdapter.getChild(groupPosition, childPosition));
                }
                // Returning true marks every child click as handled, including one whose type is
                // neither 0 nor 1.
                return true;
            }
        });

        getSearchListView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Search results always pass playlist index 0 for the current groupName,
                        // whatever row was tapped.
                        EGActivityManager.startPlayYoutubeActivity(MusicListDisplayActivity.this, localSearchAdapter.getItem(position), groupDisplay.getPlaylist(groupName, 0));
                    }
                }
        );

        Bundle bundle;
        // On a fresh launch the group name comes from the intent extras. After recreation it comes
        // from the saved state, which onSaveInstanceState filled with a copy of those same extras.
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = savedInstanceState;
        }

        if (bundle != null && bundle.containsKey(BUNDLE_GROUP_NAME)) {
            this.groupName = bundle.getString(BUNDLE_GROUP_NAME);
            getSupportActionBar().setTitle(groupName);
        }

        // A null group name means the overview of all groups; otherwise only that group's music is
        // loaded.
        if (groupName == null) {
            groupDisplay.refreshGroupView();
        } else {
            groupDisplay.refreshFromGroup(groupName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copying the intent extras keeps BUNDLE_GROUP_NAME across recreation; without extras
        // nothing is copied and the activity comes back as the overview.
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);
        getSupportActionBar().setTitle("Music");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music_list, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        setDisplaySearch(searchItem);
        return true;
    }

    @Override
    public void perfomSearchForSearchText(String searchText) {
        super.perfomSearchForSearchText(searchText);
        // The callback ignores both the success flag and the exception and always redraws, so the
        // list re-reads whatever searchObjects holds at that point.
        groupDisplay.doSearchQuery(searchText, new ObjectSuccessCallback<Boolean>() {
            @Override
            public void done(Boolean success, ParseException e) {
                localSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(boolean isError) {
        super.showError(isError);
        if (isError) {
            showErrorInTextView("It seems there is no internet connection or musics are not downloaded. Please try again when you have good internet connection");
        } else {
            // Clearing the error only hides the text view; the message set earlier stays in it.
            errorTextView.setVisibility(TextView.GONE);
        }
    }

    @Override
    protected void onDownloadCompleted() {
        // Repeats the refresh choice from onCreate, so new downloads show up in whichever view,
        // overview or single group, is open.
        if (groupName == null) {
            groupDisplay.refreshGroupView();
        } else {
            groupDisplay.refreshFromGroup(groupName);
        }
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
        // Guards calls that arrive before onCreate has assigned the adapter field.
        if (expandableAdapter != null) {
            expandableAdapter.clearAll();
            if (groupName == null) {
                // The empty title makes getGroupView hide this header. Its children are group
                // names, which getChildType renders as group-name rows because it treats group
                // position 0 as names whenever groupName is null.
                expandableAdapter.addParent(1, "");
                for (int i = 0; i < groupDisplay.groupName.size(); i++) {
                    expandableAdapter.addChild(1, groupDisplay.groupName.get(i));
                }

                // The "Recently Added" section is added only when there is at least one recent
                // object, so an empty list adds no header.
                if (groupDisplay.recentObjects != null && groupDisplay.recentObjects.size() > 0) {
                    expandableAdapter.addParent(2, "Recently Added");
                    for (int i = 0; i < groupDisplay.recentObjects.size(); i++) {
                        expandableAdapter.addChild(2, groupDisplay.recentObjects.get(i));
                    }
                }
            } else {
                expandableAdapter.addParent(1, "");
                for (int i = 0; i < groupDisplay.groupObjects.size(); i++) {
                    expandableAdapter.addChild(1, groupDisplay.groupObjects.get(i));
                }
            }
            // Everything is expanded after each rebuild; together with the swallowed header clicks
            // in getGroupView, the groups stay open.
            expandAll();
        }
    }

    private class LocalExpandableAdapter extends EGExpandableAdapter {
        public LocalExpandableAdapter(Context context) {
            super(context);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.listitem_group_music, null);
                holder = new GroupViewHolder();
                convertView.setTag(holder);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            String groupTitle = (String) getGroup(groupPosition);
            // An empty title, as used for the first group, hides the header text so no blank
            // header row takes up space.
            if (groupTitle.equals("")) {
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
            }
            holder.textView.setText(groupTitle);
            // Swallow clicks on the group header so groups cannot be collapsed
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View mView, ViewGroup parent) {

            float width = expandableListView1.getWidth();
            if (lastLayoutWidth < 2) {
                lastLayoutWidth = width;
            }
            // Two row layouts are used. Recycling stays consistent because getChildTypeCount
            // reports 2 and getChildType separates the types, so a recycled view always carries
            // the matching holder.
            if (getChildType(groupPosition, childPosition) == 0) {
                ChildViewHolder holder;
                if (mView == null) {
                    mView = mLayoutInflater.inflate(R.layout.listitem_music, null);
                    holder = new ChildViewHolder();
                    mView.setTag(holder);
                    holder.textView = (TextView) mView.findViewById(R.id.textView);
                    holder.imageView = (ImageView) mView.findViewById(R.id.imageView);
                } else {
                    holder = (ChildViewHolder) mView.getTag();
                }

                ParseObject music = (ParseObject) getChild(groupPosition, childPosition);
                holder.textView.setText(music.getString("title"));
                setFontToTextView(holder.textView);
                // Builds the thumbnail address from the video id stored in the record's "youtube"
                // field; a null placeholder means no image is set while the load is pending.
                String url = "https://img.youtube.com/vi/" + music.getString("youtube") + "/0.jpg";
                Picasso.with(context).load(url).placeholder(null)
                        .into(holder.imageView);
            } else if (getChildType(groupPosition, childPosition) == 1) {
                ChildViewHolder holder;
                if (mView == null) {
                    mView = mLayoutInflater.inflate(R.layout.listitem_child_groupname, null);
                    holder = new ChildViewHolder();
                    mView.setTag(holder);
                    holder.textView = (TextView) mView.findViewById(R.id.textView);
                } else {
                    holder = (ChildViewHolder) mView.getTag();
                }
                holder.textView.setText((String) getChild(groupPosition, childPosition));
                setFontToTextView(holder.textView);
            } else {
                mView = null;
            }

            return mView;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // The first group of the overview lists group names, everything else lists music
            if (groupName == null && groupPosition == 0) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getChildTypeCount() {
            // Must equal the number of distinct values getChildType returns (0 and 1), or the list
            // cannot hand back recycled views of the right layout.
            return 2;
        }

        private class GroupViewHolder {
            TextView textView;
        }

        private class ChildViewHolder {
            TextView textView;
            public ImageView imageView;
        }
    }

    private class LocalSearchAdapter extends EGBaseAdapter {
        public LocalSearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Reports zero rows until groupDisplay exists and a search has filled searchObjects,
            // so the search list starts empty.
            return groupDisplay == null || groupDisplay.searchObjects == null ? 0 : groupDisplay.searchObjects.size();
        }

        @Override
        public ParseObject getItem(int position) {
            // Expects a position below getCount; it reads searchObjects directly, with no null or
            // range check.
            return groupDisplay.searchObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across result changes.
            return position;
        }

        @Override
        public View getView(int position, View mView, ViewGroup parent) {
            ViewHolder holder;
            if (mView == null) {
                // Uses the same music row layout as the expandable list, so search results look
                // like group entries.
                mView = mLayoutInflater.inflate(R.layout.listitem_music, null);
                holder = new ViewHolder();
                mView.setTag(holder);
                holder.textView = (TextView) mView.findViewById(R.id.textView);
                holder.imageView = (ImageView) mView.findViewById(R.id.imageView);
            } else {
                holder = (ViewHolder) mView.getTag();
            }

            ParseObject music = getItem(position);
            holder.textView.setText(music.getString("title"));
            setFontToTextView(holder.textView);

            String url = "https://img.youtube.com/vi/" + music.getString("youtube") + "/0.jpg";
            Picasso.with(mContext).load(url).placeholder(null).into(holder.imageView);
            return mView;
        }

        private class ViewHolder {
            TextView textView;
            public ImageView imageView;
        }
    }
}
