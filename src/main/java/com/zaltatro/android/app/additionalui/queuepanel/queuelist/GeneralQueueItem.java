/*
 * Serves the queue codes 1001, 1005, 1006, 1007 and 1014 by mapping each musicLinkSource to a
 * title and a navigation target. getTypeName supplies the text that both getTitle and getPathKey
 * reuse. An unlisted code therefore gives an empty title and a path key that gains only "/".
 * openTarget first runs the base openTarget. If the destination is already the top fragment, it
 * adjusts that page through a tab change, a scroll or an event; otherwise it calls a
 * NavigationUtils helper to open the page.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.download.event.DownloadRange;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalAudiosMainFragment;
import com.zaltatro.android.mymusic.localmusic.LocalMusicMainFragment;
import com.zaltatro.android.mymusic.playlist.HistoryMainFragment;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import de.greenrobot.event.EventBus;

/**
 * 部分常用的目标(单个表项)
 */
public class GeneralQueueItem extends QueueItem {

    public GeneralQueueItem(Context context) {
        super(context);
    }

    @Override
    public String getTypeName() {
        // Unknown codes keep the empty string, which also flows into getTitle and getPathKey.
        String title = "";
        switch (queueInfo.musicLinkSource) {
            case 1001:
                title = "\u672c\u5730\u97f3\u4e50";
                break;
            case 1005:
                title = "\u6700\u8fd1\u64ad\u653e";
                break;
            case 1007:
                title = "\u6211\u7684\u6536\u85cf";
                break;
            case 1006:
                title = "\u4e0b\u8f7d\u7ba1\u7406";
                break;
            case 1014:
                title = "\u6bcf\u65e5\u63a8\u8350";
                break;
            default:
                break;
        }
        return title;
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        // The base behaviour runs first, before the null check, so it runs even when no navigation
        // follows.
        super.openTarget(playList);
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment == null) {
            return;
        }
        switch (queueInfo.musicLinkSource) {
            case 1001:
                // Codes 1001 and 1006 both target LocalAudiosMainFragment. When that page is
                // already on top, a DownloadRange with LOCAL_TAB_INDEX or DOWNLOAD_TAB_INDEX is
                // posted on the default EventBus instead of opening a page.
                if (topFragment instanceof LocalAudiosMainFragment) {
                    EventBus.getDefault().post(new DownloadRange(LocalAudiosMainFragment.LOCAL_TAB_INDEX, 0));
                } else {
                    // The static sortIndex is reset to 0 before navigating, only when
                    // shouldResetSort is set.
                    if (LocalMusicMainFragment.shouldResetSort) {
                        LocalMusicMainFragment.sortIndex = 0;
                    }
                    NavigationUtils.startLocalAudios(topFragment);
                }
                break;
            case 1005:
                if (topFragment instanceof HistoryMainFragment) {
                    HistoryMainFragment historyFragment = (HistoryMainFragment) topFragment;
                    // The tab and scroll position are reset only if the swipe delegate exists;
                    // without it, selecting the item does nothing on this page.
                    if (historyFragment.getSwipeDelegate() != null) {
                        historyFragment.getSwipeDelegate().setCurrentTab(0);
                        historyFragment.scrollToPosition(0);
                    }
                } else {
                    NavigationUtils.startHistoryMainFragment(topFragment);
                }
                break;
            case 1007:
                if (topFragment instanceof FavMainFragment) {
                    FavMainFragment favFragment = (FavMainFragment) topFragment;
                    if (favFragment.getSwipeDelegate() != null) {
                        favFragment.getSwipeDelegate().setCurrentTab(0);
                    }
                } else {
                    // The Boolean false passed here is the second argument to
                    // startFavMainAutoPlay.
                    NavigationUtils.startFavMainAutoPlay(topFragment, false);
                }
                break;
            case 1006:
                if (topFragment instanceof LocalAudiosMainFragment) {
                    EventBus.getDefault().post(new DownloadRange(LocalAudiosMainFragment.DOWNLOAD_TAB_INDEX, 0));
                } else {
                    NavigationUtils.startLocalAudiosMainFragment(topFragment, false);
                }
                break;
            case 1014:
                // If the daily page is already on top, nothing happens.
                if (!(topFragment instanceof DailyBillFragment)) {
                    NavigationUtils.openDailyBillPage(topFragment);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isEnabled() {
        // Returns false, unlike the other queue items in these files, which return true.
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getTypeName();
    }

    @Override
    public String getPathKey() {
        // Unlike the other items here, no slash is inserted before the type name; parent P with an
        // empty name gives "P/".
        return super.getPathKey() + getTypeName() + "/";
    }

    @Override
    public boolean isOwnList() {
        // For code 1007, ownership means playFromUserId equals the current valid user id; all
        // other codes use the base rule.
        if (queueInfo.musicLinkSource == 1007) {
            return queueInfo.playFromUserId == UserPrefs.getValidUserId();
        } else {
            return super.isOwnList();
        }
    }

    @Override
    public boolean isOnlineList() {
        // Only 1014 counts as online among this class's codes.
        return queueInfo.musicLinkSource == 1014;
    }
}
