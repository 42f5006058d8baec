package com.zaltatro.android.musiccircle.Utils;

/**
 * The badge of the friends' feed: a plain dot when a new post of someone followed came in (the
 * message centre's music-flow notice), a count on the feed's top tab, and whether the feed's tab
 * is on screen (then nothing new is flagged, the user sees it).
 */
public class DynamicBadgeManager {
    private static final DynamicBadgeManager instance = new DynamicBadgeManager();
    /** The feed was seen by opening its tab. */
    public static final int TAB_INDEX = 0;
    /** The feed was seen by refreshing it. */
    public static final int REFRESH_INDEX = 1;

    private boolean pureBadgeShown;
    private int topCount;
    private boolean topBadgeShown;
    private boolean hasNotice;
    private boolean tabVisible;

    public static DynamicBadgeManager getInstance() {
        return instance;
    }

    /** A new post came in: the dot shows unless the feed is on screen. */
    public synchronized void refreshBadge() {
        if (!tabVisible) {
            pureBadgeShown = true;
            topCount++;
            topBadgeShown = true;
        }
    }

    public synchronized boolean isPureBadgeShown() {
        return pureBadgeShown;
    }

    public synchronized boolean hasSubCountBadge() {
        return topBadgeShown && topCount > 0;
    }

    /** The feed was seen, through its tab (TAB_INDEX) or a refresh (REFRESH_INDEX): the dot goes. */
    public synchronized void reportTab(int source) {
        pureBadgeShown = false;
        hasNotice = false;
    }

    /** The feed was seen: no dot and no count. */
    public synchronized void reset() {
        pureBadgeShown = false;
        topCount = 0;
        topBadgeShown = false;
    }

    /** The feed's page reports how many posts are new on it. */
    public synchronized void setUnreadCount(int count) {
        topCount = Math.max(count, 0);
        topBadgeShown = topCount > 0;
    }

    /** A page of the feed says whether it found new posts; autoRefresh: it loads them itself. */
    public static void postNoticeBadge(boolean hasNew, boolean autoRefresh) {
        DynamicBadgeManager manager = getInstance();
        synchronized (manager) {
            if (hasNew && !manager.tabVisible) {
                manager.pureBadgeShown = true;
            }
            manager.hasNotice = hasNew && !autoRefresh;
        }
    }

    public synchronized void resetTopCount() {
        topCount = 0;
    }

    public synchronized void setTopBadgeShown(boolean shown) {
        topBadgeShown = shown;
    }

    public synchronized void setHasNotice(boolean hasNotice) {
        this.hasNotice = hasNotice;
    }

    public synchronized boolean getHasNotice() {
        return hasNotice;
    }

    public synchronized void setTabVisible(boolean visible) {
        tabVisible = visible;
    }
}
