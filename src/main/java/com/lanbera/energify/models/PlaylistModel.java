/*
 * A cursor over a playlist of totalCount items. It tracks a zero-based currentPosition along with
 * the group and sort keys that identify the playlist.
 */
package com.lanbera.energify.models;

public class PlaylistModel extends EGObject {
    public final String className;
    public final String groupKey;
    public final String sortKey;
    public final String groupName;
    public final int totalCount;

    public int currentPosition = 0;

    public PlaylistModel(String className, String groupKey, String sortKey, String groupName, int currentPosition, int totalCount) {
        this.className = className;
        this.groupKey = groupKey;
        this.sortKey = sortKey;
        this.groupName = groupName;
        this.currentPosition = currentPosition;
        this.totalCount = totalCount;
    }

    public boolean hasNext() {
        // With totalCount 5, positions 0 to 3 have a next item, and position 4 is the last.
        return (totalCount > currentPosition+1);
    }

    public boolean hasPrevious() {
        return (currentPosition > 0);
    }

    public void goToNext() {
        // At the last position, goToNext leaves the index unchanged.
        if(hasNext()) {
            currentPosition++;
        }
    }
}
