package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

/**
 * Helpers of the flow pages' sub-views.
 */
public class SubviewHelper {

    /**
     * Hears a sub-view, such as a banner that is being swiped, ask its parents to keep off its
     * touches (true) or to take them again (false).
     */
    public interface TouchDisallowListener {
        void setDisallowIntercept(boolean disallow);
    }
}
