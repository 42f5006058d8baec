/*
 * Drives the lock screen's live-room pop entry: it decides when to query for a pop result, and
 * whether the pop layout is shown. showBubble checks a config switch, the shared static enable
 * flag, the network and the hidden flag, then records the song as currentSong and starts polling
 * after a 500 ms debounce. Polling runs on the io scheduler and delivers results on the main
 * thread, where valid results reach view.showAnchorBubble. Lifecycle calls flip started and hidden
 * and cancel the subscriptions. onQueryResult and setEntryVisibility use the pop layout's Boolean
 * tag, the blur level and AdManager to decide visibility, and trace each exposure.
 */
package com.zaltatro.android.app.lockscreen;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.domain.ad.AdManager;
import com.zaltatro.android.app.player.domain.func.data.PlayerStateCallback;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopDataKeeper;
import com.zaltatro.android.app.player.toppop.TopPopPanelController;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.netmusic.PlayerTraceReporter;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.fanxing.ums.UmsAgent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LockScreenPresenter implements LockScreenContract.Presenter {
    private TopPopReporter toppopHelper;
    private LockScreenContract.View2 view;
    /**
     * Set by hide() (from onStop and onResume) and cleared only by onStart; while true, showBubble
     * schedules no query.
     */
    private boolean hidden = false;
    private Context context;
    private Subscription delaySubscription;
    private Subscription intervalSubscription;
    private FanxingQueryV3Result lastResult;
    private boolean traced = false;
    private boolean started = false;
    /**
     * Volatile because showBubble writes it on the main thread while the polling map reads it on
     * an io thread to discard results for a song that is no longer current.
     */
    private volatile FanxingQueryEntity currentSong;
    /**
     * Static, so it is shared by every presenter instance; onPause and suspend() clear it,
     * enable() sets it, and both showBubble and setEntryVisibility refuse to show anything while
     * it is false.
     */
    public static boolean sEnabled = true;
    public boolean isStarted() {
        return started;
    }

    public LockScreenPresenter() {
        toppopHelper = new TopPopReporter();
    }

    @Override
    public void attachView(LockScreenContract.View2 view) {
        this.view = view;
    }


    @Override
    public void showBubble(final FanxingQueryEntity entity,boolean resetBubble) {
        // Checks run in order, and only the offline and hidden cases call view.showPopLayout; the
        // switch, flag and empty-hash cases return without touching the view or any running
        // subscription.
        if (!isPopEnabled()) {
            return;
        }

        if(!isEnabled()){
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(context)) {
            view.showPopLayout();
            return;
        }

        if (isHidden()) {
            view.showPopLayout();
            return;
        }

        if(TextUtils.isEmpty(entity.hash)){
            return;
        }

        if(resetBubble){
            if(toppopHelper != null){
                toppopHelper.finishShowDefault();
            }
        }

        // currentSong is replaced before rescheduling, so any poll still running for an earlier
        // entity fails its isSameQuery check and emits null.
        currentSong = FanxingQueryEntity.copyOf(entity);
        if (DebugLog.DEBUG) {
            DebugLog.info("LockScreenPresent", "checkAnchorSonging:" + entity.toString());
        }

        // Debounce: each call cancels the pending timer, so only the last of several rapid calls
        // starts polling. With calls at 0 ms and 300 ms, only the second fires, at 800 ms.
        if (delaySubscription != null) {
            delaySubscription.unsubscribe();
        }
        // The timer fires on RxJava's default computation scheduler, and the query itself is moved
        // to io by subscribeOn inside startIntervalQuery; this path always passes useCache false.
        delaySubscription = Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        startIntervalQuery(entity,false);
                    }
                });

    }

    /**
     * Cancels any earlier poll so at most one interval is active; the first tick fires at once,
     * then again every getRetryDelay() seconds until the subscription is cancelled or errors.
     */
    private void startIntervalQuery(final FanxingQueryEntity entity,final boolean useCache){
        if (intervalSubscription != null) {
            intervalSubscription.unsubscribe();
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("LockScreenPresent", "startIntervalZhiboQuery:");
        }
        intervalSubscription = Observable.interval(0, TopPopPanelController.getRetryDelay(), TimeUnit.SECONDS)
                .map(new Func1<Long, FanxingQueryV3Result>() {
                    @Override
                    public FanxingQueryV3Result call(Long aLong) {
                        FanxingQueryV3Result result = null;
                        // With useCache, the alternate cache is tried first and the network is
                        // queried only on a miss; only valid network results are written back to
                        // that cache.
                        if(useCache){
                            result = TopPopDataKeeper.getInstance().getAlternateCachedResult(entity);
                        }
                        if (result == null) {
                            result = TopPopQueryHelper.getInstance().queryPopDialog(entity);
                            if(result != null && result.isValid()){
                                TopPopDataKeeper.getInstance().cacheAlternate(entity,result);
                            }
                        }

                        // Checked after the possibly slow query, so a song change during the
                        // request still drops the result; returning null sends the subscriber down
                        // the showPopLayout path.
                        if (!entity.isSameQuery(currentSong)) {
                            return null;
                        }

                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FanxingQueryV3Result>() {
                    @Override
                    public void call(FanxingQueryV3Result result) {
                        if (result != null && result.isValid()) {
                            showBubble(result);
                            if(DebugLog.DEBUG){
                                DebugLog.info("LockScreenPresent","showAnchorBubble:"+result.getList().get(0).userId);
                            }
                        } else {
                            if(view!=null){
                                view.showPopLayout();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // An error ends the interval subscription, so polling stops until showBubble
                    // or startIntervalQuery is called again.
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.error(throwable);
                    }
                });
    }


    @Override
    public void init(Context context) {
        this.context = context;
    }

    private void showBubble(FanxingQueryV3Result result) {
        if (view != null) {
            view.showAnchorBubble(result);
        }
    }

    @Override
    public void hideBubble() {
        if(toppopHelper != null){
            toppopHelper.finishShowDefault();
        }
    }

    /**
     * Cancels both the debounce timer and the poll, marks the presenter hidden, and then pauses
     * the pop layout and sets its live-entry pop to GONE.
     */
    @Override
    public void onStop() {
        started = false;
        if(delaySubscription != null){
            delaySubscription.unsubscribe();
        }
        if(intervalSubscription != null){
            intervalSubscription.unsubscribe();
        }
        hide();
        if(view!=null && view.getPopLayout() != null){
            view.getPopLayout().onPause();
            view.getPopLayout().setFanxingLiveEntryPopVisibility(View.GONE);
        }
    }

    /**
     * Also sets hidden, so showBubble stays blocked until the next onStart; the layout's room
     * result is reset and the default show is finished.
     */
    @Override
    public void onResume() {
        hide();
        if(view!=null && view.getPopLayout() != null){
            view.getPopLayout().resetRoomResult();
        }

        if(toppopHelper != null){
            toppopHelper.finishShowDefault();
        }
    }

    private void hide(){
        hidden = true;
        view.showPopLayout();
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void onStart() {
        started = true;
        traced = false;
        unhide();
    }

    private void unhide(){
        hidden = false;
    }

    /**
     * Clearing the static flag blocks showBubble and setEntryVisibility for every instance until
     * enable() is called. A PlayerStateCallback is posted on the default EventBus, and the poll is
     * cancelled.
     */
    @Override
    public void onPause() {
        sEnabled = false;
        EventBus.getDefault().post(new PlayerStateCallback());
        if(intervalSubscription != null){
            intervalSubscription.unsubscribe();
        }
        if(toppopHelper != null){
            toppopHelper.finishShow(true);
        }
    }

    @Override
    public void refresh() {
        // Reports the result stored by the latest onQueryResult, which may be null or invalid.
        TopPopReporter.reportClick(lastResult);
    }

    public static boolean isEnabled(){
        return sEnabled;
    }

    public static void suspend(){
        sEnabled = false;
    }

    public static void enable(){
        sEnabled = true;
    }

    /**
     * A valid result is shown unless the pop layout's tag is Boolean.FALSE. With no Boolean tag
     * (the first entry), setPopEnabled(true) is called and the state stays true. A null or invalid
     * result always hides the entry.
     */
    @Override
    public void onQueryResult(FanxingQueryV3Result result) {
        if (DebugLog.DEBUG) {
            DebugLog.debug("TopTenThousandHotSongsHelper", "updateTopLiveRoomEntry");
        }

        lastResult = result;

        if(result != null && result.isValid()){
            boolean state = true;
            Object tag = null;
            if(view.getPopLayout() != null){
                tag = view.getPopLayout().getTag();
            }
            if (tag != null && tag instanceof Boolean) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("dev log 有tag");
                }
                state = (Boolean) tag;
            } else {
                //首次进入
                if (DebugLog.DEBUG) {
                    DebugLog.log("dev log 无tag 首次进入 延时发送消息");
                }
                view.setPopEnabled(true);
            }

            if (state) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("dev log 显示房间入口");
                    DebugLog.debug("TopTenThousandHotSongsHelper", "mFanxingLiveEntryPop VISIBLE");
                }
                setEntryVisibility(View.VISIBLE, lastResult);

                if(toppopHelper != null){
                    toppopHelper.reportShow(result);
                }
            } else {
                if (DebugLog.DEBUG) {
                    DebugLog.log("dev log 隐藏房间入口");
                    DebugLog.debug("TopTenThousandHotSongsHelper", "mFanxingLiveEntryPop2 GONE");
                }
                setEntryVisibility(View.GONE, lastResult);

                if(toppopHelper != null){
                    toppopHelper.finishShowDefault();
                }
            }
        }else{
            if (DebugLog.DEBUG) {
                DebugLog.debug("TopTenThousandHotSongsHelper", "mFanxingLiveEntryPop GONE");
            }
            setEntryVisibility(View.GONE, lastResult);
            toppopHelper.finishShowDefault();
        }
    }


    /**
     * reportShow runs before the blur and ad checks, so a VISIBLE request is traced whenever the
     * presenter is started, even if the layout then stays hidden.
     */
    public void setEntryVisibility(final int visibility,final FanxingQueryV3Result result) {
        if (!isEnabled()){
            view.showPopLayout();
            return;
        }
        reportShow(visibility,result);
        boolean cantShowByFactor = false;
        // Blur level 3 forces the hide branch even for a valid VISIBLE request.
        if (PlayerSettings.blurLevel == 3) {
            cantShowByFactor = true;
        }
        if (visibility == View.VISIBLE && result != null && result.isValid() && !cantShowByFactor) {
            view.updatePopLayoutContent(result);
            // Content is refreshed on every valid VISIBLE call, but AdManager is consulted only
            // when the layout goes from not visible to visible; a refusal leaves it hidden.
            if (!PlayerUtils.isViewVisible(view.getPopLayout())) {
                if(!AdManager.getInstance().canShow(result)){
                    return;
                }
                view.getPopLayout().setVisibility(View.VISIBLE);
            }
        } else {
            if (PlayerUtils.isViewVisible(view.getPopLayout())) {
                view.getPopLayout().setVisibility(View.GONE);
            }
        }
    }

    private boolean isPopEnabled() {
        // The pop is enabled only when the config value is exactly 1; any other value disables it.
        return ConfigManager.getInstance().getConfigName(AppConstants.LOCK_SCREEN_POP_SWITCH) == 1;
    }

    /**
     * Traces only VISIBLE requests while started; svar1 is the player count and svar2 is
     * "displayName#playDuration#SDK_INT". Only the first list entry, if any, is sent as the
     * exposure.
     */
    private void reportShow(int visibility,FanxingQueryV3Result result){
        if (visibility == View.VISIBLE && isStarted() ) {
            traced = true;

            int hot = PlayerCountHelper.getInstance().getCount(true);
            String songName = PlaybackServiceUtil.getDisplayName();
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.LOCK_SCREEN_ENTRY_SHOW)
                    .setSvar1(hot + "")
                    .setSvar2(songName + "#" + PlaybackServiceUtil.getCurrentMusicPlayDuration() + "#" + Build.VERSION.SDK_INT));
            UmsAgent.onEvent("fx_lockscreenshow");

            if(result != null && result.getList() != null && result.getList().size() > 0){
                PlayerTraceReporter.traceLockScreenExpose(result.getList().get(0),songName);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Only records a destroy trace event; subscriptions are cancelled by onStop, not here.
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.LOCK_SCREEN_DESTROY));
    }
}
