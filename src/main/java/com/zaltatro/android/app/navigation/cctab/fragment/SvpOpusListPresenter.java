/*
 * Loads the paged list of works for one user profile and deletes batches of selected works. It
 * also starts playback of a chosen work after network, login, mode and fee checks. The constructor
 * registers this presenter on the given view and reads the target user id from the bundle.
 * requestData and its callbacks share the paging state (page, pageSize, hasMore), and results go
 * back through view.onListLoaded or view.onDeleteResult. The single Rx subscription, for the fee
 * check before playback, is replaced on each new selection and cancelled in release.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.navigation.cctab.api.FavoriteListRequest;
import com.zaltatro.android.app.navigation.cctab.api.UnfavoriteRequest;
import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SvpOpusListPresenter implements SvUserCCFavContract.ContractPresenter {

    /**
     * Raw type; this presenter calls onListLoaded, onDeleteResult, showLoading and getHostContext
     * on it.
     */
    private SvUserCCFavContract.ContractView view;
    /**
     * Holds only the latest fee-check chain started by onItemSelected.
     */
    private Subscription subscription;
    /**
     * 1-based page number. Page N covers items from (N-1)*pageSize up to N*pageSize.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Id of the user whose list is shown. It is 0 when the argument is absent or cannot be parsed.
     */
    private long userId;
    /**
     * Becomes true after the first successful delete and is reported by release.
     */
    private boolean mvUnlocked = false;

    public SvpOpusListPresenter(SvUserCCFavContract.ContractView<SvUserCCFavContract.ContractPresenter> view, Bundle bundle) {
        this.view = view;
        view.setPresenter(this);
        readArguments(bundle);
    }

    // The user id may be stored as a long or as a string
    public void readArguments(Bundle data) {
        // getLong returns the value when it is stored as a long. The second read then parses the
        // value's string form, so a long 12345 and a string "12345" both give 12345, and an
        // unparsable string gives 0.
        if (data != null) {
            userId = data.getLong("kugouId");
            Object param = data.get("kugouId");
            if (param != null) {
                userId = StringUtils.parseLong(param.toString(), 0L);
            }
        }
    }

    @Override
    public boolean hasMorePages() {
        return hasMore;
    }

    @Override
    public void requestData(final boolean isFresh) {
        // A fresh load resets paging, so a refresh still works after the end was reached or a
        // request failed.
        if (isFresh) {
            hasMore = true;
        }
        // With no more pages, the view is told at once and no request is made.
        if (!hasMore) {
            view.onListLoaded(isFresh, false, false, 0, null, false);
            return;
        }
        if (isFresh) {
            page = 1;
        } else {
            page++;
        }
        FavoriteListRequest request = new FavoriteListRequest(view.getHostContext());
        // Offsets come from the page number: page 1 passes 0 and 20, and page 3 passes 40 and 60.
        request.requestFavorites(userId, (page - 1) * pageSize, page * pageSize, new DataCallback(SvpLvOpus.class) {

            @Override
            public void success(Object o, long cachedTime) {
                handleOpus((SvpLvOpus) o, cachedTime);
            }

            @Override
            public void fail(int internalCode, String msg, ErrorType errorType) {
                // A failure stops further paging until the next fresh load. canRetry is true only
                // for the four listed codes, and page == 1 tells the view whether it was the first
                // page that failed.
                hasMore = false;
                boolean canRetry = internalCode == 1111016 || internalCode == 1100008 ||
                        internalCode == 404 || internalCode == 502;
                if (view != null) {
                    view.onListLoaded(page == 1, false, canRetry, 0, null, false);
                }
            }

            public void handleOpus(SvpLvOpus opus, long cachedTime) {
                long total = 0;
                if (opus != null) {
                    // A null response keeps hasMore unchanged and reports a total of 0 with a null
                    // list. The last argument marks this as a successful load.
                    hasMore = opus.hasNext;
                    total = opus.count;
                }
                if (view != null) {
                    view.onListLoaded(page == 1, hasMore, false, (int) total,
                            opus == null ? null : opus.list, true);
                }
            }
        });
    }

    public void release() {
        // Sends the delete flag and a back event to the stats, then cancels any pending fee check
        // so its callback cannot touch the view afterwards.
        CcTabStats.reportMgrResult(mvUnlocked);
        CcTabStats.reportCustomEvent("返回", null, 0);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void setSelectedIds(final Set<String> ids) {
        String result = joinIds(ids);
        if (ids == null || ids.size() <= 0 || result == null) {
            return;
        }
        Context context = view.getHostContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showError(context, "网络未连接，请检查网络连接情况！");
            return;
        }

        // Both callbacks hide the loading indicator again, but only while view is non-null.
        view.showLoading(true);
        new UnfavoriteRequest(context).unfavorite(UserPrefs.getValidUserId(), result, new DataCallback(String.class) {

            @Override
            public void success(Object o, long cachedTime) {
                handleResult((String) o, cachedTime);
            }

            @Override
            public void fail(int internalCode, String msg, ErrorType errorType) {
                if (view != null) {
                    view.showLoading(false);
                    view.onDeleteResult(false, msg, ids);
                }
            }

            public void handleResult(String result, long cachedTime) {
                if (view != null) {
                    view.showLoading(false);
                    boolean status = false;
                    try {
                        // parseBoolean does not throw. It yields true only for "true" in any
                        // letter case, so any other response counts as a failed delete.
                        status = Boolean.parseBoolean(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The same id set is passed back so the view can act on exactly those works.
                    view.onDeleteResult(status, "", ids);

                    if (!mvUnlocked && status) {
                        mvUnlocked = true;
                    }
                }
            }
        });
    }

    /**
     * Joins ids with commas in the set's iteration order; three ids give "a,b,c" with no trailing
     * comma. Returns null for a null or empty set.
     */
    public String joinIds(Set<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int total = ids.size();
        int count = 0;
        for (String id : ids) {
            sb.append(id);
            count++;
            if (count < total) {
                sb.append(",");
            }
        }
        String result = sb.toString();
        if (DebugLog.isEnabled()) {
            DebugLog.log("jdoe", "result: " + result);
        }
        return result;
    }

    @Override
    public boolean isReadyToLoad() {
        // Loading goes ahead only when the shown user id equals the globally stored user id.
        return GlobalUser.getKugouUserId() == userId;
    }

    @Override
    public void onItemSelected(final SvpLvOpus.SvpLvItem item) {
        if (view == null) {
            return;
        }
        final Context context = view.getHostContext();
        if (!DisplayUtil.isNetworkConnected(context)) {
            ToastUtils.show(context, "未找到可用的网络连接");
            return;
        }
        if (!UserPrefs.isLoggedIn()) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                FanxingUtils.startLogin(context);
            }
            return;
        }
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            ToastUtils.show(view.getHostContext(), "该模式暂不支持播放竖屏MV");
            return;
        }
        if (!SvModeUtils.isSupportSvMode()) {
            ToastUtils.show(view.getHostContext(), "当前系统暂不支持播放，请升级到高版本系统");
            return;
        }
        if (item != null && view != null) {
            // Any earlier fee check is cancelled first, so only the latest tap can open the
            // player.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            view.showLoading(true);

            subscription = rx.Observable.just(1)
                    .map(new Func1<Integer, FeeChecker.FeeCheckResult>() {
                        @Override
                        public FeeChecker.FeeCheckResult call(Integer event) {
                            // The fee check runs on the io scheduler, and its result is handled on
                            // the main thread.
                            return FeeChecker.check(item.singer, item.songName, item.hash, item.mixid);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FeeChecker.FeeCheckResult>() {
                        @Override
                        public void call(FeeChecker.FeeCheckResult result) {
                            // Playback starts only when the check succeeded and reports VIP;
                            // otherwise a toast names the failed case. The loading indicator is
                            // hidden on every path, including the error action.
                            if (result.isSuccess()) {
                                if (result.isVip()) {
                                    startPlayActivity(buildPlayBundle(item.getLvId(), result.getSong()));
                                } else {
                                    ToastUtils.show(view.getHostContext(), "因版权所限，非示例音乐VIP用户无法观看");
                                }
                            } else {
                                ToastUtils.show(view.getHostContext(), "播放竖屏MV失败");
                            }
                            view.showLoading(false);
                        }
                    }, new SimpleErrorAction() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            ToastUtils.show(view.getHostContext(), "播放竖屏MV失败");
                            view.showLoading(false);
                        }
                    });
        }
    }

    private Bundle buildPlayBundle(String lvId, KGSong song) {
        Bundle bundle = new Bundle();
        bundle.putString("vstr_id", lvId);
        bundle.putParcelable("song", song);
        // Building the bundle also records play source 9 in PlayerSettings, so that value is set
        // each time a play starts from here.
        PlayerSettings.setCcPlaySource(9);
        return bundle;
    }

    // The play page activity is looked up by name
    private void startPlayActivity(Bundle bundle) {
        final Context context = view.getHostContext();
        try {
            // The activity class is found by name at run time. If it cannot be loaded, the catch
            // logs the error and shows the play-failed toast. CLEAR_TOP clears any activities
            // above an existing instance and brings that instance to the front.
            Class<?> clazz = Class.forName("com.zaltatro.android.app.MediaActivity");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.zaltatro.android.show_playpage");
            intent.setClass(context, clazz);
            if (bundle != null) intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "播放竖屏MV失败");
        }
    }
}
