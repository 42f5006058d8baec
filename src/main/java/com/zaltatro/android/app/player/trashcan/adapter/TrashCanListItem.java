package com.zaltatro.android.app.player.trashcan.adapter;

/**
 * One row of the trash can list. Its view type picks the row's holder in TrashCanAdapter:
 * 305 the count header, 297 an entry, 304 the placeholder.
 */
public class TrashCanListItem {

    private final int viewType;

    public TrashCanListItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
