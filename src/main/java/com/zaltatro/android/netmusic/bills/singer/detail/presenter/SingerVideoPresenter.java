/*
 * Manages the short-video section of a singer page: a title item and a video item that are shown
 * only when there are published videos or a draft. Video data comes from a per-user cache and from
 * a network fetch. Both run on the io scheduler and reach showUserInfo on the main thread, and
 * their Subscriptions are kept in subscriptions. Draft data comes from ShortVideoController
 * through draftsListener and is loaded only on the logged-in user's own page. The constructor
 * registers the presenter with EventBus. unsubscribeAll must be called to tear it down: it sets
 * destroyed so late callbacks stop, and it unregisters it. Edit-draft and upload events trigger
 * draft and video refreshes.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqTitleItem;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.SingerVideoSectionItem;
import com.zaltatro.android.netmusic.bills.singer.detail.guestinfo.ShortVideoListHolder;
import com.zaltatro.android.userCenter.shortvideo.UserShortVideoFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.VideoListResult;
import com.zaltatro.common.userCenter.protocol.VideoListProtocol;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.ShortVideoConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.entity.OpusInfo;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.shortvideo.ShortVideoController;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.analytics.ShortVideoAnalytics;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.shortvideo.draft.DraftsStatusListener;
import com.zaltatro.shortvideo.draft.EditDraftEvent;
import com.zaltatro.shortvideo.draft.SimpleVideoDraft;
import com.zaltatro.shortvideo.upload.UploadVideoSuccessEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingerVideoPresenter extends SingerBasePresenter implements ShortVideoListHolder.VideoClickListener {

    private static final String TAG = SingerVideoPresenter.class.getSimpleName();

    private EqTitleItem videoSection;
    private SingerVideoSectionItem videoItem;
    /**
     * Turns the draft count and top draft into a pseudo video entry of itemType 5 carrying the
     * count and cover path, or clears the draft when there is none. Either way, it re-renders with
     * the video result videoItem already holds.
     */
    private DraftsStatusListener draftsListener = new DraftsStatusListener() {
        @Override
        public void onDraftsLoaded(int draftCount, SimpleVideoDraft topDraft) {
            FxLog.d(TAG, "updateDrafts draftCount = " + draftCount);
            if (draftCount > 0 && topDraft != null) {
                ShortVideoItemEntity draft = new ShortVideoItemEntity();
                draft.itemType = 5;
                draft.videoCount = draftCount;
                draft.gif = topDraft.coverPath;
                videoItem.setDraft(draft);
                showUserInfo(videoItem.getVideoResult());
            } else {
                videoItem.setDraft(null);
                showUserInfo(videoItem.getVideoResult());
            }
        }
    };

    /**
     * Set by unsubscribeAll and checked before drafts are loaded.
     */
    private boolean destroyed;

    public SingerVideoPresenter(DelegateFragment fragment) {
        super(fragment);
        setPageType(24);
        videoSection = new EqTitleItem();
        videoItem = new SingerVideoSectionItem();
        // Clicks on individual videos come back to onVideoClick.
        videoItem.setOnVideoClickListener(this);
        videoSection.setTitle("短视频");

        // Paired with the unregister call in unsubscribeAll; events are delivered to the
        // onEventMainThread methods.
        EventBus.getDefault().register(this);
        ShortVideoAnalytics.init();
        ShortVideoManager.getInstance().init(KGCommonApplication.getContext());
        // The config callback can arrive after teardown, hence the destroyed check before drafts
        // are loaded.
        ShortVideoConfig.initWithCallback(KGCommonApplication.getContext(), new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                refreshDrafts();
            }
        });
    }

    private void refreshDrafts() {
        if (isDestroyed()) {
            return;
        }

        // Drafts are loaded only when this page's userId equals the logged-in id from GlobalUser.
        if (userId == GlobalUser.getKugouUserId()) {
            ShortVideoController.loadDrafts(draftsListener);
        }
    }


    @Override
    public void unsubscribeAll() {
        super.unsubscribeAll();
        // Marked before unregistering, so draft loads requested by callbacks still pending are
        // skipped.
        destroyed = true;
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(EditDraftEvent event) {
        refreshDrafts();
    }

    public void onEventMainThread(UploadVideoSuccessEvent event) {
        // An upload only refreshes this page when it shows the logged-in user's own videos.
        if (userId == GlobalUser.getKugouUserId()) {
            refreshUserVideos();
        }
    }


    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 读取缓存的短视频数据（仅限当前登录用户）
     */
    public void loadUserInfo() {
        // Reads the cached JSON off the main thread. For any user other than the valid logged-in
        // one, or when nothing is cached, an empty VideoListResult is passed to showUserInfo.
        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, VideoListResult>() {
                    @Override
                    public VideoListResult call(Long aLong) {
                        VideoListResult result = new VideoListResult();
                        if (UserPrefs.getValidUserId() == aLong) {
                            String strVideos = getKeyValue("UserCenterShortVideo", "" + aLong);
                            if (!TextUtils.isEmpty(strVideos)) {
                                VideoListProtocol.parse(result, strVideos);
                            }
                        }

                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListResult>() {
                    @Override
                    public void call(VideoListResult result) {
                        showUserInfo(result);
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * 刷新短视频数据
     */
    public void refreshUserVideos() {
        // With userId 0, nothing is loaded or refreshed.
        if (userId == 0) return;


        // On the logged-in user's own page, the cached list is shown first, before the network
        // result arrives.
        if (userId == UserPrefs.getValidUserId()) {
            loadUserInfo();
        }

        userId = userId;
        refreshDrafts();

        Subscription subscription = rx.Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, VideoListResult>() {
                    @Override
                    public VideoListResult call(Long aLong) {
                        // The fetched result goes to showUserInfo as is. If it is null or failed,
                        // the section is removed unless a draft exists.
                        return VideoListProtocol.fetchVideoList(aLong, 1, 2);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListResult>() {
                    @Override
                    public void call(VideoListResult result) {
                        showUserInfo(result);
                        // Only a status-1 result is cached, and only if this page still shows the
                        // valid logged-in user when the result arrives. It is keyed by that id, so
                        // loadUserInfo can read it back.
                        if (result != null && result.getStatus() == 1
                                && UserPrefs.getValidUserId() == SingerVideoPresenter.this.userId) {
                            saveKeyValue("UserCenterShortVideo", "" + UserPrefs.getValidUserId(), result.rawJson);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    public void showUserInfo(VideoListResult result) {
        // The section is shown for a status-1 result with videos, or for any draft even when
        // result is null.
        if ((result != null && result.getStatus() == 1 && result.hasVideos()) || this.videoItem.getDraft() != null) {
            int videoCount = result == null ? 0 : result.getCount();
            // The draft counts as one extra tile. Two videos plus a draft give 3, so the title
            // becomes clickable; two videos alone give 2, and its listener is cleared. The title
            // count shows only videoCount.
            int totalCount = videoCount + (videoItem.getDraft() == null ? 0 : 1);

            if (totalCount > 2) {
                this.videoSection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable e) {

                        }
                        onItemClick(v);
                    }

                    public void onItemClick(View v) {
                        openUserVideos();
                        reportItemClick(videoSection, true);
                    }
                });
            } else {
                this.videoSection.setOnClickListener((View.OnClickListener) null);
            }
            videoSection.setCount(videoCount);
            videoItem.setVideoResult(result);
            // The same two instances are reused, so they are removed and re-added, title first, on
            // every update.
            removeItem(this.videoSection);
            removeItem(this.videoItem);

            addItem(this.videoSection);
            addItem(this.videoItem);

            notifyListener();
        } else {
            // With no videos and no draft, both items are dropped.
            removeItem(this.videoSection);
            removeItem(this.videoItem);
            notifyListener();
        }
    }

    public void openUserVideos() {
        // Does nothing while MusicFeeUtils reports a restriction.
        if (MusicFeeUtils.isRestricted()) return;

        // When shouldRefresh() is true, this opens the short-video list for getUserId(). Otherwise
        // it opens a works list for the id from GlobalUser.getFanxingUserId().
        if (shouldRefresh()) {
            Bundle b = new Bundle();
            b.putLong("extra_userid", getUserId());
            fragment.startFragment(UserShortVideoFragment.class, b);
        } else {
            // Without that id, a toast is shown and a login is attempted. The list opens from the
            // callback only if the login succeeded, and the return keeps it from opening a second
            // time below.
            if (GlobalUser.getFanxingUserId() <= 0) {
                ToastUtils.showToast(fragment.getActivity(), "正在加载...");
                GlobalUser.tryLogin(fragment.getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if(GlobalUser.isLogin()) {
                            Bundle arg = new Bundle();
                            arg.putLong("userId", GlobalUser.getFanxingUserId());
                            arg.putString("title", "作品");
                            arg.putInt("filter", 1);
                            LiveListNavigator.openMyOpus(fragment, arg);
                        }
                    }
                });
                return;
            }

            Bundle arg = new Bundle();
            arg.putLong("userId", GlobalUser.getFanxingUserId());
            arg.putString("title", "作品");
            arg.putInt("filter", 1);
            LiveListNavigator.openMyOpus(fragment, arg);

        }

    }

    @Override
    public void onVideoClick(List<OpusInfo> opusInfos, int index, int page, int pageSize) {
        if (MusicFeeUtils.isRestricted()) return;

        if (opusInfos == null) return;

        // Copied into an ArrayList because putParcelableArrayList takes that type.
        ArrayList<OpusInfo> datas = new ArrayList<>(opusInfos);
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 29);
        bundle.putParcelableArrayList("key.videos.list", datas);
        bundle.putInt("key.position", index);
        // Converts the caller's paging into an index of pages of 30 by integer division: page 2
        // with pageSize 20 gives 40 / 30 = 1.
        bundle.putInt("key.page.index", page * pageSize / 30);
        bundle.putLong("key.kugouid.code", getUserId());
        // 1 when viewing the logged-in user's own videos, 0 otherwise.
        bundle.putInt("key.mainstate.code", getUserId() == UserPrefs.getValidUserId() ? 1 : 0);
        LiveListNavigator.openOpusList(fragment, bundle);

        // The clicked item's id is reported when index is below the list size and the entry is
        // non-null; otherwise an empty string is reported.
        String reportStr = index < opusInfos.size() && (opusInfos.get(index) != null) ?
                opusInfos.get(index).id : "";
        reportItemClick(videoSection, reportStr);
    }
}
