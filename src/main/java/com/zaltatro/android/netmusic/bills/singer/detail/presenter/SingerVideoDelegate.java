/*
 * Shows a video header and one UserSingerItem holding the first page of the user's videos on the
 * singer detail page. loadVideos starts a fetch on the IO scheduler and hands the result to
 * showVideos on the main thread. When the page belongs to the signed-in user, it first shows a
 * cached first page the same way. showVideos hides both items for an empty result or one that is
 * not the first page; otherwise it sets the count and the "more" link and re-adds the items at the
 * end. Taps on single videos come back through onItemClick, and the subscriptions are kept in the
 * shared subscriptions collection.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.PairedImageHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.UserSingerItem;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.userCenter.newest.entity.StatusPage;
import com.zaltatro.android.userCenter.newest.entity.UserInfoDetail;
import com.zaltatro.android.userCenter.newest.request.VideoListFetcher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description: 视频Holder
 */
public class SingerVideoDelegate extends SingerBasePresenter implements PairedImageHolder.ImageItemClickListener {

    private EqTitleItem videoSection;
    private UserSingerItem videoItem;

    public SingerVideoDelegate(DelegateFragment fragment) {
        super(fragment);
        setPageType(22);
        videoSection = new EqTitleItem();
        videoItem = new UserSingerItem();
        // Routes taps on single videos back to onItemClick.
        videoItem.userStat = this;
        videoSection.setTitle("视频");
    }

    public void showVideos(StatusPage statusPage) {
        // Only page 1 with at least one group is shown; anything else removes the header and the
        // item.
        if (statusPage == null || statusPage.pageIndex != 1 ||
                statusPage.groups == null || statusPage.groups.isEmpty()) {
            removeItem(videoSection);
            removeItem(videoItem);
            notifyListener();
            return;
        }
        // The header shows the server's total, not the number of groups in this page.
        videoSection.setCount(statusPage.totalCount);
        // The "more" link is wired only when there are more than 2 videos in total. A listener set
        // by an earlier call is cleared when the count drops.
        if (statusPage.totalCount > 2) {
            videoSection.setOnMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                        // click collection must not break the click
                    }
                    // Checked after click collection, so a blocked click is still recorded but
                    // opens nothing.
                    if (MusicFeeUtils.isClickBlocked()) {
                        return;
                    }
                    NavigationUtils.startUgcVideoList(fragment, getUserId(), getUserName());
                    reportMoreItem(videoSection);
                }
            });
        } else {
            videoSection.setOnMoreClickListener(null);
        }
        // The item keeps the whole page object, so the groups it shows come from statusPage.
        videoItem.userInfo = statusPage;
        // Removing before adding stops the header and item from appearing twice after the cached
        // page and then the fetched page, and keeps the header above the item.
        removeItem(videoSection);
        removeItem(videoItem);
        addItem(videoSection);
        addItem(videoItem);
        notifyListener();
    }

    public void loadCachedVideos() {
        // The single dummy value only triggers the map below on the IO scheduler.
        Subscription sub = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, StatusPage>() {
                    @Override
                    public StatusPage call(Object o) {
                        VideoListFetcher fetcher = new VideoListFetcher(1, context);
                        // For user 123 the key is "123-1", read from the "UserCenterVideoList"
                        // store.
                        String cacheKey = getUserId() + "-" + 1;
                        String jsonStr = KeyValueStore.open(context, "UserCenterVideoList").getString(cacheKey);
                        StatusPage statusPage = new StatusPage();
                        // An empty cache returns an empty page, which the next step filters out. A
                        // missing cache therefore never hides a block that is already shown.
                        if (TextUtils.isEmpty(jsonStr)) {
                            return statusPage;
                        }
                        fetcher.parseList(statusPage, jsonStr);
                        return statusPage;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage statusPage) {
                        // Unlike the fetch path, this filter passes only a usable first page to
                        // showVideos, so a bad cache never removes items.
                        if (statusPage != null && statusPage.pageIndex == 1 &&
                                !CollectionUtils.isEmpty(statusPage.groups)) {
                            showVideos(statusPage);
                        }
                        return null;
                    }
                })
                .subscribe();
        subscriptions.add(sub);
    }

    public void loadVideos() {
        // The cache is read only when the viewed user is the signed-in user.
        if (getUserId() == UserPrefs.getValidUserId()) {
            // The cache and fetch subscriptions are not chained, so whichever result reaches the
            // main thread last decides what is shown.
            loadCachedVideos();
        }
        Subscription sub = Observable.just(new Object())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, StatusPage>() {
                    @Override
                    public StatusPage call(Object o) {
                        // Called with the user id, 1 and 5, and runs on the IO scheduler.
                        return new VideoListFetcher(1, context).fetchList(getUserId(), 1, 5);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StatusPage, Object>() {
                    @Override
                    public Object call(StatusPage statusPage) {
                        // Every fetch result goes to showVideos, so a null or empty response hides
                        // the block.
                        showVideos(statusPage);
                        return null;
                    }
                })
                .subscribe();
        subscriptions.add(sub);
    }

    @Override
    public void onItemClick(UserInfoDetail item) {
        if (MusicFeeUtils.isClickBlocked()) {
            return;
        }
        // toVideoBean always builds a VideoBean, so the cast holds.
        VideoBean bean = (VideoBean) toVideoBean(item);
        Bundle bundle = new Bundle();
        bundle.putParcelable("zone_data_source_key", bean);
        ZoneArticleUtils.startZoneDetail(fragment, bundle, bean.buildZoneSource(fragment.getSourcePath()),
                fragment.getSourcePath(), 0);
        // The click is reported against the video header, using the item's userId.
        reportItemClick(videoSection, item.userId);
    }

    private BaseFlowBean toVideoBean(UserInfoDetail item) {
        VideoBean bean = new VideoBean();
        // userId is copied into ugcId, and isNetBean is set to true on every bean built here.
        bean.ugcId = item.userId;
        bean.level = item.level;
        bean.nickname = item.nickname;
        bean.city = item.city;
        bean.signature = item.signature;
        bean.vipType = item.vipType;
        bean.isNetBean = true;
        return bean;
    }

}
