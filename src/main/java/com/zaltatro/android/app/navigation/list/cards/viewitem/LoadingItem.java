package com.zaltatro.android.app.navigation.list.cards.viewitem;

import com.zaltatro.android.app.navigation.cards.NavigationItem;

/**
 * The row of a navigation section that has still loading: the static placeholder card (view type 6,
 * PlaceholderHolder), which binds no data.
 */
public class LoadingItem implements NavigationItem {

    @Override
    public int getViewType() {
        return 6;
    }
}
