/*
 * Finds a Fanxing room whose result matches the song now playing and keeps asking that room what
 * it is singing. startMatch runs FanxingMvMatcher.matchSong. On success it stores the result,
 * reports it to the callback, records when the room was last seen on the song and starts a
 * periodic recheck through queryRoomSinging, whose answers land in singingListener. startWatch and
 * ScreenStateReceiver record when the app went to the background or the screen turned off, and
 * checkTimeout uses those times to choose between a fresh match and an immediate recheck.
 * Subclasses supply the transformer applied to every Observable, and release undoes the receiver
 * registration made in the constructor.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.fxdialog.model.RoomSongNameResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.transformer.ResultTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public abstract class FanxingMvMatcherController implements MvMatchController {
    private final String tag = "FxMvMatcherController";
    /**
     * Holds the last successful match and is set to null after a failed one. The roomId of its
     * valid result is the room that rechecks poll.
     */
    private FanxingQueryV3Result matchResult;
    private FanxingCallbacks.QueryCallback callback;
    /**
     * Song from the latest startMatch that got past the null and config checks. checkTimeout
     * reruns the match with it, and currentSongName is compared against what the room reports.
     */
    private FanxingQueryEntity currentSong;
    private Subscription pollSubscription;
    private Subscription delaySubscription;
    private String currentSongName;
    /**
     * Maps a roomId to the time the room was last confirmed singing currentSongName. Each
     * startMatch clears it, so only rooms from the current match have entries.
     */
    private Map<Long, Long> roomRecordTimes = new HashMap();
    /**
     * Seconds between room rechecks, read from config with a default of 30. It is also the first
     * delay after a new match, so with 30 the first recheck runs 30 s after the match and then
     * every 30 s.
     */
    private final int retryIntervalSeconds = ConfigManager.getInstance().getInt(AppConstants.FX_MV_RECHECK_INTERVAL, 30);
    /**
     * 300000 ms is five minutes of background or screen-off time before checkTimeout reruns the
     * whole match.
     */
    private final int timeoutMillis = 300000;
    private final int staleMillis = 300000;
    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    /**
     * A value of -1 means no time is recorded. checkTimeout sets both times back to -1 after each
     * use.
     */
    private long screenOffTime = -1;
    private long backgroundTime = -1;
    TopPopReporter resultHandler = new TopPopReporter();

    private FanxingMvMatcher.SingingSongListener singingListener = new FanxingMvMatcher.SingingSongListener() {
        @Override
        public void onSingingSongResult(Long roomId, RoomSongNameResult.RoomSongInfo songBean) {
            if (songBean == null) {
                DebugLog.d(tag, "FxMvMatcher.ISingingSongResultListener songBean is null!");
                return;
            }
            String newName = "";
            // A room that is not singing (isSing other than 1) counts as an empty name. That never
            // equals a non-empty currentSongName, so it is treated as a changed song.
            if (songBean.isSing == 1) {
                newName = songBean.songName;
            }
            boolean songNameEq = TextUtils.equals(currentSongName, newName);
            // A delay of -1 tells the callback that the room is still on the song. A non-negative
            // delay is how long ago the room last was.
            long delay = -1;
            if (songNameEq) {
                roomRecordTimes.put(roomId, DisplayUtils.currentTimeMillis());
                if (DebugLog.isDebug()) {
                    DebugLog.d("TAG", "recordTime roomId:" + roomId + " ,currentTimeMillis:" + roomRecordTimes.get(roomId));
                }
            } else {
                // Milliseconds since the room was last seen on this song. For example, recorded
                // 1000000 and now 1090000 gives 90000. A result with no entry belongs to a query
                // from before the song changed and is dropped.
                Long recordTime = roomRecordTimes.get(roomId);
                if (recordTime == null) {
                    return;
                }
                delay = DisplayUtils.currentTimeMillis() - recordTime;
            }
            // The callback gets the stored match plus the room's current state only while a valid
            // match exists. After a failed match nothing is reported.
            if (callback != null && matchResult != null && matchResult.getValidOneResult() != null) {
                callback.onResult(matchResult, currentSongName, songBean, delay);
            }

        }
    };

    /**
     * Only SCREEN_OFF changes state, by recording the time. SCREEN_ON and USER_PRESENT are only
     * logged, so the screen-off time stays until checkTimeout clears it.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            BroadcastHelper.registerReceiver(this, filter);
        }

        public void unregister() {
            BroadcastHelper.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.USER_PRESENT".equals(action)) {
                DebugLog.d("screen_state_log", "解锁");
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                DebugLog.d("screen_state_log", "开屏");
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                DebugLog.d("screen_state_log", "锁屏");
                screenOffTime = DisplayUtils.currentTimeMillis();
            }
        }
    }

    /**
     * Registers the screen receiver at once, so each controller needs release to unregister it.
     */
    public FanxingMvMatcherController(FanxingCallbacks.QueryCallback callback) {
        this.callback = callback;
        screenReceiver.register();
    }


    /**
     * Polls every 5 seconds whether the app is in the foreground and stores the time of the first
     * tick that finds it in the background. Later ticks leave that time unchanged until
     * checkTimeout resets it, so the recorded time can lag by up to about 5 s.
     */
    @Override
    public void startWatch() {
        cancelDelay();
        // 以一定时间间隔定时查询，是否在后台
        pollSubscription = Observable.interval(5, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        boolean isAppOnForeground = KGSystemUtil.isAppOnForeground();
                        if (!isAppOnForeground && backgroundTime < 0) {
                            backgroundTime = DisplayUtils.currentTimeMillis();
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
     * false drops the shown result through finishShowDefault. true reports the stored matchResult
     * as shown.
     */
    @Override
    public void onMatchValidated(boolean isValid) {
        if (resultHandler == null) {
            return;
        }
        if (!isValid) {
            resultHandler.finishShowDefault();
        } else {
            resultHandler.reportShow(matchResult);
        }
    }

    @Override
    public void checkTimeout() {
        // Example: going to the background at 1000000 and checking at 1400000 gives 400000 >
        // 300000, so the match reruns. Checking at 1200000 gives 200000, which falls through to
        // the screen-off test and then to the immediate recheck. The background time is tested
        // before the screen-off time.
        if (backgroundTime > 0 && DisplayUtils.currentTimeMillis() - backgroundTime > timeoutMillis) {
            // 在后台超过5分钟，重新查询
            if (currentSong != null && !TextUtils.isEmpty(currentSong.songName)) {
                startMatch(currentSong);
            }
        } else if (screenOffTime > 0 && DisplayUtils.currentTimeMillis() - screenOffTime > timeoutMillis) {
            // 锁屏超过5分钟，重新查询
            if (currentSong != null && !TextUtils.isEmpty(currentSong.songName)) {
                startMatch(currentSong);
            }
        } else {
            // 否则立即开始对当前房间的复查
            if (matchResult != null
                    && matchResult.getValidOneResult() != null
                    && !TextUtils.isEmpty(matchResult.getValidOneResult().roomId)) {
                // A start delay of 0 runs a recheck now and then every retryIntervalSeconds.
                scheduleRecheck(Long.parseLong(matchResult.getValidOneResult().roomId), 0);
            }
        }
        // Both times are cleared whichever branch ran, so the next checkTimeout sees only new
        // background or screen-off periods.
        backgroundTime = -1;
        screenOffTime = -1;
    }

    @Override
    public void startMatch(FanxingQueryEntity queryEntity) {
        if (queryEntity == null) {
            return;
        }

        // A config value of 1 (the default) enables matching. Any other value makes the call
        // return early and leaves the previous state as it was.
        boolean enable = ConfigManager.getInstance().getInt(AppConstants.FX_MV_MATCH_ENABLE, 1) == 1;
        if (!enable) {
            return;
        }

        currentSong = queryEntity;
        currentSongName = this.currentSong.songName;
        // Dropping the previous song's room times makes singingListener ignore any late recheck
        // answers from those rooms.
        roomRecordTimes.clear();

        // Stops rechecks of the old room before the new query starts. A failed match leaves them
        // stopped.
        cancelDelay();

        FanxingMvMatcher.getInstance().matchSong(queryEntity, new FanxingMvMatcher.QueryResultListener() {
            @Override
            public void onQueryResult(FanxingQueryV3Result result, boolean success) {
                // On success a bean saying the room sings currentSongName is built locally, so the
                // callback sees the match at once, with delay -1, before any recheck has run.
                if (success) {
                    matchResult = result;
                    FanxingValidResult unionItem = result.getValidOneResult();
                    RoomSongNameResult.RoomSongInfo bean = new RoomSongNameResult.RoomSongInfo();
                    bean.isSing = 1;
                    bean.songName = currentSongName;
                    if (callback != null) {
                        callback.onResult(matchResult, currentSongName, bean, -1);
                    }
                    // The roomId is parsed as a decimal long and becomes the recheck target. Its
                    // recorded time starts the elapsed-time count that singingListener reports.
                    roomRecordTimes.put(Long.parseLong(unionItem.roomId), DisplayUtils.currentTimeMillis());
                    DebugLog.d("TAG", "recordTime roomId:" + unionItem.roomId + " ,currentTimeMillis:" + roomRecordTimes.get(Long.parseLong(unionItem.roomId)));
                    scheduleRecheck(Long.parseLong(unionItem.roomId), retryIntervalSeconds);
                    resultHandler.reportShow(result);
                } else {
                    // Clearing matchResult also stops singingListener from reporting anything
                    // further.
                    matchResult = null;
                    if (callback != null) {
                        callback.onClosed();
                    }
                    resultHandler.finishShowDefault();
                }
            }
        }, createResultTransformer());
    }


    /**
     * Calling cancelDelay first keeps at most one recheck subscription alive. Each tick starts a
     * separate queryRoomSinging call whose answer goes to singingListener.
     */
    private void scheduleRecheck(final Long roomId, long startDelay) {
        cancelDelay();
        // The first tick comes after startDelay seconds and later ones every retryIntervalSeconds.
        delaySubscription = Observable.interval(startDelay, retryIntervalSeconds, TimeUnit.SECONDS)
                .compose(createResultTransformer())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        FanxingMvMatcher.getInstance().queryRoomSinging(roomId, singingListener, createResultTransformer());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void cancelDelay() {
        if (delaySubscription != null) {
            delaySubscription.unsubscribe();
        }
    }

    @Override
    public void pause() {
        cancelDelay();
    }

    /**
     * Unregisters the screen receiver and stops both the room recheck and the foreground polling.
     */
    @Override
    public void release() {
        screenReceiver.unregister();
        cancelDelay();
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Supplies the transformer for every Observable here: the match query, the room queries and
     * the recheck interval. A new one is requested for each use.
     */
    public abstract <T> ResultTransformer<T> createResultTransformer();
}
