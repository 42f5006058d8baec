/*
 * Reports the current long-audio playback position to registered PositionCallback listeners and
 * periodically saves it through BookListenRecordUtils. onPosChanged is the throttle: it returns
 * while no callbacks exist or while the tens bucket of the percent equals lastProgress, and
 * otherwise runs syncPosition on a worker thread. syncPosition reads position, duration and track
 * from PlaybackServiceUtil, dispatches to the callbacks that accept the album, updates
 * lastProgress and saves the position once 180 s have passed since lastSaveTime. onMetaChanged
 * resets both throttles for a new track.
 */
package com.zaltatro.common.playback.position;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 播放位置管理器
 */
public class PlaybackPositionManager {

    private volatile static PlaybackPositionManager instance;

    // 播放位置标记默认时间间隔：180s
    private final long saveIntervalMs = 180000;

    // 最后一次刷新播放位置的时间戳
    private long lastSaveTime = 0;

    /**
     * Tens bucket of the last synced percent, -1 meaning none yet; it is written in syncPosition
     * on the worker thread and read in onPosChanged.
     */
    private int lastProgress = -1;

    /**
     * A concurrent queue, so callbacks can be added or removed while a worker thread copies it for
     * dispatch.
     */
    private ConcurrentLinkedQueue<PositionCallback> callbacks;

    private PlaybackPositionManager() {
        callbacks = new ConcurrentLinkedQueue<>();
    }

    public static PlaybackPositionManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackPositionManager.class) {
                if (instance == null) {
                    instance = new PlaybackPositionManager();
                }
            }
        }

        return instance;
    }

    public void onMetaChanged() {
        // Setting the save clock to now delays the first save for a new track by at least 180 s.
        lastSaveTime = SystemClock.elapsedRealtime();
        lastProgress = -1;

        DebugLog.info("RTRefreshPositionMgr", "onMetaChanged[" + PlaybackServiceUtil.getCurrentTrackName() + "]");
    }

    public void onPosChanged(int percent, long pos, long duration) {
        boolean existValidCallbacks = CollectionUtils.isNotEmpty(callbacks);
        if (!existValidCallbacks) {
            DebugLog.info("RTRefreshPositionMgr", "onPosChanged mCallbackQueue is enmpty.");
            return;
        }

        // Example: percent 37 falls into bucket 3, and if the last sync stored 3 nothing is
        // scheduled.
        if (lastProgress == percent / 10) {
            DebugLog.info("RTRefreshPositionMgr", "onPosChanged progress is same.");
            return;
        }

        // 异步执行
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // 位置信息同步刷新
                syncPosition();
            }
        });
    }

    public void reset() {
        lastProgress = -1;

        // Bucket 0 differs from the -1 just set, so a sync is always scheduled here whenever a
        // callback is registered.
        onPosChanged(0, 0, 0);
    }

    /**
     * 同步刷新
     */
    private void syncPosition() {
        // 非有声播放模式，不处理相关回调
        if (!PlayerUtils.isCurrentSongFee()) {
            DebugLog.info("RTRefreshPositionMgr", "onPosChangedSync is no longaudio mode");
            return;
        }

        long pos = PlaybackServiceUtil.getCurrentPosition();
        long duration = PlaybackServiceUtil.getDuration();
        String key = "";
        String albumId = "";

        KGMusicWrapper currentKgTrack = PlaybackServiceUtil.getCurrentKGMusicWrapper(true);

        long id = 0;
        if (null != currentKgTrack) {
            id = currentKgTrack.getAlbumId();
            key = currentKgTrack.getRecordKey();
        }

        // An album id of 0 or less leaves albumId empty, which makes every registered callback
        // eligible in both hasValidCallbacks and dispatchToCallbacks.
        if (id > 0) {
            albumId = String.valueOf(id);
        }

        // 是否存在有效回调
        boolean existValidCallbacks = hasValidCallbacks(albumId);
        // 音频书的情况，需要有注册了对应专辑ID的相关回调
        if (!existValidCallbacks) {
            DebugLog.info("RTRefreshPositionMgr", "onPosChangedSync isExistValidCallbacks false");
            return;
        }

        if (TextUtils.isEmpty(key) || duration <= 0 || pos < 0) {
            DebugLog.e("RTRefreshPositionMgr", "onPosChangedSync[" + duration + " ," + pos + " ," + key + "]");
            return;
        }

        // Multiplied as long before the cast; example: pos 90000 and duration 600000 give 15,
        // which stores bucket 1.
        int progress = (int) (100 * pos / duration);

        if (DebugLog.isDebug) {
            DebugLog.info("RTRefreshPositionMgr", "onPosChanged[progress=" + progress + " ,pos=" + pos + " ,duration=" + duration + " ,albumId=" + albumId + "]");
        }

        // A position of 0 is replaced by the stored seek position: the saved position, 1 for a
        // completed record, or 0 with no record.
        if (pos == 0) {
            pos = BookListenRecordUtils.getSeekPosition(key);
        }

        dispatchPosition(key, pos, albumId);

        lastProgress = progress / 10;

        // Example: a save at t=0 followed by syncs at 170 s and 185 s saves only at 185 s, since
        // the gap must exceed 180000 ms.
        boolean needSaveBreakRecord = SystemClock.elapsedRealtime() - lastSaveTime > saveIntervalMs;
        if (needSaveBreakRecord) {
            // 保存播放位置，每3分钟保存1次
            saveSeekRecord(key, pos);

            lastSaveTime = SystemClock.elapsedRealtime();
        }
    }

    private void dispatchPosition(String key, long pos, String albumId) {
        if (TextUtils.isEmpty(key) || pos < 0) {
            return;
        }

        dispatchToCallbacks(key, pos, albumId);
    }

    private void saveSeekRecord(String key, long position) {
        BookListenRecordUtils.savePlayPosition(key, position);
    }

    public void addCallback(PositionCallback cb) {
        // Duplicates, as decided by equals, are not added twice.
        if (!callbacks.contains(cb)) {
            callbacks.add(cb);
        }
    }

    public void removeCallback(PositionCallback cb) {
        if (callbacks.contains(cb)) {
            callbacks.remove(cb);
        }
    }

    private void dispatchToCallbacks(String key, long pos, String albumId) {
        if (!CollectionUtils.isNotEmpty(callbacks)) {
            return;
        }

        try {
            // Works on a copy and walks it from last to first, so the most recently added callback
            // is called first; an exception from any callback is caught and ends the remaining
            // dispatch.
            List<PositionCallback> positionCallbacks = new LinkedList<>();
            positionCallbacks.addAll(callbacks);
            for (int i = positionCallbacks.size() - 1; i >= 0; i--) {
                PositionCallback cb = positionCallbacks.get(i);
                if (cb != null) {
                    if (TextUtils.isEmpty(albumId) || cb.accepts(albumId)) {
                        cb.onPositionChanged(key, pos);
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            DebugLog.e(err);
        }
    }

    private boolean hasValidCallbacks(String albumId) {
        if (!CollectionUtils.isNotEmpty(callbacks)) {
            return false;
        }

        // With no album id, any registered callback counts as valid.
        if (TextUtils.isEmpty(albumId)) {
            return true;
        }

        boolean hasValidCallbacks = false;
        try {
            List<PositionCallback> positionCallbacks = new LinkedList<>();
            positionCallbacks.addAll(callbacks);
            for (PositionCallback cb : positionCallbacks) {
                if (cb != null) {
                    if (cb.accepts(albumId)) {
                        hasValidCallbacks = true;
                        break;
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
            DebugLog.e(err);
        }

        return hasValidCallbacks;
    }

    public void release() {

    }

}
