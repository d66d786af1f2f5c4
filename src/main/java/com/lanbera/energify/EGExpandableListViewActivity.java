/*
 * Base screen for the grouped lists. It inflates one shared layout and keeps either the expandable
 * group list or the flat search list visible, along with the loading and error views that
 * EGGroupDisplay drives through EGDisplayDelegate. Subclasses supply both adapters through the
 * setters and reload in onDownloadCompleted, which runs each time NASyncService broadcasts a
 * finished download. The service binding and the receiver are set up in onCreate and undone in
 * onDestroy, so they last for the screen's whole life, not just while it is visible.
 */
package com.lanbera.energify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbera.energify.service.NASyncService;
import com.lanbera.energify.service.NASyncServiceHelper;

/**
 * Screen with expanded groups, a search list shown while the search field is open, an error text
 * and a loading view. While open it stays bound to NASyncService and reloads when a download
 * completes.
 */
public abstract class EGExpandableListViewActivity extends EGActivity implements EGDisplayDelegate {
    protected ExpandableListView expandableListView1;
    protected TextView errorTextView;
    private ListView searchListView;
    private View progressBar;
    private EGExpandableAdapter expandableAdapter;
    private EGBaseAdapter searchAdapter;
    private NASyncServiceHelper syncServiceHelper;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadCompleted();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views are looked up, and it must contain the toolbar
        // that initializeActionBar reads.
        setContentView(R.layout.activity_expandable_list_view);
        expandableListView1 = (ExpandableListView) findViewById(R.id.expandableListView1);
        searchListView = (ListView) findViewById(R.id.searchListView);
        errorTextView = (TextView) findViewById(R.id.errorTextView);
        progressBar = findViewById(R.id.progressBar);
        initializeActionBar();

        syncServiceHelper = new NASyncServiceHelper(this);
        syncServiceHelper.onCreate();
        // Registered here and unregistered in onDestroy, so a download that finishes while the
        // screen is stopped still triggers a reload.
        registerReceiver(downloadReceiver, new IntentFilter(NASyncService.BROADCAST_DOWNLOAD_COMPLETED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadReceiver);
        syncServiceHelper.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Reloads the list from the local datastore after a sync.
     */
    protected abstract void onDownloadCompleted();

    public void setExpandableAdapter(EGExpandableAdapter adapter) {
        expandableAdapter = adapter;
        expandableListView1.setAdapter(adapter);
    }

    public void setSearchAdapter(EGBaseAdapter adapter) {
        searchAdapter = adapter;
        searchListView.setAdapter(adapter);
    }

    public ExpandableListView getExpandableListView() {
        return expandableListView1;
    }

    public ListView getSearchListView() {
        return searchListView;
    }

    public void expandAll() {
        // Needs setExpandableAdapter first. Notifying before the loop makes getGroupCount reflect
        // the groups just added, so every new group is expanded too.
        expandableAdapter.notifyDataSetChanged();
        for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
            expandableListView1.expandGroup(i);
        }
    }

    /**
     * Typed text goes to perfomSearchForSearchText; clearing it, or closing the search, shows the
     * groups again.
     */
    public void setDisplaySearch(MenuItem searchItem) {
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // results already follow each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query, including the one sent when the field is cleared, brings back
                // the group list.
                if (newText.isEmpty()) {
                    searchListView.setVisibility(View.GONE);
                    expandableListView1.setVisibility(View.VISIBLE);
                } else {
                    perfomSearchForSearchText(newText);
                }
                return true;
            }
        });
    }

    public void perfomSearchForSearchText(String searchText) {
        // The base version only swaps which list is visible; the rows come from whatever the
        // search adapter holds.
        searchListView.setVisibility(View.VISIBLE);
        expandableListView1.setVisibility(View.GONE);
    }

    @Override
    public void showError(boolean isError) {
    }

    @Override
    public void showLoading(boolean showLoading) {
        progressBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshAdapter() {
        // Only the search adapter is notified here; the group adapter is refreshed through
        // expandAll. Before setSearchAdapter is called, this does nothing.
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showErrorInTextView(String errormessage) {
        // Nothing in this class hides the error text again once it is shown.
        errorTextView.setText(errormessage);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
