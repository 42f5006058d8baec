/*
 * Static helpers that run the network and database work of a singer's detail page off the main
 * thread and hand each result back on the Android main thread. Every public method builds one
 * RxJava 1 chain: the blocking call runs on the io scheduler, then observeOn moves delivery to the
 * main thread, and the returned Subscription lets the caller cancel before the answer arrives. The
 * class keeps no state of its own, so calls are independent and may overlap. Methods differ in how
 * they treat failure: some turn it into a default such as false, 0 or a toast, some catch it and
 * emit null, and some pass it to the caller's error action.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import com.zaltatro.android.app.player.domain.fx.entity.FxLiveInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.concerts.api.ConcertInfoApi;
import com.zaltatro.android.concerts.api.ConcertInfoApi.ConcertInfo;
import com.zaltatro.android.concerts.api.ConcertInfoUtils;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.data.DynamicTotalResult;
import com.zaltatro.android.netmusic.bills.singer.detail.data.StickSaveResult;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.PlayableInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBannerData;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.request.FlowLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.request.PromotionLoader.PromotionInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.request.UserStatusLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.task.ZoneTaskManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.UploadTaskModel;
import com.zaltatro.android.skin.SkinConfig;
import com.zaltatro.android.skin.SkinGroup;
import com.zaltatro.android.skin.SkinRepository;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.model.SkinInfo;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.android.skin.manager.SkinThemeLoader;
import com.zaltatro.android.skin.helper.ThemeHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.FollowedSingerDb;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.request.GuestUserInfoProtocol;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.protocol.model.ListResult;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowCountLoader;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowCountResult;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowStateChecker;
import com.zaltatro.framework.netmusic.bills.protocol.singerfollow.FollowStateResult;
import com.zaltatro.framework.netmusic.bills.singerfollow.UnfollowSinger;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class SingerDetailLoader {
    /**
     * Gets the outcome of queryFollowState. It is called with false both when the singer is not
     * followed and when the check fails, so a caller cannot tell those two cases apart.
     */
    public interface BooleanCallback {
        void onResult(boolean followed);
    }

    /**
     * Gets the outcome of queryFollowCount. It is called with 0 on any failure, the same value as
     * a real count of zero.
     */
    public interface IntCallback {
        void onResult(int count);
    }

    /**
     * Follows a singer. The request runs on io and the result is read on the main thread. The
     * listener runs only when the result is non-null with status 1. A null result or any other
     * status shows the follow-failure toast instead. A thrown error is only printed, so neither
     * the listener nor a toast appears in that case.
     */
    public static Subscription followBillWithContext(final Context context, final long singerId, final Runnable listener) {
        return Observable.just(singerId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long aLong) {
                        // The captured singerId is the same value as the emitted aLong, so using
                        // either one makes no difference here.
                        return new FollowSinger(context).followSinger(singerId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult) {
                        if (followResult != null && followResult.getStatus() == 1) {
                            if (listener != null) {
                                listener.run();
                            }
                        } else {
                            SingerFocusHelper.showFocusFailureToast(context, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Takes its context from the fragment and then behaves exactly like followBillWithContext.
     */
    public static Subscription followBill(final DelegateFragment fragment, final long singerId,
                                          final Runnable listener) {
        return followBillWithContext(fragment.getContext(), singerId, listener);
    }

    /**
     * Unfollows the singer, even though the name suggests a follow. Status 1 shows the
     * unfollow-success toast and then runs the listener. Any other status, a null result or a
     * thrown error shows the failure toast with false, so every outcome gives the user feedback.
     */
    public static Subscription followBillFromFragment(final DelegateFragment fragment, final long singerId, final Runnable listener) {
        return Observable.just(singerId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowResult2>() {
                    @Override
                    public FollowResult2 call(Long aLong) {
                        return new UnfollowSinger(fragment.getContext()).unfollowSinger(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult2>() {
                    @Override
                    public void call(FollowResult2 followResult) {
                        if (followResult != null && followResult.getStatus() == 1) {
                            SingerFocusHelper.showUnfocusSuccessToast(fragment.getContext());
                            if (listener != null) {
                                listener.run();
                            }
                        } else {
                            SingerFocusHelper.showFocusFailureToast(fragment.getContext(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        SingerFocusHelper.showFocusFailureToast(fragment.getContext(), false);
                    }
                });
    }

    /**
     * Checks whether the current user follows the singer. The callback is invoked exactly once on
     * the main thread and must be non-null, because each path calls it without a check. Only a
     * non-null result with status 1 passes through the real isFollowed value.
     */
    public static Subscription queryFollowState(final DelegateFragment fragment, final long singerId,
                                                final BooleanCallback callback) {
        return Observable.just(singerId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowStateResult>() {
                    @Override
                    public FollowStateResult call(Long aLong) {
                        return new FollowStateChecker(fragment.getContext()).checkFollowState(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowStateResult>() {
                    @Override
                    public void call(FollowStateResult followStateResult) {
                        if (followStateResult != null && followStateResult.getStatus() == 1) {
                            callback.onResult(followStateResult.isFollowed());
                        } else {
                            callback.onResult(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onResult(false);
                    }
                });
    }

    /**
     * Loads the singer's follower count. The real count reaches the callback only when the result
     * is non-null, isSuccess is true and the data is present. Every other case, including a thrown
     * error, reports 0.
     */
    public static Subscription queryFollowCount(final DelegateFragment fragment, final long singerId,
                                                final IntCallback callback) {
        return Observable.just(singerId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, FollowCountResult>() {
                    @Override
                    public FollowCountResult call(Long aLong) {
                        return new FollowCountLoader(fragment.getContext()).loadFollowCount(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowCountResult>() {
                    @Override
                    public void call(FollowCountResult followCountResult) {
                        if (followCountResult != null && followCountResult.isSuccess() &&
                                followCountResult.getData() != null) {
                            callback.onResult(followCountResult.getData().getCount());
                        } else {
                            callback.onResult(0);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onResult(0);
                    }
                });
    }

    /**
     * Loads the short activity flow for a user's page and fills each item with the owner's user
     * info. A userId of 0 or less returns null with no request made, so callers must handle a null
     * Subscription. Errors are printed and never reach the action.
     */
    public static Subscription loadDetailFlow(final Context context, final long userId,
                                              final SingerBillInfo billInfo,
                                              Action1<List<BaseFlowBean>> action) {
        if (userId <= 0L) {
            return null;
        }
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, List<BaseFlowBean>>() {
                    @Override
                    public List<BaseFlowBean> call(String s) {
                        // Asks for offset 0 with 5 as the last argument, where loadDetailPage
                        // passes 30.
                        FlowLoader.FlowResult result = new FlowLoader().requestFlow(context, userId, 0, 5);
                        // A caller-supplied billInfo is used as-is. Otherwise the user's status is
                        // fetched and stamped with userId. If that fetch also returns null, the
                        // list is returned without user info.
                        if (billInfo != null) {
                            FlowLoader.fillUserInfo(result.list, billInfo);
                        } else {
                            // This local shadows the captured billInfo parameter, so the parameter
                            // remains null inside this branch.
                            SingerBillInfo billInfo = UserStatusLoader.requestUserStatus(userId);
                            if (billInfo != null) {
                                billInfo.setBillId(userId);
                                FlowLoader.fillUserInfo(result.list, billInfo);
                            }
                        }
                        return result.list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the singer's bill data for a period. Because exceptions from fetchBillData are
     * caught inside map, a failed fetch reaches the callback as null data, not through
     * errorHandler.
     */
    public static Subscription loadBillData(final long singerId, final int period,
                                            Action1<BillInfo.AlbumResponse> callback,
                                            Action1<Throwable> errorHandler) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BillInfo.AlbumResponse>() {
                    @Override
                    public BillInfo.AlbumResponse call(String s) {
                        BillInfo.AlbumResponse data = null;
                        try {
                            data = BillInfo.fetchBillData(singerId, period);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, errorHandler);
    }

    /**
     * Same shape as loadBillData, but narrowed by billKey. Fetch exceptions are caught, so the
     * callback receives null on failure.
     */
    public static Subscription loadBillDataByTag(final long singerId, final String billKey, final int period,
                                                 Action1<BillInfo.Result> callback,
                                                 Action1<Throwable> errorHandler) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BillInfo.Result>() {
                    @Override
                    public BillInfo.Result call(String s) {
                        BillInfo.Result tag = null;
                        try {
                            tag = BillInfo.fetchBillDataByTag(singerId, billKey, period);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return tag;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, errorHandler);
    }

    /**
     * Loads one page of a user's flow. On the first page it also puts the viewer's own pending
     * uploads at the front. A non-null userStatus is reused; otherwise the status is fetched and
     * stamped with billId. Anything thrown inside the try leaves result as it was at that moment.
     * For example, a failing status fetch still returns a status-1 result with no singerInfo.
     */
    public static Subscription loadDetailPage(final SingerBillInfo userStatus,
                                              final long billId, final int offset,
                                              Action1<FlowLoader.FlowResult> callback,
                                              Action1<Throwable> errorAction) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FlowLoader.FlowResult>() {
                    @Override
                    public FlowLoader.FlowResult call(String s) {
                        FlowLoader.FlowResult result = null;
                        try {
                            List<BaseFlowBean> zoneFlowItems = null;
                            // Zone items are gathered only when offset is 0, so later pages never
                            // repeat them.
                            if (offset == 0) {
                                zoneFlowItems = getZoneFlowItems(billId);
                            }
                            result = new FlowLoader().requestFlow(KGApplication.getContext(), billId, offset, 30);
                            // User info is attached only when the request reports status 1. Other
                            // results go back to the callback untouched.
                            if (result != null && result.status == 1) {
                                SingerBillInfo userInfo = userStatus;
                                if (userInfo == null) {
                                    userInfo = UserStatusLoader.requestUserStatus(billId);
                                    if (userInfo != null) {
                                        userInfo.setBillId(billId);
                                    }
                                }
                                // Inserts at index 0 so local uploads come before the server
                                // items. If the server list is null, the local items are dropped.
                                if (result.list != null && zoneFlowItems != null) {
                                    result.list.addAll(0, zoneFlowItems);
                                }
                                FlowLoader.fillUserInfo(result.list, userInfo);
                                result.singerInfo = userInfo;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, errorAction);
    }

    /**
     * Returns the current user's upload tasks in flow form, but only when the page belongs to the
     * logged-in user. It returns null when nobody is logged in or billId is someone else's. It
     * returns an empty list when there are no tasks.
     */
    public static List<BaseFlowBean> getZoneFlowItems(long billId) {
        if (!UserPrefs.hasValidUser() ||
                UserPrefs.getValidUserId() != billId) {
            return null;
        }
        List<UploadTaskModel> tasks = ZoneTaskManager.getInstance().getTasks();
        List<BaseFlowBean> flowItems = new ArrayList<>();
        if (CollectionUtils.isEmpty(tasks)) {
            return flowItems;
        }
        for (UploadTaskModel reportTask : tasks) {
            // Only tasks whose status equals 1 are turned into flow beans. Null entries and tasks
            // with any other status are skipped.
            if (reportTask != null && reportTask.getStatus() == 1) {
                flowItems.add(reportTask.toFlowBean());
            }
        }
        return flowItems;
    }

    /**
     * Loads the singer's album list through SingerAlbumProtocol for the given period. Exceptions
     * are caught, so a failure reaches action1 as null and never reaches action2.
     */
    public static Subscription loadAudioBookInfo(final long singerId, final int period,
                                                 Action1<BillInfo.BillsResult> action1,
                                                 Action1<Throwable> action2) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, BillInfo.BillsResult>() {
                    @Override
                    public BillInfo.BillsResult call(String s) {
                        BillInfo.BillsResult result = null;
                        try {
                            result = new SingerAlbumProtocol().loadSingerAlbums(singerId, period);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1, action2);
    }

    /**
     * Saves the stick (pin) state of a file in a list. true is sent as 2 and false as 1. The
     * request Observable is subscribed on io, and both outcomes are delivered on the main thread.
     */
    public static Subscription saveStickState(long listId, long fileId, boolean stick,
                                              Action1<StickSaveResult> saveAction,
                                              Action1<Throwable> errorAction) {
        return SingerDetailRequests.saveSongStick(listId, fileId, stick ? 2 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveAction, errorAction);
    }

    /**
     * Loads one page of a user's dynamics between startTime and endTime. Exceptions are caught, so
     * failures reach action1 as null.
     */
    public static Subscription loadDynamicPage(final int id, final int type,
                                               final String startTime, final String endTime,
                                               final long userId, final String billKey,
                                               final int period,
                                               Action1<ListResult> action1,
                                               Action1<Throwable> action2) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ListResult>() {
                    @Override
                    public ListResult call(String s) {
                        ListResult result = null;
                        try {
                            // Only the pair type 2 with id 0 goes to the audio request, which is
                            // asked for 30 items and does not use billKey. Every other pair, for
                            // example type 2 with id 5, goes to the generic dynamic page request.
                            if (type == 2 && id == 0) {
                                result = SingerDetailRequests.fetchSingerAudios(startTime, endTime,
                                        userId, period, 30);
                            } else {
                                result = BillInfo.fetchDynamicPage(KGApplication.getContext(),
                                        userId, billKey, period, startTime, endTime, type, id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1, action2);
    }

    /**
     * Loads the followed singers from the sync helper with category 0. The action gets null when
     * no user is logged in.
     */
    public static Subscription loadFollowedSingers(Action1<ArrayList<FollowedSingerInfo>> action,
                                                   Action1<Throwable> exceptionAction) {
        // Observable.just evaluates hasValidUser on the calling thread at the time of the call. A
        // login change after this call but before the io work runs is therefore not seen.
        return Observable.just(UserPrefs.hasValidUser())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, ArrayList<FollowedSingerInfo>>() {
                    @Override
                    public ArrayList<FollowedSingerInfo> call(Boolean valid) {
                        if (valid) {
                            return new MyMusicSyncHelper()
                                    .setCategory(0)
                                    .queryFollowedSingers();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, exceptionAction);
    }

    /**
     * Reads followed singers from the local database for the logged-in user. It falls back to the
     * same remote query as loadFollowedSingers when the local copy is null or empty, and gives
     * null when no user is logged in.
     */
    public static Subscription loadFollowedSingersCached(Action1<ArrayList<FollowedSingerInfo>> action,
                                                         Action1<Throwable> exceptionAction) {
        return Observable.just(UserPrefs.hasValidUser())
                .subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, ArrayList<FollowedSingerInfo>>() {
                    @Override
                    public ArrayList<FollowedSingerInfo> call(Boolean valid) {
                        if (valid) {
                            ArrayList<FollowedSingerInfo> result = FollowedSingerDb.loadFollowedSingers(UserPrefs.getValidUserId());
                            if (CollectionUtils.isEmpty(result)) {
                                result = new MyMusicSyncHelper()
                                        .setCategory(0)
                                        .queryFollowedSingers();
                            }
                            return result;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, exceptionAction);
    }

    /**
     * Runs loadFollowedSingers with callbacks that do nothing. The result and any error are
     * discarded, and only what queryFollowedSingers does by itself remains.
     */
    public static Subscription loadFollowedSingersSilently() {
        return loadFollowedSingers(new Action1<ArrayList<FollowedSingerInfo>>() {
            @Override
            public void call(ArrayList<FollowedSingerInfo> followedSingerInfos) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Loads the singer's dynamic totals. Errors are swallowed, so the action is simply not called
     * on failure.
     */
    public static Subscription loadDynamicTotal(long singerId, Action1<DynamicTotalResult> action) {
        return SingerDetailRequests.getDynamicTotal(singerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Reloads the current skin and theme data into the shared skin singletons. It then returns the
     * themes of the selected group whose owner is this singer. This work mutates SkinManager and
     * SkinRepository on the io thread. Nothing here is caught, so any exception, such as a null
     * SkinInfo, goes to action2.
     */
    public static Subscription loadSkinItems(final DelegateFragment fragment, final long singerId,
                                             final String from,
                                             Action1<ArrayList<ThemeItem>> action1,
                                             Action1<Throwable> action2) {
        return Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<ThemeItem>>() {
                    @Override
                    public ArrayList<ThemeItem> call(String s) {
                        // 获取皮肤信息
                        SkinInfo skinInfo = SkinThemeLoader.getInstance().loadSkin(true);
                        // 更新主题数据以及选择状态
                        SkinConfig skinConfig = new SkinConfig();
                        skinConfig.themeInfo = new ThemeHelper(fragment.getContext()).loadTheme(true, false);
                        skinConfig.skinId = skinInfo.skinId;
                        skinConfig.skinName = skinInfo.skinName;
                        // Sets the current skin id globally before the repository is rebuilt, so
                        // this call changes app-wide skin state and is more than a read.
                        SkinManager.getInstance().setCurrentSkinId(skinConfig.skinId);
                        // 刷新数据到SkinRepository
                        SparseArray<ThemeItem> map = new SparseArray<>();
                        HashMap<SkinGroup, ArrayList<ThemeItem>> groupThemes = new HashMap<>();
                        ArrayList<String> renewSystemIds = new ArrayList<>();
                        SparseArray<ThemeItem> replaceMap = new SparseArray<>();
                        SkinRepository sr = SkinRepository.getInstance();
                        // Fills the fresh map, group table and id lists from skinConfig. Only the
                        // group table is then stored in the repository; the other collections are
                        // left unused here.
                        SkinThemeLoader.fillSkinData(skinConfig, map, groupThemes, renewSystemIds, replaceMap, sr);
                        sr.setGroups(groupThemes);
                        sr.refresh();

                        ArrayList<ThemeItem> result = null;
                        ArrayList<SkinGroup> allGroups = sr.getGroups();
                        ArrayList<ThemeItem> allThemes = new ArrayList<>();
                        SkinGroup chosenGroup = null;
                        // Picks the first group marked selected. If no group is selected,
                        // allThemes stays empty and the method returns null.
                        for (SkinGroup group : allGroups) {
                            if (group.isSelected()) {
                                chosenGroup = group;
                                break;
                            }
                        }
                        if (chosenGroup != null) {
                            allThemes.addAll(sr.getThemesByGroup(chosenGroup));
                        }
                        if (allThemes.isEmpty()) {
                            return result;
                        }
                        for (ThemeItem theme : allThemes) {
                            theme.setGroupId(chosenGroup.getGroupId());
                            // An empty from returns null on the first theme, after only that
                            // theme's group id has been set. The owner filter below is never
                            // reached in that case.
                            if (TextUtils.isEmpty(from)) {
                                return result;
                            }
                            // Keeps a theme only when its owner id is positive and equals
                            // singerId. For example, with singerId 42 and owners 0, 42 and 7, only
                            // the second theme is kept. When nothing matches, the method returns
                            // null instead of an empty list.
                            if (theme.getOwnerId() > 0 && theme.getOwnerId() == singerId) {
                                if (result == null) {
                                    result = new ArrayList<>();
                                }
                                result.add(theme);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1, action2);
    }

    /**
     * Loads the singer's ad item from SingerDataSource. Errors are swallowed, so the action is
     * skipped on failure.
     */
    public static Subscription loadConcertSingerInfo(final long singerId, final String fo,
                                                     Action1<AdItem> action) {
        return SingerDataSource.loadAd(singerId, fo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Combines promotion, concert and playable data into one SingerBillHolder. zip waits until all
     * three sources have emitted, and an error in any one of them sends only that error to
     * exceptionAction. No subscribeOn is set here, so this method does not choose the thread the
     * three sources run on.
     */
    public static Subscription loadSingerDetail(final DelegateFragment fragment, final long singerId,
                                                final String fo,
                                                Action1<SingerBillHolder> action,
                                                Action1<Throwable> exceptionAction) {
        return Observable.zip(SingerDataSource.loadPromotion(singerId),
                SingerDataSource.loadConcert(fo),
                SingerDataSource.loadPlayable(fragment, singerId, fo),
                new Func3<PromotionInfo, ConcertInfo, PlayableInfo, SingerBillHolder>() {
                    @Override
                    public SingerBillHolder call(PromotionInfo info, ConcertInfo concertInfo, PlayableInfo playableInfo) {
                        return new SingerBillHolder(info, concertInfo, playableInfo);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, exceptionAction);

    }

    /**
     * Fetches concert info for fo. When the web flag is enabled it uses ConcertInfoUtils,
     * otherwise ConcertInfoApi. The flag is read on io each time the chain runs, and nothing is
     * caught, so errors go to errorAction.
     */
    public static Subscription loadConcertInfo(String fo, Action1<ConcertInfo> action, Action1<Throwable> errorAction) {
        return Observable.just(fo)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ConcertInfo>() {
                    @Override
                    public ConcertInfo call(String s) {
                        if (NavigationUtils.isFlexoWebEnabled()) {
                            return ConcertInfoUtils.getConcertInfo(s);
                        } else {
                            return new ConcertInfoApi().fetchConcertInfo(s);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, errorAction);
    }

    /**
     * The banner data of the singer's page, loaded on io: the singer's coming concerts, asked for
     * by the singer's name as loadConcertInfo asks; the banner's other parts stay empty. Errors go
     * to errorAction.
     */
    public static Subscription loadBannerData(DelegateFragment fragment, long singerId, String singerName,
                                              Action1<SingerBannerData> action, Action1<Throwable> errorAction) {
        // A null name is replaced by an empty string, so the concert lookup always receives a
        // String.
        return Observable.just(singerName == null ? "" : singerName)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, SingerBannerData>() {
                    @Override
                    public SingerBannerData call(String name) {
                        SingerBannerData data = new SingerBannerData();
                        ConcertInfo info = NavigationUtils.isFlexoWebEnabled()
                                ? ConcertInfoUtils.getConcertInfo(name) : new ConcertInfoApi().fetchConcertInfo(name);
                        // With no concert info, data.concerts stays null, so the consumer must
                        // check it before reading status or list.
                        if (info != null) {
                            data.concerts = new SingerBannerData.Concerts();
                            data.concerts.status = info.status;
                            data.concerts.list = info.concerts;
                        }
                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, errorAction);
    }

    /**
     * The singer's live room, loaded on io; the answer reaches action on the main thread. Errors
     * are ignored, and action is not called on failure.
     */
    public static Subscription loadLiveInfo(long singerId, String singerName, Action1<FxLiveInfo> action) {
        return SingerDetailRequests.getLiveInfo(singerId, singerName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Fetches guest user info for singerId. Nothing is caught, so exceptions reach
     * exceptionAction, while a null answer is passed to action as null.
     */
    public static Subscription loadGuestUserInfo(final long singerId, Action1<GuestUserInfoEntity> action,
                                                 Action1<Throwable> exceptionAction) {
        return Observable.just(singerId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, GuestUserInfoEntity>() {
                    @Override
                    public GuestUserInfoEntity call(Long aLong) {
                        return GuestUserInfoProtocol.fetchGuestUserInfo(aLong);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, exceptionAction);
    }
}
