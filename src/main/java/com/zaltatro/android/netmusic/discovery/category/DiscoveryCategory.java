package com.zaltatro.android.netmusic.discovery.category;

import com.zaltatro.android.mv.MvCategoryData;

/** The category pages of the discovery tab (the MV categories among them) and what they tell their hosts. */
public interface DiscoveryCategory {

    /** A tag was picked: the tag, the id of the group it belongs to and the group's name. */
    interface OnCategoryClickListener {
        void onCategoryClick(MvCategoryData.CategoryTag category, int position, String tag);
    }
}
