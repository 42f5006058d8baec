/*
 * Describes a page by index and tag. Building one also updates the shared DynamicBadgeManager
 * badge state as a side effect.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;

public class CirclePageInfo {

    private int pageIndex;
    private String pageTag;
    private boolean autoRefresh;

    public CirclePageInfo(int pageIndex, String pageTag) {
        // Same as passing true for autoRefresh.
        this(pageIndex, pageTag, true);
    }

    public CirclePageInfo(int pageIndex, String pageTag, boolean autoRefresh) {
        // Runs on every construction. Index 3 sets the unread count to 3 and posts a badge with
        // true, while index 0 posts false.
        DynamicBadgeManager.getInstance().setUnreadCount(pageIndex);
        DynamicBadgeManager.postNoticeBadge(pageIndex > 0, autoRefresh);

        this.pageIndex = pageIndex;
        this.pageTag = pageTag;
        this.autoRefresh = autoRefresh;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageTag() {
        return pageTag;
    }
}
