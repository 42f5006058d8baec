/*
 * Drives the user center screen. It loads the background and recommendation data, checks network
 * and online state before an upload, and uploads a new background photo, reporting each step to
 * the UserCenterView. Both loads follow the same order. First showLoading builds a LoadInfo and
 * the view is told that work has started. The blocking work then runs on the RxJava io scheduler,
 * and the result is handled on the Android main thread, which stops the shared loadingDialog or
 * switches it to a retry state. Each Subscription is registered with the SubscriptionManager2
 * singleton. When the background request gives no ready items, the JSON stored under
 * ucenter_bg_json_key is parsed instead.
 */
package com.zaltatro.android.userCenter.newest.task;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.newest.UserCenterView;
import com.zaltatro.android.userCenter.newest.entity.RecommendSection;
import com.zaltatro.android.userCenter.newest.entity.RecommendSong;
import com.zaltatro.android.userCenter.newest.entity.ZoneListState;
import com.zaltatro.android.userCenter.newest.event.BackgroundChangeEvent;
import com.zaltatro.android.userCenter.newest.request.UserCenterBgRequest;
import com.zaltatro.android.userCenter.photo.request.BackgroundUploader;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.request.GuestUserInfoProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCenterPresenter {
    private SubscriptionManager2 subscriptions;
    private UserCenterView view;
    private DelegateFragment fragment;
    /**
     * Only the most recent indicator is kept. Both load pipelines read this field when they
     * finish, so they act on whichever dialog was built last.
     */
    private LoadInfo loadingDialog;

    public UserCenterPresenter(UserCenterView view, DelegateFragment fragment) {
        this.subscriptions = SubscriptionManager2.getInstance();
        this.view = view;
        this.fragment = fragment;
    }

    private void showLoading(DelegateFragment fragment, int loadType) {
        // The previous indicator is cancelled before being replaced, so overlapping loads don't
        // leave an earlier one running.
        if (loadingDialog != null)
            loadingDialog.cancel();
        loadingDialog = LoadReporter
                .newBuilder()
                .setFragment(fragment)
                .setLoadType(loadType)
                .build();

    }

    public void loadUserCenter(final boolean refresh) {
        // Load type code passed to LoadReporter: this screen load uses 115, while the photo upload
        // uses 114.
        showLoading(fragment, 115);
        view.onLoading();
        Subscription subscription = rx.Observable
                .just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, ZoneListState>() {
                    @Override
                    public ZoneListState call(Object o) {
                        // Guest info is fetched only on refresh. It is passed to the view only
                        // when the entity is non-null and getAge() returns 1.
                        if (refresh) {
                            GuestUserInfoEntity guestUserInfoEntity = GuestUserInfoProtocol
                                    .fetchGuestUserInfo(UserPrefs.getValidUserId());
                            if (guestUserInfoEntity != null && guestUserInfoEntity.getAge() == 1)
                                view.setGuestUserInfo(guestUserInfoEntity);
                        }
                        // Network request for the background list; it runs on the io scheduler set
                        // above.
                        ZoneListState state = new UserCenterBgRequest(true).fetchUserCenterBg();
                        // Cache fallback: when the fresh state has no ready items and a cached
                        // string exists, a new state is parsed from that string, given the
                        // recommend tab, flagged true and returned, and the fresh state's time is
                        // not saved. With no cached string, the fresh state is returned below even
                        // though it has no items.
                        if (!state.isReadyWithItems()) {
                            ZoneListState res = new ZoneListState();
                            String json = KeyValueStore.getStore(view.getContext())
                                    .getString("ucenter_bg_json_key");
                            if (!TextUtils.isEmpty(json)) {
                                if (DebugLog.enabled)
                                    DebugLog.print("ucenter-log", "使用缓存--");
                                UserCenterBgRequest.parseUserCenterBg(json, res);
                                addRecommendTab(res);
                                res.setFlag(true);
                                return res;
                            }
                        }
                        // Reached by a usable fresh result, or by a failed one with no cache. In
                        // both cases the fetch time is saved and the flag set to false, so false
                        // marks fresh data and true marks cached data.
                        addRecommendTab(state);
                        SettingPreferences.getInstance().setUserCenterGetBgTime(state.getTime());
                        state.setFlag(false);
                        return state;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ZoneListState>() {
                    @Override
                    public void call(ZoneListState zoneListState) {
                        onZoneListLoaded(zoneListState);
                    }

                    public void onZoneListLoaded(ZoneListState state) {
                        // A state without ready items leaves the indicator in its retry state with
                        // no retry runnable; the zone list is shown in both cases.
                        if (!state.isReadyWithItems())
                            LoadingViewHelper.setRetryAction(loadingDialog, (Runnable) null);
                        else
                            LoadingViewHelper.stopLoading(loadingDialog);
                        view.showZoneList(state);
                    }
                });
        subscriptions.addSubscription(subscription);
    }

    /**
     * Adds the recommend entry. With existing sections it is inserted at the front of the first
     * section's songs, so [s1, s2] becomes [entry, s1, s2]; a null song list is left untouched.
     * With no sections, a single section titled 推荐 that holds only the entry becomes the whole
     * item list.
     */
    private void addRecommendTab(ZoneListState state) {
        if (state.hasItems()) {
            RecommendSection recommendSection = state.getItems().get(0);
            List<RecommendSong> songs = recommendSection.getSongs();
            if (songs != null)
                songs.add(0, RecommendSong.createEntry());
        } else {
            List<RecommendSection> sections = new ArrayList<>();
            RecommendSection section = new RecommendSection();
            section.setTitle("推荐");
            List<RecommendSong> songs = new ArrayList<>();
            songs.add(RecommendSong.createEntry());
            section.setSongs(songs);
            sections.add(section);
            state.setItems(sections);
        }
    }

    //添加错误界面
    public boolean checkNetworkAndShowState(boolean hasNetwork) {
        // True means the caller should stop. With no network the fallback state is shown and true
        // is returned. With network in online mode the fallback state is shown but false is
        // returned, so loadPhotoAlbum goes on. With network otherwise the blocked state is shown
        // and true is returned.
        boolean res = false;
        if (!hasNetwork) {
            view.showFallbackState();
            res = true;
        } else if (UserPrefs.isOnlineMode()) {
            view.showFallbackState();
        } else {
            view.showBlockedState();
            res = true;
        }
        return res;
    }

    public void loadPhotoAlbum(final String imagePath, final String url, final boolean initiate, final int height, boolean hasNetwork) {
        // Nothing more happens unless checkNetworkAndShowState returns false. In that case loading
        // type 114 is shown, imagePath is uploaded on the io scheduler and the result is handled
        // on the main thread.
        if (checkNetworkAndShowState(hasNetwork))
            return;
        showLoading(fragment, 114);
        view.onUploadStart();
        Subscription subscription = rx.Observable
                .just(imagePath)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BackgroundUploader.UploadResult>() {

                    @Override
                    public BackgroundUploader.UploadResult call(String s) {
                        // A new BackgroundUploader is made for each call, and its upload runs on
                        // the io thread; the returned result is read in the next step.
                        BackgroundUploader task = new BackgroundUploader();
                        return task.upload(imagePath);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BackgroundUploader.UploadResult, Object>() {
                    @Override
                    public Object call(BackgroundUploader.UploadResult r) {
                        // onUploadFinished is called for both outcomes, before the result is
                        // checked.
                        view.onUploadFinished();
                        if (r.isSuccess()) {
                            view.onPhotoAlbumUpdated();
                            // initiate adds the reload callback on top of the update callback.
                            if (initiate)
                                view.onPhotoAlbumReloaded();
                            // On success the changed flag is persisted, and BackgroundChangeEvent
                            // carries url, not imagePath, to subscribers.
                            PreferenceManager2.getInstance().setBackgroundChanged(true);
                            EventBus.getDefault().post(new BackgroundChangeEvent(url));
                            LoadingViewHelper.stopLoading(loadingDialog);
                        } else {
                            // On failure the indicator goes to its retry state with no runnable,
                            // and the view receives the whole result.
                            LoadingViewHelper.setRetryAction(loadingDialog, (Runnable) null);
                            view.showUploadFailure(r);
                        }
                        return null;
                    }
                })
                .subscribe();
        // Registered with the same singleton as the screen load.
        subscriptions.addSubscription(subscription);
    }
}
