/*
 * Drives a live-room entry shown beside the local music list. It queries FanxingQueryManager for
 * the playing track's hash. On the main thread it then stores the outcome in static fields, posts
 * a PlayerMessageEvent, refreshes every adapter the host holds and reports the display. The
 * result, a timestamp and the matched track hash are static, so all instances share them and other
 * code reads them through the static getters. startQuery or resumeQuery begins querying, pause or
 * stop detaches the observer, and release clears the tracked Rx subscriptions; the query paths and
 * the observer callback do nothing when featureEnabled is false.
 */
package com.zaltatro.android.mymusic.localmusic.fanxing;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.player.PlayerCountHelper;
import com.zaltatro.android.app.player.domain.fanxing.FanxingQueryManager;
import com.zaltatro.android.app.player.event.PlayerMessageEvent;
import com.zaltatro.android.app.player.domain.fanxing.QueryResultObserver;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.entity.PlaySource;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mv.download.MvManager;
import com.zaltatro.android.mymusic.localmusic.adapter.LocalMusicListAdapter;
import com.zaltatro.android.mymusic.localmusic.fanxing.view.FanxingEntryView;
import com.zaltatro.android.mymusic.playing.PlayingItemUtil;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Observable;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FanxingLiveEntry {
    /**
     * Holds the bound local music id after a successful result, and -1 after a failure or after
     * stopAndRefresh.
     */
    private static long lastTime;
    /**
     * Last result from the manager, written both by observer callbacks and by startQuery.
     */
    private static FanxingQueryV3Result queryResult;
    /**
     * Hash of the track that last got a successful result, or "" after a failure; stopAndRefresh
     * leaves it unchanged.
     */
    private static String trackHash;
    private final String tag = getClass().getSimpleName();
    private FanxingEntryView host;
    private String fxId;
    private FanxingQueryManager queryManager;
    private QueryResultObserver queryObserver;
    private LocalMusic localMusic;
    /**
     * Hash the last query was started for; "" means none. startQuery checks and sets it under the
     * instance lock, so repeated calls for one track do nothing until stopAndRefresh clears it.
     */
    private volatile String currentHash = "";
    private TopPopReporter liveDisplay;
    /**
     * Fixed in the constructor from PlayingItemUtil.isPageEnabled(fxId); when false, no query runs
     * and observer callbacks are ignored.
     */
    private boolean featureEnabled;
    private SubscriptionManager2 helper;

    public FanxingLiveEntry(FanxingEntryView host, String fxId) {
        this.host = host;
        this.fxId = fxId;
        this.featureEnabled = PlayingItemUtil.isPageEnabled(fxId);
        // The observer is registered at once, so results can arrive before startQuery. It casts
        // data to FanxingQueryV3Result, so the manager must notify with that type.
        this.queryObserver = new QueryResultObserver() {
            @Override
            public void update(Observable obj, Object data) {
                if (!featureEnabled) {
                    if (DebugLog.enabled) {
                        DebugLog.verbose(tag, "开关关闭，不刷新ui");
                    }
                    return;
                }
                queryResult = (FanxingQueryV3Result) data;
                onQueryResult(queryResult.isSuccess());
                ApmReporter2.getInstance().recordMin(ApmDataEnum.APM_FX_SONG_SHEET_LIVE_ENTRY, -2L);
            }
        };
        this.queryManager = new FanxingQueryManager();
        this.queryManager.addObserver(queryObserver);
        this.helper = SubscriptionManager2.getInstance();
        this.liveDisplay = new TopPopReporter();
    }


    /**
     * Builds the entity used to test whether the holder's cached result still fits the playing
     * track: name, singer id, album id, hash and fxId.
     */
    private FanxingQueryEntity buildQueryEntity(String hash) {
        String fileName = StringUtils.nullIfEmpty(PlaybackServiceUtil.getTrackName());
        // drop the trailing "[mqms6]" suffix from the track name
        if (fileName != null && fileName.endsWith("[mqms6]")) {
            // For example "Song Name [mqms6]" becomes "Song Name"; lastIndexOf finds the suffix's
            // opening bracket, which exists because the name ends with it.
            int pos = fileName.lastIndexOf("[");
            fileName = fileName.substring(0, pos).trim();
        }
        // nullIfEmpty turns "" into null, so a missing or empty name is passed on as "".
        if (fileName == null) {
            fileName = "";
        }
        return new FanxingQueryEntity(fileName, PlaybackServiceUtil.getSingerId(), PlaybackServiceUtil
                .getAlbumId(), hash, fxId);
    }

    /**
     * Switches to the main thread because it redraws adapters and reads the host view; the
     * subscription is tracked so release can clear it.
     */
    private void onQueryResult(boolean success) {
        addSubscription(
                rx.Observable.just(success)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                if (success) {
                                    // On success the timestamp becomes the bound local music id
                                    // (-1 if setLocalMusic was never called) and trackHash the
                                    // current hash; on failure they become -1 and "".
                                    setTimestamp(localMusic == null ? -1L : localMusic.getId());
                                } else {
                                    setTimestamp(-1L);
                                }
                                setTrackHash(success ? currentHash : "");
                                EventBus.getDefault().post(new PlayerMessageEvent(274));
                                notifyAdapters();
                                // Tracing happens only on success with a non-empty page path:
                                // source is the path plus "/展开歌曲", svar1 the player count, svar2
                                // "displayName#duration#sdkInt".
                                if (success && !TextUtils.isEmpty(host.getPagePath())) {
                                    int count = PlayerCountHelper.getInstance().getCount(true);
                                    int pid = android.os.Process.myPid();
                                    if (DebugLog.enabled) {
                                        DebugLog.debug(tag, "pid:" + pid);
                                    }
                                    BackgroundServiceUtil.trace(new EasyTraceTask(host.getContext(),
                                            EasyTraceEvent.fanxingLiveEntry)
                                            .setSource(host.getPagePath() + "/展开歌曲").setSvar1("" + count)
                                            .setSvar2(PlaybackServiceUtil.getDisplayName() + "#" + PlaybackServiceUtil
                                                    .getCurrentMusicPlayDuration() + "#" + Build.VERSION.SDK_INT));
                                }
                                // applyFxId runs before reportShow so the reported entity already
                                // carries this entry's fxId.
                                applyFxId();
                                liveDisplay.reportShow(queryResult);
                                ApmReporter2.getInstance().recordMin(ApmDataEnum.APM_FX_SONG_SHEET_LIVE_ENTRY, -2L);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * The work runs on the io scheduler; the emitted value is ignored and only triggers the
     * subscriber.
     */
    public void startQuery(final PlaySource source) {
        addSubscription(
                rx.Observable.just((Object) rx.Observable.empty())
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                if (!featureEnabled) {
                                    if (DebugLog.enabled) {
                                        DebugLog.verbose(tag, "开关关闭，不请求");
                                    }
                                    return;
                                }
                                // An empty hash skips the query and leaves currentHash as it was.
                                String hash = PlaybackServiceUtil.getCurrentHashvalue();
                                if (TextUtils.isEmpty(hash)){
                                    return;
                                }
                                // Checking and setting under the instance lock means two
                                // concurrent starts for hash "A" issue one query: the second sees
                                // currentHash "A" and returns.
                                synchronized (FanxingLiveEntry.this) {
                                    if (currentHash.equals(hash)) {
                                        return;
                                    }
                                    currentHash = hash;
                                }
                                // If the manager already holds a result and the holder accepts the
                                // current track's entity, that result is applied at once; a fresh
                                // query is still issued after it.
                                queryResult = queryManager.getResult();
                                if (queryResult != null && queryManager.getHolder() != null
                                        && queryManager.getHolder().tryUpdate(buildQueryEntity(hash))) {
                                    onQueryResult(queryResult.isSuccess());
                                }
                                // The observer is added again because pause and stopAndRefresh
                                // remove it.
                                queryManager.addObserver(queryObserver);
                                queryManager.query(source);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    public void setAutoRefresh(boolean refresh) {
        if (queryManager != null) {
            queryManager.setAutoRefresh(refresh);
        }
    }

    /**
     * Unlike startQuery, this runs on the caller's thread, skips the same-hash check and goes on
     * only when MvManager is enabled and ready. It also turns auto refresh back on and reports
     * display with the current static result.
     */
    public void resumeQuery(final PlaySource source) {
        if (!featureEnabled) {
            if (DebugLog.enabled) {
                DebugLog.verbose(tag, "开关关闭，不请求");
            }
            return;
        }
        if (MvManager.enabled && MvManager.ready) {
            if (DebugLog.enabled) {
                DebugLog.verbose(tag, "继续请求");
            }
            String hash = PlaybackServiceUtil.getCurrentHashvalue();
            if (TextUtils.isEmpty(hash)){
                return;
            }
            currentHash = hash;
            queryManager.setAutoRefresh(true);
            queryManager.addObserver(queryObserver);
            queryManager.query(source);
            applyFxId();
            liveDisplay.reportShow(queryResult);
        }
    }

    /**
     * Removes the observer and stops auto refresh but keeps currentHash, so a later startQuery for
     * the same track returns early, while resumeQuery would query again.
     */
    public void pause() {
        if (DebugLog.enabled) {
            DebugLog.verbose(tag, "暂停请求");
        }
        queryManager.removeObserver(queryObserver);
        queryManager.setAutoRefresh(false);
        if (liveDisplay != null) {
            liveDisplay.finishShowDefault();
        }
    }

    public void stop() {
       stopAndRefresh(true);
    }

    /**
     * Clears currentHash so the next start queries again, detaches the observer and sets the
     * timestamp to -1; with refresh false the adapters are not redrawn.
     */
    public void stopAndRefresh(boolean refresh) {
        if (queryManager != null) {
            if (DebugLog.enabled) {
                DebugLog.verbose(tag, "停止请求");
            }
            currentHash = "";
            queryManager.removeObserver(queryObserver);
            setTimestamp(-1L);
            if (refresh) {
                notifyAdapters();
            }
            if (liveDisplay != null) {
                liveDisplay.finishShowDefault();
            }
        }
    }

    /**
     * Writes this entry's fxId into the shared result's entity, unless the entity already holds
     * this very String object.
     */
    private void applyFxId() {
        if (queryResult != null && this.fxId != null) {
            FanxingQueryEntity queryEntity = queryResult.getFxQueryEntity();
            if (queryEntity != null) {
                if (fxId == queryEntity.getFxId()) {
                    return;
                }
                queryEntity.setFxId(this.fxId);
            }
        }
    }

    public static FanxingQueryV3Result getQueryResult() {
        return queryResult;
    }

    public void setLocalMusic(LocalMusic localMusic) {
        this.localMusic = localMusic;
    }

    public static void setTimestamp(long s) {
        lastTime = s;
    }

    public static void setTrackHash(String hash) {
        trackHash = hash;
    }

    public static String getTrackHash() {
        return trackHash;
    }

    public static long getTimestamp() {
        return lastTime;
    }

    /**
     * Calls notifyDataSetChanged on each adapter the host exposes; a null or empty list does
     * nothing.
     */
    private void notifyAdapters() {
        ArrayList<LocalMusicListAdapter> adapters = host.getItems();
        if (adapters != null && adapters.size() > 0) {
            int size = adapters.size();
            for (int index = 0; index < size; index++) {
                adapters.get(index).notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the subscriptions held by helper and ends the display report; the query observer
     * stays registered.
     */
    public void release() {
        if (this.helper != null) {
            this.helper.clear();
        }
        if (liveDisplay != null) {
            liveDisplay.finishShowDefault();
        }
    }


    /**
     * Synchronized because it is called both from main-thread and io-thread subscribers.
     */
    private synchronized void addSubscription(Subscription subscription) {
        if (helper != null) {
            helper.add(subscription);
        }
    }

}
