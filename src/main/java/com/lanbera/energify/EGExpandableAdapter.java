/*
 * Keeps the groups of an expandable list as integer keys in insertion order, with a title and a
 * child list for each key. It answers the BaseExpandableListAdapter queries by mapping a group
 * position to its key. Callers fill it with addParent and then addChild, and must notify the list
 * themselves after changes, since no method here does.
 */
package com.lanbera.energify;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Groups in the order they are added, each with a title and its children. Subclasses make the
 * views.
 */
public abstract class EGExpandableAdapter extends BaseExpandableListAdapter {
    protected Context context;
    protected LayoutInflater mLayoutInflater;

    /**
     * Maps position to key: group 0 is the first key added, whatever its value. For example,
     * addParent(7, "A") then addParent(3, "B") puts key 7 at group 0 and key 3 at group 1.
     */
    private final List<Integer> keys = new ArrayList<>();
    private final LinkedHashMap<Integer, String> titles = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, List<Object>> children = new LinkedHashMap<>();

    public EGExpandableAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void addParent(int key, String title) {
        // Adding a key twice lists it twice, and both positions then share the new title and a
        // new, empty child list.
        keys.add(key);
        titles.put(key, title);
        children.put(key, new ArrayList<Object>());
    }

    public void addChild(int key, Object child) {
        // The key must have been added with addParent first; otherwise children.get returns null
        // and this throws NullPointerException.
        children.get(key).add(child);
    }

    public void clearAll() {
        keys.clear();
        titles.clear();
        children.clear();
    }

    @Override
    public int getGroupCount() {
        return keys.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(keys.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(keys.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(keys.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, so the first child of every group is 0. This is
        // acceptable only because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
