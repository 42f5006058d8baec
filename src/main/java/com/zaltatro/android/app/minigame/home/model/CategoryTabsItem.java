package com.zaltatro.android.app.minigame.home.model;

import java.util.List;

/** The row of category tabs, one title per game category. */
public class CategoryTabsItem extends HomeItem<List<String>> {

    public CategoryTabsItem(List<String> titles) {
        super(titles);
    }
}
