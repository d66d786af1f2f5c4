/*
 * Lists articles in two modes picked by groupName. With no group, it shows one unlabeled section
 * of group names plus an optional "Recently Added" section of articles. With a group, it shows
 * that group's articles. EGGroupDisplay loads the data into its lists, and refreshAdapter rebuilds
 * the expandable adapter from them. A search adapter reads the same helper's search results.
 * Tapping a group name starts another instance of this activity for that group, and tapping an
 * article opens ArticleWebviewActivity.
 */
package com.lanbera.energify;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;

public class ArticleDisplayActivity extends EGExpandableListViewActivity {
    /**
     * Holds the lists both adapters read from: groupName, recentObjects, groupObjects and
     * searchObjects.
     */
    private EGGroupDisplay groupDisplay;
    /**
     * Null means top-level mode; otherwise, the group whose articles are listed.
     */
    private String groupName;
    private LocalSearchAdapter localSearchAdapter;
    private LocalExpandableAdapter expandableAdapter;

    public static final String BUNDLE_GROUP_NAME = "groupName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adapters are created and registered before groupDisplay exists, so
        // LocalSearchAdapter.getCount guards against a null groupDisplay.
        expandableAdapter = new LocalExpandableAdapter(this);
        localSearchAdapter = new LocalSearchAdapter(this);
        setExpandableAdapter(expandableAdapter);
        setSearchAdapter(localSearchAdapter);

        groupDisplay = new EGGroupDisplay("Articles", "label", "updatedTime", this);
        getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child type 0 is an article ParseObject and type 1 is a group-name String;
                // getChildType decides which, so the cast matches the type.
                if(expandableAdapter.getChildType(groupPosition, childPosition) == 0) {
                    ParseObject object = (ParseObject)expandableAdapter.getChild(groupPosition, childPosition);
                    EGActivityManager.startArticleWebviewActivity(ArticleDisplayActivity.this, object);
                } else if(expandableAdapter.getChildType(groupPosition, childPosition) == 1) {
                    // Drills down by starting a new instance of this activity for the tapped group
                    // name.
                    EGActivityManager.startArticleDisplayActivity(ArticleDisplayActivity.this, (String) expandableAdapter.getChild(groupPosition, childPosition));
                }

                // Returning true marks every child click as handled.
                return true;
            }
        });
        getSearchListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search rows map directly to groupDisplay.searchObjects by position.
                EGActivityManager.startArticleWebviewActivity(ArticleDisplayActivity.this, localSearchAdapter.getItem(position));
            }
        });

        // After recreation the saved state holds the copied intent extras, so the group name is
        // read from the same key either way.
        Bundle bundle = ((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);
        if(bundle != null && bundle.containsKey(BUNDLE_GROUP_NAME)) {
            groupName = bundle.getString(BUNDLE_GROUP_NAME);
            getSupportActionBar().setTitle(groupName);
        }

        // The initial load follows the mode; onDownloadCompleted repeats the same choice when
        // fresh data arrives.
        if(groupName == null) {
            groupDisplay.refreshGroupView();
        } else {
            groupDisplay.refreshFromGroup(groupName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the extras, including BUNDLE_GROUP_NAME, so the same group reopens after
        // recreation.
        if (getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    public void configureActionBar(Toolbar toolbar) {
        super.configureActionBar(toolbar);

        getSupportActionBar().setTitle("Article");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music_list, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        // Hands the search menu item to the base class, which calls perfomSearchForSearchText.
        setDisplaySearch(searchItem);

        return true;
    }

    @Override
    public void perfomSearchForSearchText(String searchText) {
        super.perfomSearchForSearchText(searchText);

        // The list is refreshed whether or not the query succeeded, so a failed search still
        // redraws from whatever searchObjects holds.
        groupDisplay.doSearchQuery(searchText, new ObjectSuccessCallback<Boolean>() {
            @Override
            public void done(Boolean success, ParseException e) {
                localSearchAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showError(boolean show) {
        super.showError(show);

        // On error, the dialog's Ok button also closes this screen, so the user returns to the
        // previous one.
        if(show) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("It seems there is no internet connection or articles are not downloaded. Please try again when you have good internet connection");
            builder.setTitle("No internet connection");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ArticleDisplayActivity.this.finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onDownloadCompleted() {
        if(groupName == null) {
            groupDisplay.refreshGroupView();
        } else {
            groupDisplay.refreshFromGroup(groupName);
        }
    }

    @Override
    public void refreshAdapter() {
        // Rebuilds the whole expandable adapter from groupDisplay each time; clearAll first keeps
        // old rows from mixing in.
        super.refreshAdapter();

        if(expandableAdapter != null) {
            expandableAdapter.clearAll();

            if(groupName == null) {
                // The empty title hides this section's header in getGroupView. Parent keys 1 and 2
                // become group positions 0 and 1.
                expandableAdapter.addParent(1, "");
                for(int i=0; i<groupDisplay.groupName.size(); i++) {
                    expandableAdapter.addChild(1, groupDisplay.groupName.get(i));
                }

                // The recent section is added only when there are recent articles, so top-level
                // mode shows one or two groups.
                if(groupDisplay.recentObjects != null && groupDisplay.recentObjects.size() > 0) {
                    expandableAdapter.addParent(2, "Recently Added");
                    for(int i=0; i<groupDisplay.recentObjects.size(); i++) {
                        expandableAdapter.addChild(2, groupDisplay.recentObjects.get(i));
                    }
                }
            } else {
                expandableAdapter.addParent(1, "");
                for(int i=0; i<groupDisplay.groupObjects.size(); i++) {
                    expandableAdapter.addChild(1, groupDisplay.groupObjects.get(i));
                }
            }

            // Every group is expanded after a rebuild, and header clicks are swallowed in
            // getGroupView, so children stay visible.
            expandAll();
        }
    }

    private class LocalSearchAdapter extends EGBaseAdapter {
        public LocalSearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Reports zero rows until the helper and a search result list exist.
            return (groupDisplay != null && groupDisplay.searchObjects != null)
                        ? groupDisplay.searchObjects.size() : 0;
        }

        @Override
        public ParseObject getItem(int position) {
            return groupDisplay.searchObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            ViewHolder holder;

            if(mView == null) {
                // Reuses convertView when given. A new row is inflated only when there is none,
                // and its holder caches the text view lookup.
                mView = mLayoutInflater.inflate(R.layout.listitem_article, null);
                holder = new ViewHolder();
                mView.setTag(holder);

                holder.textView = (TextView)mView.findViewById(R.id.textView);
            } else {
                holder = (ViewHolder)mView.getTag();
            }

            ParseObject article = getItem(position);
            holder.textView.setText(article.getString("title"));
            ArticleDisplayActivity.this.setFontToTextView(holder.textView);

            return mView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    private class LocalExpandableAdapter extends EGExpandableAdapter {
        public LocalExpandableAdapter(Context context) {
            super(context);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View mView = convertView;
            GroupViewHolder holder;

            if(mView == null) {
                mView = mLayoutInflater.inflate(R.layout.listitem_group_music, null);
                holder = new GroupViewHolder();
                mView.setTag(holder);

                holder.textView = (TextView)mView.findViewById(R.id.textView);
            } else {
                holder = (GroupViewHolder)mView.getTag();
            }

            String text = (String)getGroup(groupPosition);
            // An empty group title collapses the header with GONE; otherwise the header is made
            // visible again, because recycled views may carry the other state.
            if(text.equals("")) {
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
            }

            holder.textView.setText(text);

            // Swallow clicks on group headers so they don't collapse
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            return mView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View mView = convertView;

            // The layout depends on the child type. getChildTypeCount returns 2, so the list
            // recycles a view only into a row of the same type.
            if(getChildType(groupPosition, childPosition) == 0) {
                ChildViewHolder holder;
                if(mView == null) {
                    mView = mLayoutInflater.inflate(R.layout.listitem_article, null);
                    holder = new ChildViewHolder();
                    mView.setTag(holder);

                    holder.textView = (TextView)mView.findViewById(R.id.textView);
                } else {
                    holder = (ChildViewHolder)mView.getTag();
                }

                ParseObject article = (ParseObject)getChild(groupPosition, childPosition);
                holder.textView.setText(article.getString("title"));
                ArticleDisplayActivity.this.setFontToTextView(holder.textView);

            } else if(getChildType(groupPosition, childPosition) == 1) {
                ChildViewHolder holder;
                if(mView == null) {
                    mView = mLayoutInflater.inflate(R.layout.listitem_child_groupname, null);
                    holder = new ChildViewHolder();
                    mView.setTag(holder);

                    holder.textView = (TextView)mView.findViewById(R.id.textView);
                } else {
                    holder = (ChildViewHolder)mView.getTag();
                }

                holder.textView.setText((String)getChild(groupPosition, childPosition));
                ArticleDisplayActivity.this.setFontToTextView(holder.textView);

            }

            return mView;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Example: in top-level mode, group position 0 (group names) gives type 1 and position
            // 1 ("Recently Added") gives type 0. Inside a group, every child is type 0, an
            // article.
            return (groupName == null && groupPosition == 0) ? 1 : 0;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        private class GroupViewHolder {
            TextView textView;
        }

        private class ChildViewHolder {
            TextView textView;
        }
    }
}
