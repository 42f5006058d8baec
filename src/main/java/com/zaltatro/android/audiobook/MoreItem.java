package com.zaltatro.android.audiobook;

/**
 * The "more" row under a grid of a user's AI-read radios; it opens the user's whole list.
 */
public class MoreItem extends SingleRowItem<String> {
    private long ownerId;

    public MoreItem(String title) {
        setData(title);
        setSingleRow(true);
    }

    public String getTitle() {
        return getData();
    }

    /** The user whose list it opens. */
    public long getUserId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
