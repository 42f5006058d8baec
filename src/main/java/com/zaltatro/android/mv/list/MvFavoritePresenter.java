/*
 * Drives the favorite heart for MVs between a view and the favorite storage. collectMv queries the
 * favorite state off the main thread, then reports it to the view and on the EventBus. playMv
 * either adds an already-favorited MV to a playlist or, after network and limit checks, favorites
 * it. An action by a logged-out user opens the login page and sets pendingLogin. The next
 * onMvClick then resumes through continueAfterLogin. release() drops the view, so only the async
 * callbacks stay valid afterward.
 */
package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.mv.event.MvCollectStateEvent;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MV收藏交互Presenter
 */
public class MvFavoritePresenter implements MvFavoriteManager.MvActionListener {

    /**
     * Null after release(); the async callbacks check it and do nothing, every other method reads
     * it without a check, so none may run after release().
     */
    private MvFavoriteManager.MvView view;
    /**
     * Set only by checkLogin and cleared only by continueAfterLogin, so one login round trip
     * resumes at most one favorite action.
     */
    private boolean pendingLogin;
    private MvFavoriteHelper.VipDialogCallback loginCallback;

    public MvFavoritePresenter(MvFavoriteManager.MvView view) {
        this.view = view;
        // Handed to checkCollectLimit; when confirmed, it ends the view's busy state through
        // onComplete.
        this.loginCallback = new MvFavoriteHelper.VipDialogCallback() {
            @Override
            public void onConfirm() {
                view.onComplete();
            }
        };
    }

    /**
     * 检查登录状态，未登录时跳转登录页面并设置pending标志
     *
     * @return true=已登录可继续操作，false=已跳转登录页面
     */
    private boolean checkLogin() {
        boolean isVip = UserPrefs.hasValidUser();
        if (!isVip) {
            openLoginPage();
            // Set after opening login, so the next onMvClick goes to continueAfterLogin instead of
            // a plain state query.
            pendingLogin = true;
            view.onComplete();
        }
        return isVip;
    }

    /**
     * 打开登录页面
     */
    private void openLoginPage() {
        KGSystemUtil.startLoginFragment(view.getHostActivity(), false, "收藏");
        view.getHostActivity().overridePendingTransition(R.anim.d, R.anim.f);
    }

    @Override
    public void collectMv(final MV mv) {
        // A logged-out user or a null MV shows the not-favorited state without any query.
        if (!UserPrefs.hasValidUser() || mv == null) {
            view.onProgress(0);
            return;
        }
        // 异步查询收藏状态
        Observable<Integer> observable = Observable.just((Object) null).subscribeOn(Schedulers.io()).map(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                return FlowZoneUtils.checkFavorite(UserPrefs.getValidUserId(), mv.getStatus());
            }
        }).observeOn(AndroidSchedulers.mainThread());
        
        Action1<Integer> onNext = new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The view may have been released while the query ran.
                if (view == null) {
                    return;
                }
                // 设置收藏状态：已收藏=1
                view.onProgress(integer == 1 ? 1 : 0);
                // 发送收藏状态事件
                EventBus.getDefault().post(new MvCollectStateEvent(mv.getStatus(), mv.getSingerName(), integer == 1));
            }
        };
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.e(throwable);
            }
        };
        // The subscription is not kept, so release() cannot stop this callback; the null check
        // above covers that case.
        observable.subscribe(onNext, onError);
    }

    @Override
    public void playMv(MV mv, String source) {
        // checkLogin runs before the null check, so a logged-out call opens login even when mv is
        // null.
        if (!checkLogin() || mv == null) {
            return;
        }

        // 查询收藏状态
        int status = FlowZoneUtils.checkFavorite(UserPrefs.getValidUserId(), mv.getStatus());
        if (status == 1) {
            // 已收藏
            if (MvPreferences.getInstance().getBoolean(MvPreferences.KEY_PLAYLIST_GUIDE, true)) {
                MvPreferences.getInstance().putBoolean(MvPreferences.KEY_PLAYLIST_GUIDE, false);
            }
            // The add result code goes to the view unchanged through onRemoveFavorite.
            int r = MvFavoriteHelper.addMvToPlaylist(view.getInitiator(), UserPrefs.getValidUserId(), mv, source);
            view.onRemoveFavorite(r, mv);
        } else {
            // 未收藏：检查网络、收藏限制后收藏
            if (!NetworkChecker.isConnected()) {
                NetworkChecker.showError(1011);
                return;
            }
            if (!MvFavoriteHelper.checkCollectLimit(view.getHostActivity(), loginCallback)) {
                return;
            }
            int i = MvFavoriteHelper.addMvToFavorites(view.getInitiator(), UserPrefs.getValidUserId(), mv, source);
            // Read before it is cleared, so the view gets true only on the first successful
            // favorite; after that it gets false.
            boolean showGuide = MvPreferences.getInstance().getBoolean(MvPreferences.KEY_FAVORITE_GUIDE, true);
            if (i == 1 && showGuide) {
                MvPreferences.getInstance().putBoolean(MvPreferences.KEY_FAVORITE_GUIDE, false);
            }
            // The record is saved whatever addMvToFavorites returned.
            VideoFullPlayMatcher.saveRecord(1, mv.getStatus(), mv.getSingerName(), mv.getSourceName());
            view.onAddFavorite(showGuide, i, mv);
        }
    }

    @Override
    public void release() {
        // The view is nulled first, so callbacks still in flight return early.
        view = null;
        MvManager.getInstance().cancelAll();
    }

    /**
     * 登录成功后的延续收藏操作
     *
     * @param mv 目标MV
     * @param source 来源
     */
    public void continueAfterLogin(final MV mv, String source) {
        if (mv == null || !pendingLogin || !UserPrefs.hasValidUser()) {
            return;
        }
        // Cleared before any work, so a second call in the same round trip returns at once.
        pendingLogin = false;

        int status = FlowZoneUtils.checkFavorite(UserPrefs.getValidUserId(), mv.getStatus());
        if (status == 1) {
            // 已收藏：点亮心形
            view.onProgress(1);
        } else if (MvFavoriteHelper.checkCollectLimit(view.getHostActivity(), loginCallback)) {
            int i = MvFavoriteHelper.addMvToFavorites(view.getInitiator(), UserPrefs.getValidUserId(), mv, source);
            if (i == 1) {
                // When the guide flag is already false, the view is told after a one-second delay
                // on the main thread; when it is true, the view is told at once with the guide and
                // the flag is cleared.
                boolean hasShownGuide = MvPreferences.getInstance().getBoolean(MvPreferences.KEY_FAVORITE_GUIDE, true);
                if (!hasShownGuide) {
                    Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                        public void onDelayedResume(Long aLong) {
                            // The timer fires a second later, by which time release() may have
                            // run.
                            if (view == null) {
                                return;
                            }
                            view.onAddFavorite(false, 1, mv);
                        }

                        @Override
                        public void call(Long aLong) {
                            onDelayedResume(aLong);
                        }
                    });
                } else {
                    view.onAddFavorite(true, 1, mv);
                    MvPreferences.getInstance().putBoolean(MvPreferences.KEY_FAVORITE_GUIDE, false);
                }
            }
        }
    }

    /**
     * 刷新MV收藏状态；登录返回后继续收藏
     */
    @Override
    public void onMvClick(MV mv, String source) {
        // Dereferences view without a check, so this must not be called after release().
        if (mv == null || !UserPrefs.hasValidUser()) {
            view.onProgress(0);
            return;
        }
        if (pendingLogin) {
            // 登录返回后继续收藏
            continueAfterLogin(mv, source);
        } else {
            // 查询并显示收藏状态
            collectMv(mv);
        }
    }
}
