/*
 * Drives the single listen-rank card on a user profile page: it sets up the card once, titles it,
 * fills its subtitle and cover from either a locally cached count or a network result, and opens
 * the full rank page when tapped. loadCachedRank and loadRank both end by removing, re-adding and
 * notifying the card, so either can run first. The network callback also writes the cache that
 * loadCachedRank reads, but only when the profile belongs to the signed-in user. unsubscribeAll
 * drops the fetch helper, and the next loadRank builds a new one.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.BannerInfo;
import com.zaltatro.android.recentweek.GuestListenRankMainFragment;
import com.zaltatro.android.recentweek.RecentDataCallback;
import com.zaltatro.android.recentweek.model.ListenCountResult;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.environment.UserPrefs;

import de.greenrobot.event.EventBus;

public class ListenRankPresenter extends SingerBasePresenter implements View.OnClickListener {

    /**
     * The one card instance that every load path fills and re-places in the list; it also routes
     * its clicks back to this presenter.
     */
    private BannerInfo rankAdapter;
    private RecentWeekManager rankHelper;
    /**
     * Total from the latest network result, passed on to the rank page; cached loads leave it
     * alone, so it stays 0 until a network result arrives.
     */
    private int listenCount;

    public ListenRankPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(14);

        rankAdapter = new BannerInfo();
        rankAdapter.setListener(this);
        rankAdapter.setIconRes(R.drawable.cp8);
        rankAdapter.setTrailingIconRes(com.zaltatro.common.R.drawable.svg_kg_common_ic_ucenter_listen_rank);
        rankAdapter.setArrowVisible(true);
        rankAdapter.setClickable(true);
    }

    public void refreshRankTitle() {
        // When shouldRefresh() is true the title carries the user name stored by setUser;
        // otherwise it is the fixed own-rank title.
        if (shouldRefresh()) {
            rankAdapter.setTitle(userName + "的听歌排行");
        } else {
            rankAdapter.setTitle("我的听歌排行");
        }
    }

    @Override
    public void setUser(long userId, String userName) {
        super.setUser(userId, userName);
        // Retitles right after the base class stores the new user, so the card matches it.
        refreshRankTitle();
    }

    private RecentWeekManager getRankHelper() {
        // Created lazily and kept, so repeated loadRank calls share one helper and one callback;
        // unsubscribeAll resets it to null.
        if (rankHelper == null) {
            rankHelper = new RecentWeekManager(context, new RecentDataCallback() {
                @Override
                public void onResult(ListenCountResult result) {
                    // A zero or negative total is dropped for other users, leaving the card out of
                    // the list, but it is still shown on the signed-in user's own profile.
                    if (result.getListenTotal() <= 0 && userId != UserPrefs.getValidUserId()) {
                        return;
                    }

                    listenCount = result.getListenTotal();
                    rankAdapter.setSubtitle(String.format("累计听歌%s首", CountTextFormatter.formatCount(result.getListenTotal())));

                    if (!TextUtils.isEmpty(result.getCover())) {
                        rankAdapter.setSubtitleVisible(true);
                        // The cover URL carries a {size} placeholder; for example, a cover ending
                        // in img_{size}.jpg becomes img_100.jpg.
                        rankAdapter.setImageUrl(result.getCover().replace("{size}", "100"));

                        if (UserPrefs.getValidUserId() == userId) {
                            saveKeyValue("UserCenterRecentListen", UserPrefs.getValidUserId() + "-image", "" + result.getCover().replace("{size}", "100"));
                        }
                    }

                    // Removing before adding lets a second result re-place the card, instead of
                    // relying on whether it is already listed.
                    removeFromList(rankAdapter);
                    addToList(rankAdapter);
                    notifyListener();

                    // Cache keys are <id>-count and <id>-image in the UserCenterRecentListen
                    // store. They are written only for the signed-in user and read back by
                    // loadCachedRank.
                    if (UserPrefs.getValidUserId() == userId) {
                        saveKeyValue("UserCenterRecentListen", UserPrefs.getValidUserId() + "-count", "" + result.getListenTotal());
                    }
                }
            });
        }

        return rankHelper;
    }

    public void loadCachedRank() {
        String count = getKeyValue("UserCenterRecentListen", userId + "-count");
        String image = getKeyValue("UserCenterRecentListen", userId + "-image");

        // No cached count means nothing was saved for this id, so the card stays hidden until a
        // network result arrives.
        if (TextUtils.isEmpty(count)) {
            return;
        }

        rankAdapter.setSubtitle(String.format("累计听歌%s首", CountTextFormatter.formatCount(Integer.parseInt(count))));
        if (!TextUtils.isEmpty(image)) {
            rankAdapter.setSubtitleVisible(true);
            rankAdapter.setImageUrl(image);
        }

        removeFromList(rankAdapter);
        addToList(rankAdapter);
        notifyListener();

        // Posted only after a cache hit; a miss returns before this line.
        EventBus.getDefault().post(new StatusIdHolder(userId));
    }

    public void loadRank() {
        getRankHelper().fetchWeekCountAndUpdate(userId);
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        if (rankHelper != null) {
            // The helper is cleared and then set to null, so a later loadRank builds a fresh one
            // with a new callback.
            rankHelper.clearSubscriptions();
            rankHelper = null;
        }
    }

    public void onMoreClick(View v) {
        Bundle bundle = new Bundle();
        // isMySelf is always false here, even when the profile belongs to the signed-in user.
        bundle.putBoolean("isMySelf", false);
        bundle.putLong("targetId", userId);
        bundle.putString("targetName", userName);
        bundle.putInt("total_listen_count", listenCount);
        fragment.startFragment(GuestListenRankMainFragment.class, bundle);
        reportClick("听歌排行", "");
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking errors are swallowed so that a failure there never stops the navigation
            // below.
            com.zaltatro.common.datacollect.DataCollector.getInstance().track(v);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        onMoreClick(v);
    }
}
