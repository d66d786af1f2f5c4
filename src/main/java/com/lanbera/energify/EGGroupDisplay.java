/*
 * Runs the list screens' queries against Parse's local datastore for one class, narrowed by a
 * group field and ordered newest first by a sort field. Each refresh or search fills one of the
 * public result lists in its background callback. It then reports loading, empty and refresh to
 * the delegate, so the screen should read those lists only after refreshAdapter. The same class,
 * group and sort keys go into each PlaylistModel, so doGroupQueryForGroupSingleItem can later
 * fetch the item at a position in the same order.
 */
package com.lanbera.energify;

import com.lanbera.energify.models.PlaylistModel;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Reads one class of the local datastore by group: the group names with the recently added items,
 * one group's items, or a title search. Items come newest first by sortKey, and the results go to
 * the delegate.
 */
public class EGGroupDisplay {
    private static final int RECENT_COUNT = 10;

    private final String className;
    private final String groupKey;
    private final String sortKey;
    private final EGDisplayDelegate delegate;

    public List<String> groupName = new ArrayList<>();
    public List<ParseObject> recentObjects = new ArrayList<>();
    public List<ParseObject> groupObjects = new ArrayList<>();
    /**
     * Null until the first search returns. After that it is an empty list when nothing matched or
     * the query failed.
     */
    public List<ParseObject> searchObjects;

    public EGGroupDisplay(String className, String groupKey, String sortKey, EGDisplayDelegate delegate) {
        this.className = className;
        this.groupKey = groupKey;
        this.sortKey = sortKey;
        this.delegate = delegate;
    }

    public EGGroupDisplay(PlaylistModel playlist, EGDisplayDelegate delegate) {
        this(playlist.className, playlist.groupKey, playlist.sortKey, delegate);
    }

    /**
     * Items of the group, or of the whole class when groupName is null, newest first.
     */
    private ParseQuery<ParseObject> query(String groupName) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        // Only objects already in the local datastore are read; nothing here goes to the server.
        query.fromLocalDatastore();
        if (groupName != null) {
            query.whereEqualTo(groupKey, groupName);
        }
        query.orderByDescending(sortKey);
        return query;
    }

    private List<ParseObject> found(List<ParseObject> objects) {
        // A failed query yields null objects. Turning that into an empty list lets the callers
        // show an empty state instead of dereferencing null.
        return objects == null ? new ArrayList<ParseObject>() : objects;
    }

    private void showResult(List<ParseObject> objects) {
        delegate.showLoading(false);
        // Loading ends first, and an empty result switches the error view on before the screen
        // refreshes.
        delegate.showError(objects.isEmpty());
        delegate.refreshAdapter();
    }

    public void refreshGroupView() {
        delegate.showLoading(true);
        query(null).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                objects = found(objects);
                // TreeSet sorts the names and drops repeats, and objects without the group field
                // are skipped. For example, groups "Calm", "Anger", "Calm" and one missing give
                // ["Anger", "Calm"].
                TreeSet<String> names = new TreeSet<>();
                for (ParseObject object : objects) {
                    if (object.getString(groupKey) != null) {
                        names.add(object.getString(groupKey));
                    }
                }
                groupName = new ArrayList<>(names);
                // Takes the first ten of the newest-first list, or all of them when there are
                // fewer, so 4 objects give 4. subList is a view of objects, not a copy.
                recentObjects = objects.subList(0, Math.min(RECENT_COUNT, objects.size()));
                showResult(objects);
            }
        });
    }

    public void refreshFromGroup(String name) {
        delegate.showLoading(true);
        query(name).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                groupObjects = found(objects);
                showResult(groupObjects);
            }
        });
    }

    /**
     * Items whose title contains searchText in any case.
     */
    public void doSearchQuery(String searchText, final ObjectSuccessCallback<Boolean> callback) {
        delegate.showLoading(true);
        ParseQuery<ParseObject> query = query(null);
        // Pattern.quote makes the text match literally, so "a+b" finds titles containing "a+b",
        // and the "i" flag ignores case.
        query.whereMatches("title", Pattern.quote(searchText), "i");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                searchObjects = found(objects);
                delegate.showLoading(false);
                delegate.refreshAdapter();
                // Unlike the refreshes, a search leaves showError alone and reports success to the
                // callback instead.
                callback.done(e == null, e);
            }
        });
    }

    /**
     * The group's items, or the recently added ones when groupName is null, at position.
     */
    public PlaylistModel getPlaylist(String groupName, int position) {
        // The count comes from the last loaded list, so call this after the matching refresh has
        // returned.
        int count = (groupName == null) ? recentObjects.size() : groupObjects.size();
        return new PlaylistModel(className, groupKey, sortKey, groupName, position, count);
    }

    public void doGroupQueryForGroupSingleItem(String groupName, int position, final ObjectSuccessCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = query(groupName);
        // Skipping position items, in the same newest-first order as the lists, returns the item
        // at that position; position 0 is the newest.
        query.setSkip(position);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                callback.done(object, e);
            }
        });
    }

    public void getParseObjectWithId(String objectId, final ObjectSuccessCallback<ParseObject> callback) {
        // Looks the object up by objectId alone, without the group filter or the ordering.
        ParseQuery<ParseObject> query = ParseQuery.getQuery(className);
        query.fromLocalDatastore();
        query.getInBackground(objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                callback.done(object, e);
            }
        });
    }

    public boolean isCanAddFavorites() {
        // Reads a shared static flag in EGManager, which is the same for every instance.
        return EGManager.canAddFavorites;
    }
}
