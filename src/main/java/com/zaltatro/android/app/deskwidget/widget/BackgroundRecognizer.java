/*
 * Runs one background song recognition at a time through a MusicHunterRecognizer that calls back
 * into this class, keeping an idle or recognizing state. Each engine outcome (error, timeout,
 * fail, abort, result) returns the state to idle and informs a RecognizeViewListener and a
 * RecognizeStateListener, and most of them also send trace or statistics events. Matched songs and
 * failed captures are stored as GoHotConfig records by tasks on a five-thread pool, with a shared
 * lock around record reads and writes. startRecognize opens a session; stopRecognize ends it and
 * sets a flag that keeps later engine callbacks away from the view listener's hide and permission
 * calls.
 */
package com.zaltatro.android.app.deskwidget.widget;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audioidentify.helper.DeviceInfoUtils;
import com.zaltatro.android.audioidentify.helper.SongListUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.listen.task.ListenCountStat;
import com.zaltatro.common.statistics.listen.task.ListenTimeStat;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.GoHotConfig;
import com.zaltatro.framework.musichunter.RecognizeCallback;
import com.zaltatro.framework.musichunter.MusicHunterRecognizer;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundRecognizer implements RecognizeCallback {
    private MusicHunterRecognizer engine;
    private RecognizeViewListener listener;
    private boolean networkAvailable = false;
    /**
     * Fixed pool of five threads; record tasks may run at the same time, which is why record reads
     * and writes synchronize on lock.
     */
    private ExecutorService executor;
    private int recognizeResult;
    // 0: idle, 1: recognizing
    private int state = 0;
    public static final String TAG = BackgroundRecognizer.class.getName();
    /**
     * Stamped in onRecognizePrepare; the elapsed time passed to listeners and the total-time
     * statistic are both measured from it.
     */
    private long recognizeStartTime;
    /**
     * A zero-length array used as a monitor, so that pool threads check and write GoHotConfig
     * records one at a time.
     */
    public byte[] lock = new byte[0];

    private Context context;

    private RecognizeStateListener stateListener;

    /**
     * Engine callbacks arrive on this object, since it passes itself to MusicHunterRecognizer.
     */
    public BackgroundRecognizer(Context context) {
        this.context = context;
        this.engine = new MusicHunterRecognizer(this);
        executor = Executors.newFixedThreadPool(5);
        recognizeResult = 2;
    }

    public void setListener(RecognizeViewListener listener) {
        this.listener = listener;
    }

    public void setStateListener(RecognizeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isRecognizing() {
        return state == 1;
    }

    public void startRecognize() {
        // Starting while already recording stops and releases the current engine session first, so
        // one start never stacks on another.
        if (state == 1) {
            engine.stop();
            engine.release();
        }

        // check if network not available, set no network
        if (!DisplayUtils.isNetworkAvailable(context) || NetworkUtils.isNetworkRestricted(context)) {
            engine.setRecognizeEnabled(false);
            networkAvailable = false;
        } else {
            engine.setRecognizeEnabled(true);
            networkAvailable = true;
        }

        state = 1;
        // Clearing stopped turns back on the view-listener callbacks that an earlier stopRecognize
        // suppressed.
        stopped = false;

        engine.startRecording(0);
    }

    /**
     * True after stopRecognize until the next start. While it is set, the listener's hide and
     * permission-denied calls are skipped, but stateListener is still told to stop.
     */
    private boolean stopped;

    public void stopRecognize() {

        // Unlike the engine callbacks, this notifies neither listener; callers update their own
        // views.
        state = 0;
        stopped = true;
        engine.stop();
        engine.release();
    }

    @Override
    public void onRecognizeError(int code) {
        // Error path: back to idle and the engine is stopped without release. The view hears
        // onRecognizeHide unless the user stopped, and the state listener is told to stop in any
        // case.
        state = 0;
        recognizeResult = 0;
        engine.stop();
        if (listener != null && !stopped) {
            listener.onRecognizeHide();
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }
    }

    /**
     * Stamped in onRecognizeStart; it is the time given to every saved record and the base of the
     * listen-time statistic.
     */
    private long recordStartTime = 0;

    @Override
    public void onRecognizeStart() {
        recordStartTime = System.currentTimeMillis();
    }

    @Override
    public void onRecognizeFinish(String path, int stopReason, boolean hasVoice) {
        // Finish and cancel only reset the state to idle and notify no listener.
        state = 0;
    }

    @Override
    public void onRecognizeCancel(int cancelMode) {
        state = 0;
    }

    /**
     * Runs for matches and for empty results alike. The view listener is called first and then the
     * state listener; storage, tracing and statistics follow.
     */
    @Override
    public void onRecognizeSuccess(boolean isSuccess, RecognizeResult result,
                                   long[] resultArr, String path, int charTime, int searchResult) {
        state = 0;

        long now = System.currentTimeMillis();

        long recognizeTime = now - recognizeStartTime;

        if (listener != null) {
            // Elapsed milliseconds are cut to tenths of a second: 12,345 ms gives 12345/100 = 123
            // by integer division, then 123/10.0 = 12.3 seconds. charTime becomes the fifth
            // argument and searchResult the sixth.
            listener.onRecognizeResult(isSuccess, result, resultArr, path, charTime, searchResult, (double) (recognizeTime / 100) / 10.0d, "/桌面/听歌识曲悬浮球");
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }

        AlbumSongsResult albumSongs = result != null ? result.getSongsResult() : null;
        boolean reportSuccess = true;
        // No songs: the engine stops, the result code is traced, and saveFailedRecord queues the
        // capture. It also sends onRecognizeHide and onRecognizeStop a second time after the calls
        // above, and no play statistics go out.
        if (albumSongs == null || albumSongs.getSongs() == null || albumSongs.getSongs().size() == 0) {
            engine.stop();
            handleResult(result);
            int bgStatus = searchResult;
            saveFailedRecord(path, bgStatus);
            reportSuccess = false;
        } else {
            // Only the first song is stored and traced; a second or later song only adds a
            // multi-result trace. The task gets searchResult as its duration and the
            // tenths-of-a-second time as its offset.
            if (albumSongs.getSongs().size() >= 1) {
                recognizeResult = 2;
                ArrayList<KGSong> list = new ArrayList<>(1);
                list.add(result.getSongsResult().getSongs().get(0));
                executor.execute(new BatchInsertTask(list, path, searchResult, (double) (recognizeTime / 100) / 10.0d));
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_SUCCESS).setFo("/桌面/听歌识曲悬浮球").setIvar1("后台识别").setIvarr2(
                        DeviceInfoUtils.getTraceIvar2(context)).setIvar3(DeviceInfoUtils.getTraceIvar3(context)).setSvar2(engine.getUniqueId()).setScidAlbumid(SongListUtils.buildSongIndexList(list)));
                if (albumSongs.getSongs().size() >= 2) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_MULTI_RESULT).setIvarr2(
                            DeviceInfoUtils.getTraceIvar2(context)).setIvar3(DeviceInfoUtils.getTraceIvar3(context)).setFo("/桌面/听歌识曲悬浮球"));
                }
            } else {
                recognizeResult = 2;
                if (path != null) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("tomlee", "识别失败，存入数据库,保存路径是" + path);
                    }
                    executor.execute(new InsertRecordTask(MusicWrapper.create(recordStartTime, path, 0, searchResult)));
                }
            }
        }

        // Reached on every branch; reportPlayStatistics acts only when songs were found.
        reportPlayStatistics(albumSongs, now, reportSuccess);
    }

    /**
     * Sends two statistics that share one end time but start at different points: listen time from
     * recordStartTime (onRecognizeStart) and total time from recognizeStartTime
     * (onRecognizePrepare). The song name is the first song's, or empty when that entry is null.
     */
    @SuppressWarnings("rawtypes")
    private void reportPlayStatistics(AlbumSongsResult albumSongs, long recognizeEndTime, boolean isSuccess) {
        if (isSuccess == true) {
            String songName = "";
            if (albumSongs != null && albumSongs.getSongs() != null && albumSongs.getSongs().get(0) != null) {
                songName = albumSongs.getSongs().get(0).getSongName();
            }
            TaskDispatcher.dispatch(new ListenTimeStat(KGCommonApplication.getContext(), recognizeEndTime - this.recordStartTime, songName, StatisticsKeys.RECOGNIZE_RESULT_TIME, "后台识别").setPagePath("/桌面/听歌识曲悬浮球"));
            TaskDispatcher.dispatch(new ListenCountStat(KGCommonApplication.getContext(), recognizeEndTime - this.recognizeStartTime, StatisticsKeys.RECOGNIZE_TOTAL_TIME, "后台识别").setPagePath("/桌面/听歌识曲悬浮球"));
        }
    }

    private void handleResult(RecognizeResult result) {
        traceResult(result);
    }

    /**
     * A non-null result with one of the four listed error codes sets recognizeResult to 1 and
     * traces a server error with that code. A null result or code 0 traces a no-result event
     * instead. Any other non-zero code traces nothing.
     */
    private void traceResult(RecognizeResult result) {
        if (result != null) {
            int retCode = result.getErrorCode();
            if (retCode == 10101 || retCode == 10102 || retCode == 20006 || retCode == 20010) {
                recognizeResult = 1;
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_SERVER_ERROR).setErrorCode(String.valueOf(result.getErrorCode()))
                        .setIvar1("后台识别").setIvarr2(DeviceInfoUtils.getTraceIvar2(context)).setIvar3(
                                DeviceInfoUtils.getTraceIvar3(context)).setFo("/桌面/听歌识曲悬浮球")
                        .setSvar2(engine.getUniqueId()));
            }

        }
        if (result == null || result.getErrorCode() == 0) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_NO_RESULT).setFo("/桌面/听歌识曲悬浮球")
                    .setIvar1("后台识别").setIvarr2(DeviceInfoUtils.getTraceIvar2(context)).setIvar3(
                            DeviceInfoUtils.getTraceIvar3(context)).setSvar2(engine.getUniqueId()));
        }
    }

    /**
     * Inside the lock, a record whose keyword equals the new one ignoring case ends the call
     * before insert and pruning. Otherwise the count becomes one above what GoHotConfig reports
     * for the same result type: if it reports 3, the new record gets 4.
     */
    private void saveRecord(MusicWrapper wrapper) {
        synchronized (lock) {
            ArrayList<MusicWrapper> bundle = GoHotConfig.getAllRecords();
            if (bundle != null) {
                for (int i = bundle.size() - 1; i >= 0; i--) {
                    if (bundle.get(i).getKeyword() != null) {
                        if (bundle.get(i).getKeyword().toLowerCase().equals(wrapper.getKeyword().toLowerCase())) {
                            return;
                        }
                    }
                }
            }
            int temp = GoHotConfig.getRecordCount(wrapper.getResultType());
            wrapper.setCount(temp + 1);
            GoHotConfig.insertRecord(wrapper);
        }
        // Outside the synchronized block, each record that getRecordsBeyond(50) returns first has
        // the file named by its keyword deleted if it exists, and then the records themselves are
        // deleted. A failed file delete is ignored and does not stop the record deletion.
        ArrayList<MusicWrapper> failurebundle = GoHotConfig.getRecordsBeyond(50);
        if (failurebundle != null && failurebundle.size() > 0) {
            for (MusicWrapper failed : failurebundle) {
                if (failed.getKeyword() != null) {
                    try {
                        File tempfile = new LocalFile(failed.getKeyword());
                        if (tempfile.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            FileUtils2.deleteFile(tempfile);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            GoHotConfig.deleteRecords(failurebundle);
        }
    }

    /**
     * Failure path: resets to idle, notifies both listeners like the error callbacks, then queues
     * the capture path, if there is one, with times as the last create argument.
     */
    public void saveFailedRecord(String path, int times) {
        state = 0;

        if (listener != null && !stopped) {
            listener.onRecognizeHide();
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }

        if (path != null) {
            if (DebugLog.enabled) {
                DebugLog.debug("tomlee", "识别失败，存入数据库,保存路径是" + path);
            }
            executor.execute(new InsertRecordTask(MusicWrapper.create(recordStartTime, path, 0, times)));
        }
    }

    @Override
    public void onRecognizePrepare() {
        // Earliest timestamp of a session; the start event is sent only when a network is
        // available.
        recognizeStartTime = System.currentTimeMillis();
        if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.BG_RECOGNIZE_START).setFo("/桌面/听歌识曲悬浮球").setSvar2(engine.getUniqueId()));
        }
    }

    /**
     * Unlike onRecognizeError, a timeout also releases the engine and sends an abort trace.
     */
    @Override
    public void onRecognizeTimeout() {
        state = 0;
        recognizeResult = 0;
        engine.stop();
        engine.release();
        if (listener != null && !stopped) {
            listener.onRecognizeHide();
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }

        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_ABORT).setIvar1("后台识别").setFo("/桌面/听歌识曲悬浮球").setIvarr2(DeviceInfoUtils.getTraceIvar2(context)).setIvar3(
                DeviceInfoUtils.getTraceIvar3(context)).setSvar2(engine.getUniqueId()));
    }

    /**
     * Stops the engine without releasing it, notifies both listeners, then reports a fail event.
     */
    @Override
    public void onRecognizeFail(RecognizeResult result) {

        engine.stop();
        state = 0;
        if (listener != null && !stopped) {
            listener.onRecognizeHide();
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }

        reportRecognizeFail();
    }

    /**
     * Also called through the presenter's reportRecognizeError; the event carries the engine's
     * unique id.
     */
    public void reportRecognizeFail() {
        StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.BG_RECOGNIZE_FAIL).setIvar1("后台识别").setFo(
                "/桌面/听歌识曲悬浮球").setIvarr2(DeviceInfoUtils.getTraceIvar2(context)).setIvar3(
                DeviceInfoUtils.getTraceIvar3(context))
                .setSvar2(engine.getUniqueId()));
    }

    public String getRecognizeInfo() {
        return engine.getUniqueId();
    }

    /**
     * An abort reaches the view as a recording-permission denial, unless the user stopped it, and
     * is also reported as an abort event.
     */
    @Override
    public void onRecognizeAbort(int reason) {
        state = 0;
        recognizeResult = 0;
        if (listener != null && !stopped) {
            listener.onRecordPermissionDenied();
        }

        if (stateListener != null) {
            stateListener.onRecognizeStop();
        }

        StatisticsReporter.report(new EasyTraceTask(
                context, EasyTraceEvent.BG_RECOGNIZE_ABORT).setIvar1("后台识别").setFo(
                "/桌面/听歌识曲悬浮球")
                .setIvarr2(DeviceInfoUtils.getTraceIvar2(context)).setIvar3(
                        DeviceInfoUtils.getTraceIvar3(context)).setSvar2(engine.getUniqueId()));
    }

    /**
     * Left empty, so engine idle, progress, status and volume updates do not reach any listener
     * through this class.
     */
    @Override
    public void onIdle() {

    }

    @Override
    public void onProgressUpdate(double progress, boolean flag) {


    }

    @Override
    public void onStatusUpdate(boolean hasVoice, boolean isCaught) {
    }

    @Override
    public void onVolumeChanged(double value) {

    }

    /**
     * Runs saveRecord on a pool thread, away from the engine callback thread.
     */
    class InsertRecordTask implements Runnable {

        MusicWrapper record;

        public InsertRecordTask(MusicWrapper record) {
            this.record = record;
        }

        @Override
        public void run() {
            saveRecord(record);
        }

    }

    ;

    /**
     * Stores matched songs, then the capture. Under lock, each song record that GoHotConfig
     * already contains is deleted and inserted again, so a repeat match replaces the old entry and
     * is not duplicated.
     */
    class BatchInsertTask implements Runnable {
        ArrayList<KGSong> songs = new ArrayList<KGSong>();
        String savePath;
        int duration;
        double offset;

        public BatchInsertTask(ArrayList<KGSong> songs, String filePath, int duration, double offset) {
            // The songs are copied into the task's own list, so later changes to the caller's list
            // do not reach it.
            this.songs.addAll(songs);
            this.savePath = filePath;
            this.duration = duration;
            this.offset = offset;
        }

        @Override
        public void run() {
            ArrayList<MusicWrapper> records = MusicWrapper.fromSongs(songs, recordStartTime, offset);
            synchronized (lock) {
                for (MusicWrapper musicWrapper : records) {
                    if (GoHotConfig.containsRecord(musicWrapper)) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("maxwu", "containsRecorded");
                        }
                        GoHotConfig.deleteRecord(musicWrapper);
                    }
                    if (DebugLog.enabled) {
                        DebugLog.debug("maxwu", "insertSingleRecord");
                    }
                    GoHotConfig.insertRecord(musicWrapper);
                }
            }
            // Without a capture path only the song records are written. Otherwise the path is
            // saved with 2 as the third create argument through saveRecord, which skips it when a
            // stored keyword matches ignoring case.
            if (savePath == null) {
                return;
            }

            saveRecord(MusicWrapper.create(recordStartTime, savePath, 2, duration));
        }

    }

    ;

}
