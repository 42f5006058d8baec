package com.zaltatro.android.netmusic.discovery.special.master.model;

import com.zaltatro.android.netmusic.discovery.util.SpecialCategoryManager;

/** Posted when a category is picked in the category list: the playlist page shows its tab. */
public class CategorySelectedEvent {

    public final SpecialCategoryManager.SpecialCategoryBean category;

    public CategorySelectedEvent(SpecialCategoryManager.SpecialCategoryBean category) {
        this.category = category;
    }
}
