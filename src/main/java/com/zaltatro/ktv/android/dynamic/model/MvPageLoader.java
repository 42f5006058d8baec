package com.zaltatro.ktv.android.dynamic.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.ktv.android.common.widget.KtvEmptyView;
import com.zaltatro.ktv.android.dynamic.adapter.DynamicFeedAdapter;

/** Readies the list and empty view of a feed page shown inside the K-song main page, and gives where its next page starts. */
public final class MvPageLoader {

    private MvPageLoader() {
    }

    /** A list inside the main page: no dividers or pressed highlight, and no glow at its ends. */
    public static void setupListView(Context context, ListView listView) {
        if (listView == null) {
            return;
        }
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** The empty view's texts in the skin's text colour, inside the page's parent. */
    public static void setupEmptyView(Fragment parent, Context context, KtvEmptyView emptyView) {
        if (emptyView == null || parent == null) {
            return;
        }
        emptyView.setCustomTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
    }

    /** Where the next page starts: the number of items the list has. */
    public static int getRequestOffset(DynamicFeedAdapter adapter) {
        return adapter == null ? 0 : adapter.getCount();
    }
}
