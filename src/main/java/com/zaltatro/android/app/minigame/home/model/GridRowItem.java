package com.zaltatro.android.app.minigame.home.model;

import com.zaltatro.android.app.minigame.entity.AppItem;

import java.util.List;

/** One row of the nine-grid: up to three games. */
public class GridRowItem extends HomeItem<List<AppItem>> {

    public GridRowItem(List<AppItem> games) {
        super(games);
    }
}
