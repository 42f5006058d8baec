/*
 * Shows a single banner row summarising a user's purchased songs, albums and audiobooks, and opens
 * the assets page when it is tapped. refresh takes the row off the list. When shouldRefresh() is
 * false, it then shows counts from the local key-value cache synchronously and asks for fresh
 * counts on an IO thread. bindUserInfo turns a fetched AssetModel into the subtitle and image,
 * writes the signed-in user's counts back to the cache, and shows or hides the row. A fetched
 * model with status 1 is kept in userInfo and reused on later refreshes instead of fetching again.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.BannerInfo;
import com.zaltatro.android.userCenter.event.FollowStateEvent;
import com.zaltatro.android.userCenter.event.LoginStateEvent;
import com.zaltatro.android.userCenter.newest.event.StatusIdHolder;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.AssetModel;
import com.zaltatro.common.userCenter.request.UserCountProtocol;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心-已购音乐Item
 */

public class PurchasedMusicItem extends SingerBasePresenter implements View.OnClickListener{

    private BannerInfo purchasedItem;
    /**
     * Last fetched counts; loadUserInfo reuses them once their status is 1.
     */
    private AssetModel userInfo;

    public PurchasedMusicItem(DelegateFragment delegateFragment) {
        super(delegateFragment);
        setPageType(16);
        purchasedItem = new BannerInfo();
        purchasedItem.setLeftIconRes(com.zaltatro.android.remix.R.drawable.cp8);
        purchasedItem.setShowArrow(true);
        purchasedItem.setOnClickListener(this);
        purchasedItem.setShowBadge(true);
        purchasedItem.setRightIconRes(com.zaltatro.common.R.drawable.svg_kg_ic_ucenter_payed_music);
        purchasedItem.setShowDivider(true);
    }

    public void refresh() {
        setTitle(userName);
        removeItem(purchasedItem);
        // When shouldRefresh() is true nothing is loaded, so the row stays removed.
        if (!shouldRefresh()) {
            loadCachedSummary();
            loadUserInfo();
        }
    }

    private void setTitle(String userName) {
        // The title names the user when shouldRefresh() is true, and reads as the signed-in user's
        // own list otherwise.
        if (shouldRefresh()) {
            purchasedItem.setTitle(userName + "的已购音乐");
        } else {
            purchasedItem.setTitle("我的已购音乐");
        }
    }

    @Override
    public void setUser(long userId, String userName) {
        super.setUser(userId, userName);
        setTitle(userName);
    }

    public void loadCachedSummary() {
        // Runs on the calling thread; the cache is used only when its version entry is "2" (in any
        // letter case), which bindUserInfo writes with every save.
        String cacheVersion = getKeyValue("UserCenterMyGood", userId + "-cacheversion");
        if (DebugLog.DEBUG) DebugLog.v("jdoe-log", "cacheVersion:" + cacheVersion);
        if (!"2".equalsIgnoreCase(cacheVersion)) {
            return;
        }

        String songCount = getKeyValue("UserCenterMyGood", userId + "-songcount");
        String albumCount = getKeyValue("UserCenterMyGood", userId + "-albumcount");
        String icon = getKeyValue("UserCenterMyGood", userId + "-image");

        String audioBookCount = getKeyValue("UserCenterMyGood", userId + "-audiobook");

        int songCountValue = 0;
        int albumCountValue = 0;
        int audioBookValue = 0;
        // A missing or non-numeric entry throws and leaves that count and every later one at 0;
        // e.g. "5", "x", "2" gives 5, 0, 0, and a cleared cache of empty strings gives 0, 0, 0.
        try {
            songCountValue = Integer.parseInt(songCount);
            albumCountValue = Integer.parseInt(albumCount);
            audioBookValue = Integer.parseInt(audioBookCount);
        } catch (NumberFormatException e) {
            DebugLog.logException(e);
        }

        // With no positive count the method stops here and the row is not added.
        if (songCountValue <= 0 && albumCountValue <= 0 && audioBookValue <= 0)
            return;

        purchasedItem.setImageUrl(icon);
        purchasedItem.setSubtitle(formatSummary(songCountValue, albumCountValue, audioBookValue));
        removeItem(purchasedItem);
        addItem(purchasedItem);
        notifyListener();

        // Posts the same StatusIdHolder event that bindUserInfo posts for fetched counts.
        EventBus.getDefault().post(new StatusIdHolder(userId));
    }

    public void loadUserInfo() {
        // A successful earlier result is bound again without a request, so the counts stay as
        // first fetched until userInfo is replaced.
        if (userInfo != null && userInfo.getStatus() == 1) {
            bindUserInfo(userInfo);
            return;
        }
        Subscription task =
                Observable.just(userId).observeOn(Schedulers.io()).map(new Func1<Long, AssetModel>() {
                    @Override
                    public AssetModel call(Long userId) {
                        AssetModel userAssetsInfo;
                        userAssetsInfo = UserCountProtocol.fetchUserCounts(userId);
                        return userAssetsInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AssetModel>() {
                    @Override
                    public void call(AssetModel result) {
                        // Stored before binding even when its status is not 1; the next call then
                        // fetches again.
                        userInfo = result;
                        bindUserInfo(result);
                    }
                });
        subscriptions.add(task);
    }

    private void bindUserInfo(AssetModel result) {
        // Negative counts in a successful result are clamped to 0, so e.g. -1, 3, 0 becomes 0, 3,
        // 0, which totals 3 and shows the row.
        if (result.getStatus() == 1) {
            if (result.getSongCount() < 0) {
                result.setSongCount(0);
            }
            if (result.getAlbumCount() < 0) {
                result.setAlbumCount(0);
            }
            if (result.getAudioBookCount() < 0) {
                result.setAudioBookCount(0);
            }
        }

        // The row is shown when the result succeeded and at least one count is positive; after
        // clamping, the two non-negative checks always hold.
        if (result.getStatus() == 1
                && result.getSongCount() >= 0
                && result.getAlbumCount() >= 0
                && result.getSongCount() + result.getAlbumCount() + result.getAudioBookCount() > 0) {

            purchasedItem.setSubtitle(formatSummary(
                    result.getSongCount(), result.getAlbumCount(), result.getAudioBookCount()));

            // Posts FollowStateEvent with true and StatusIdHolder for this user.
            EventBus.getDefault().post(new FollowStateEvent(true, userId));
            EventBus.getDefault().post(new StatusIdHolder(userId));

            // Only the signed-in user's own counts are cached; the "{size}" placeholder in the
            // image URL is replaced by 100 both in the cache and on the row.
            if (UserPrefs.getValidUserId() == userId) {
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", result.getSongCount() + "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", result.getAlbumCount() + "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", result.getAudioBookCount() + "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", result.getImageUrl().replace("{size}","100") + "");
            }

            purchasedItem.setImageUrl(result.getImageUrl().replace("{size}","100"));

            removeItem(purchasedItem);
            addItem(purchasedItem);
            notifyListener();

        } else if (result.getStatus() == 1
                && result.getSongCount() == 0
                && result.getAlbumCount() == 0
                && result.getAudioBookCount() == 0) {
            //隐藏
            if (UserPrefs.getValidUserId() == userId) {
                // Clearing the counts to empty strings while keeping version "2" makes the next
                // loadCachedSummary read every count as 0 and leave the row off.
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-songcount", "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-albumcount", "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-audiobook", "");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-cacheversion", "2");
                saveKeyValue("UserCenterMyGood", UserPrefs.getValidUserId() + "-image", "");
            }
            // A successful all-zero result removes the row; a result whose status is not 1 matches
            // neither branch and leaves the row as it was, e.g. still showing cached counts.
            removeItem(purchasedItem);
            notifyListener();
        }
    }

    private String formatSummary(int songCount, int albumCount, int audioBookCount) {
        // Each count goes through CountTextFormatter.formatCount before being placed in the fixed
        // template.
        return String.format("单曲%s首  |  专辑%s张  |  有声读物%s张",
                CountTextFormatter.formatCount(songCount),
                CountTextFormatter.formatCount(albumCount),
                CountTextFormatter.formatCount(audioBookCount)
        );
    }

    public void onEventMainThread(LoginStateEvent event) {
        if (event.getUserId() != userId) {

        }
    }

    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        // Cancels the shared tasks and detaches from the default event bus.
        EventBus.getDefault().unregister(this);
    }

    public void onTagsClick(View v) {
        NavigationUtils.onMyAssetsTagsClick(fragment, true);
        // Reports the click with an empty extra value.
        reportClick("已购音乐", "");
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking failures are swallowed so the tap still opens the assets page.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onTagsClick(v);
    }
}
