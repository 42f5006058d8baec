/*
 * Carries a page index and tag. Like CirclePageInfo, its constructor updates DynamicBadgeManager,
 * but it always passes true as the second badge argument.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.Utils.DynamicBadgeManager;

public class CirclePageRequest {

    private int pageIndex;
    private String pageTag;

    public CirclePageRequest(int pageIndex, String pageTag) {
        DynamicBadgeManager.getInstance().setUnreadCount(pageIndex);
        DynamicBadgeManager.postNoticeBadge(pageIndex > 0, true);

        this.pageIndex = pageIndex;
        this.pageTag = pageTag;
    }


    public int getPageIndex() {
        return pageIndex;
    }
}
