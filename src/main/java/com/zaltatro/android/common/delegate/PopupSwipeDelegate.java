package com.zaltatro.android.common.delegate;

import android.view.View;

import com.zaltatro.android.app.tabting.x.view.KGXFlexiblePopupSwipeTabViewGroup;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * Swiped tabs whose strip is a {@link KGXFlexiblePopupSwipeTabViewGroup}: a row of tabs with a
 * button that opens all of them in a popup list. The page's views carry the ids that
 * {@link SwipeDelegate} looks for; the tab id may name the group or a plain strip.
 */
public class PopupSwipeDelegate extends SwipeTabDelegate {

    private final DelegateFragment fragment;

    public PopupSwipeDelegate(DelegateFragment fragment, DelegateHelper.DelegateListener listener) {
        super(fragment, listener);
        this.fragment = fragment;
    }

    @Override
    public void init() {
        View root = fragment.getView();
        if (root == null) {
            return;
        }
        View tabs = root.findViewById(R.id.swipe_tab_view);
        SwipeTabView strip = null;
        if (tabs instanceof KGXFlexiblePopupSwipeTabViewGroup) {
            strip = ((KGXFlexiblePopupSwipeTabViewGroup) tabs).getTabView();
        } else if (tabs instanceof SwipeTabView) {
            strip = (SwipeTabView) tabs;
        }
        attach(strip, (SwipeViewPage) root.findViewById(R.id.swipe_view_page));
    }
}
