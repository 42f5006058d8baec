/*
 * Opens the ranking destination for an FmQueueInfo entry: RankingSongListFragment when webUrl is
 * empty, KGFelxoWebFragment otherwise. openTarget compares the entry with the fragment on top and
 * skips navigation when that page already shows the same ranking or URL. Otherwise,
 * openRankingList or openWebPage builds the bundle, adding flag_new_instance only when a page of
 * the same class is on top. getPathKey supplies key_identifier in both bundles.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongListFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.player.queue.FmQueueInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * 排行榜
 */
public class RankingQueueItem extends QueueItem {

    public RankingQueueItem(Context context) {
        super(context);
    }

    @Override
    public void openTarget(KGMusicWrapper[] playList) {
        super.openTarget(playList);
        // The cast precedes the null check, so queueInfo must be an FmQueueInfo even when no
        // fragment is on top.
        FmQueueInfo item = (FmQueueInfo) queueInfo;
        AbsFrameworkFragment topFragment = FragmentLauncher.getTopFragment();
        if (topFragment == null) {
            return;
        }
        // When a ranking list is on top, webUrl is never consulted: a different ranking always
        // opens as the native list, even if the entry has a URL.
        if (topFragment instanceof RankingSongListFragment) {
            if (!isSameRanking(topFragment, item)) {
                openRankingList(item, true);
            }
        } else if (topFragment instanceof KGFelxoWebFragment) {
            KGFelxoWebFragment webFragment = (KGFelxoWebFragment) topFragment;
            String pageTag = webFragment.getPageTag();
            if (TextUtils.isEmpty(item.webUrl)) {
                openRankingList(item, false);
            } else {
                // An exact match between webUrl and the page tag leaves the current web page as it
                // is.
                if (!item.webUrl.equals(pageTag)) {
                    openWebPage(item, true);
                }
            }
        } else {
            if (TextUtils.isEmpty(item.webUrl)) {
                openRankingList(item, false);
            } else {
                openWebPage(item, false);
            }
        }
    }

    private void openRankingList(FmQueueInfo fmQueueInfo, boolean isNewInstance) {
        Bundle bundle = new Bundle();
        bundle.putString("rank_name", fmQueueInfo.title);
        bundle.putInt("rank_id", fmQueueInfo.rankId);
        bundle.putInt("rank_type", fmQueueInfo.rankType);
        bundle.putInt("depend_id", fmQueueInfo.dependId);
        bundle.putInt("depend_type", fmQueueInfo.dependType);
        bundle.putInt("rank_is_vol", fmQueueInfo.rankIsVol);
        bundle.putString("rank_description_intro", fmQueueInfo.rankDescriptionIntro);
        bundle.putString("key_identifier", getPathKey());
        // An empty extraVolId leaves the key absent rather than storing an empty string.
        if (!TextUtils.isEmpty(fmQueueInfo.extraVolId)) {
            bundle.putString("extra_vol_id", fmQueueInfo.extraVolId);
        }
        if (isNewInstance) {
            bundle.putBoolean("flag_new_instance", true);
        }
        FragmentLauncher.startFragment(RankingSongListFragment.class, bundle);
    }

    private void openWebPage(FmQueueInfo fmQueueInfo, boolean isNewInstance) {
        Bundle bundle = new Bundle();
        bundle.putString("key_identifier", getPathKey());
        bundle.putString("web_url", fmQueueInfo.webUrl);
        bundle.putInt("rank_id", fmQueueInfo.rankId);
        if (isNewInstance) {
            bundle.putBoolean("flag_new_instance", true);
        }
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
    }

    /**
     * rankId must match first. If both volume ids are empty, the ranking is the same; if the entry
     * has a volume id, it must equal the page's. For example, rankId 8 with entry volume "" and
     * page volume "3" returns false, so a new instance opens.
     */
    private boolean isSameRanking(AbsFrameworkFragment fragment, FmQueueInfo item) {
        if (fragment instanceof RankingSongListFragment) {
            RankingSongListFragment songListFragment = (RankingSongListFragment) fragment;
            int rankId = songListFragment.getRankId();
            String volId = songListFragment.getVolId();
            if (item.rankId == rankId) {
                if (TextUtils.isEmpty(item.extraVolId) && TextUtils.isEmpty(volId)) {
                    return true;
                }
                if (!TextUtils.isEmpty(item.extraVolId)) {
                    return item.extraVolId.equals(volId);
                }
            }
        }
        return false;
    }

    @Override
    public String getLabel() {
        // getLabel and getTitle return the same string.
        return "\u6392\u884c\u699c";
    }

    @Override
    protected String getTitle() {
        return "\u6392\u884c\u699c";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isOnlineList() {
        return true;
    }

    @Override
    public String getPathKey() {
        // Adds a leading slash and, unlike CloudPlaylistItem, no trailing slash.
        return super.getPathKey() + "/\u6392\u884c\u699c";
    }
}
