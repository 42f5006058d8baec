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

    /** Asked while the badge shows, after the badge was refreshed. */
    public static final int TAB_NO_EVENT = 2;

    /** Same as {@link #fetchRecentUsers(int)}. */
    public void reportTab(int source) {
        fetchRecentUsers(source);
    }

    /**
     * Looks up the users who wrote to the feed's message hub lately (the unread messages of tag
     * musichubmsg, off the main thread): their count and the newest one's picture go out as a
     * MsgCountEvent, which the feed's new-message bar shows (a count of 0 hides it). source tells
     * where it was asked from: the tab (TAB_INDEX), a refresh (REFRESH_INDEX) or the badge
     * (TAB_NO_EVENT).
     */
    public void fetchRecentUsers(int source) {
        com.zaltatro.common.utils.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                String avatar = "";
                java.util.List<android.util.Pair<com.zaltatro.common.msgcenter.entity.MsgEntity, Integer>> pairs =
                        com.zaltatro.common.msgcenter.follow.MsgStore.queryContinuousPairs(
                                com.zaltatro.common.environment.UserPrefs.getUserId(), "musichubmsg");
                if (pairs != null && !pairs.isEmpty() && pairs.get(0).first != null && pairs.get(0).second != null) {
                    count = pairs.get(0).second;
                    try {
                        avatar = new org.json.JSONObject(pairs.get(0).first.message).optString("user_pic");
                    } catch (Exception e) {
                        avatar = "";
                    }
                }
                de.greenrobot.event.EventBus.getDefault().post(
                        new com.zaltatro.android.musiccircle.event.MsgCountEvent(count, avatar));
            }
        });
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
