package com.zaltatro.android.common.delegate;

import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Swiped tabs given as a whole ({@link #setTabs}): the pages are gathered in a {@link TabBuilder},
 * and the strip's indicator and the smoothness of page switches can be set.
 */
public class SwipeTabDelegate extends SwipeDelegate {

    /** The tabs to show: each a page, its title and the tag it is kept under. */
    public static class TabBuilder extends PageAdapter {

        /**
         * Adds a tab; titleRes, when not 0, is the string resource shown when the title is empty.
         */
        public TabBuilder addTab(AbsFrameworkFragment fragment, CharSequence title, int titleRes, String tag) {
            CharSequence shown = title;
            if (TextUtils.isEmpty(shown) && titleRes != 0 && fragment != null && fragment.getContext() != null) {
                shown = fragment.getContext().getString(titleRes);
            }
            addPage(fragment, shown, tag);
            return this;
        }
    }

    public SwipeTabDelegate(DelegateFragment fragment, DelegateHelper.DelegateListener listener) {
        super(fragment, listener);
    }

    /** Shows the tabs of the builder, with the tab at current selected. */
    public void setTabs(TabBuilder builder, int current) {
        setAdapter(builder, current);
    }

    /** How many tabs the strip shows (the pages given, before the strip is there). */
    public int getTabCount() {
        if (getTabView() != null) {
            return getTabView().getItemCount();
        }
        return getPageManager() == null ? 0 : getPageManager().getCount();
    }

    /** Shows or hides the line under the selected tab. */
    public void setTabIndicatorEnabled(boolean enabled) {
        if (getTabView() != null) {
            getTabView().setTabIndicatorVisible(enabled);
        }
    }

    /** Whether switching tabs scrolls the pages smoothly. */
    public void setSmoothScroll(boolean smoothScroll) {
        setAnimationEnabled(smoothScroll);
    }
}
