package com.zaltatro.android.audiobook;

/**
 * The title row of a grid of a user's AI-read works (type 7) or radios (type 6), with how many there are in all.
 */
public class GridItem extends SingleRowItem<String> {
    private int gridType;
    private int totalCount;
    private long ownerId;

    public GridItem(String title) {
        setData(title);
        setSingleRow(true);
    }

    public String getTitle() {
        return getData();
    }

    public int getType() {
        return gridType;
    }

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public int getCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** The user whose works these are. */
    public long getUserId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
