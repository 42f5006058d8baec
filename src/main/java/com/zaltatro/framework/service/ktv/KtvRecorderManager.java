/*
 * Records a performance into temporary segment files and turns those segments into the final
 * output file. Each start method resets the temp-file counter and, under the lock, sets the
 * destination, accompaniment, format and a new current segment. The base recorder is then given
 * that segment's temp path rather than the caller's destination. When a segment ends it is
 * appended to a list. A stop that leaves exactly one segment renames it to the destination, while
 * several segments are merged with an accompaniment track by mergeMultiRecordFiles. Recorder
 * callbacks arrive through one RequestItem registered in the constructor and are forwarded to
 * whichever listeners are set at the time.
 */
package com.zaltatro.framework.service.ktv;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.player.base.LyricsParser;
import com.zaltatro.common.player.base.RecorderManager;
import com.zaltatro.common.player.base.RequestItem;
import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.MediaMerge;
import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.framework.service.ItemInfo;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvPreparedListener;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import com.zaltatro.ktv.framework.service.KtvInfoListener;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import com.zaltatro.ktv.framework.service.PlayerErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * SegueRecorderManager extends this class and replaces getTempFilePath and mergeSegueFiles, so any
 * change to those hooks affects both recorders.
 */
public class KtvRecorderManager extends RecorderManager {

	/**
	 * Stays null unless initSeguePlayer found a player; while it is null the notifySegue methods
	 * do nothing.
	 */
	private ItemInfo seguePlayer;
    private String destPath = null;
    private String accompanyPath = null;
    private String secondAccompanyPath = null;
    private String recordDir = null;
    private String currentSegmentPath = null;
    /**
     * While this is 1, the next temp path is the fixed voice file; each start method resets it to
     * 1 before building a segment.
     */
    private int tempIndex = 1;
    private FileSegment currentSegment = null;
    /**
     * Guards the path fields, currentSegment and segments, which recorder callbacks and callers
     * can reach from different threads.
     */
    protected final Object lock = new Object();
    private int format = 0;
    /**
     * Volatile so that isRecording, and through it askStop, reads the latest value without taking
     * the lock.
     */
    private volatile boolean recording = false;
    private LyricsParser recordListener;
    private PlayerCompletionListener completionListener;
    private PlayerErrorListener errorListener;
    private KtvInfoListener infoListener;
    private KtvPreparedListener preparedListener;
    private KtvErrorListener startRecordListener;
    private KtvScoreListener stopListener;
    /**
     * Finished segments in recording order. stopRecordingSegment renames a single entry,
     * mergeMultiRecordFiles drains the list, and cleanTempFiles empties it.
     */
    private ArrayList<FileSegment> segments;
    /**
     * When true, askStop calls stopRtmpRecord instead of the base askStop; rtmpStopped makes
     * stopRtmpRecord run only once.
     */
    private boolean rtmpRecord;
    private boolean rtmpStopped;

    /**
     * The forwarding listener reads each listener field when a callback fires, so listeners set
     * after construction still receive events; a null field simply drops that event.
     */
    protected KtvRecorderManager() {
        this.recordListener = new RequestItem() {
            @Override
            public void onPrepared() throws RemoteException {
                super.onPrepared();
                KtvLogger.debug("KtvRecorderManager", "onPrepared");
                if (KtvRecorderManager.this.preparedListener != null) {
                    KtvRecorderManager.this.preparedListener.onPrepared();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                super.onPause();
                KtvLogger.debug("KtvRecorderManager", "onPause");
            }

            @Override
            public void onStartRecord() throws RemoteException {
                super.onStartRecord();
                KtvLogger.debug("KtvRecorderManager", "onStartRecord");
                if (KtvRecorderManager.this.startRecordListener != null) {
                    KtvRecorderManager.this.startRecordListener.onStartRecord();
                }
            }

            @Override
            public void onCompletion() throws RemoteException {
                super.onCompletion();
                KtvLogger.debug("KtvRecorderManager", "onCompletion");
                if (KtvRecorderManager.this.completionListener != null) {
                    KtvRecorderManager.this.completionListener.onCompletion();
                }
            }

            @Override
            public void onError(int what, int extra) throws RemoteException {
                super.onError(what, extra);
                KtvLogger.debug("KtvRecorderManager", "onError what:" + what + " extra:" + extra);
                if (KtvRecorderManager.this.errorListener != null) {
                    KtvRecorderManager.this.errorListener.onError(what, extra);
                }
            }

            @Override
            public void onInfo(int what, int extra) throws RemoteException {
                super.onInfo(what, extra);
                KtvLogger.debug("KtvRecorderManager", "onInfo what:" + what + " extra:" + extra);
                if (KtvRecorderManager.this.infoListener != null) {
                    // An NPE thrown inside the listener is printed and swallowed so that it does
                    // not escape the recorder callback.
                    try {
                        KtvRecorderManager.this.infoListener.onInfo(what, extra);
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        this.segments = new ArrayList<>();
        addRecordListener(this.recordListener);
    }

    @Override
    protected void initSeguePlayer() {
        super.initSeguePlayer();
        // Without a player no ItemInfo is built and seguePlayer keeps its previous value.
        if (this.player != null) {
            this.player.isPlayLocked();
            this.seguePlayer = new ItemInfo(this.player);
        }
    }

    @Override
    public void startRecord(String path, int format) {
        if (DebugLog.DEBUG) {
            DebugLog.i("KtvRecorderManager", "startRecord > recordFile = " + path + ", format = " + format);
        }
        // Resetting first makes setRecordFile, through getTempFilePath, pick the fixed temp voice
        // path for this segment.
        this.tempIndex = 1;
        setRecordFile(null, path, format);
        registerRecorder();
        setRecordState(2);
        // The base recorder writes to the segment's temp file, not to path; path is reached only
        // later through rename or merge.
        super.startRecord(this.currentSegmentPath, format);
    }

    @Override
    public void startAccompanyRecord(String accompanyPath, long startMs, long endMs, String destpath, int formatType, long startRecordMs, String startRecordSection) {
        if (DebugLog.DEBUG) {
            DebugLog.i("KtvRecorderManager", "startRecord > accompanyPath = " + accompanyPath + ", accompanyStartMs = " + startMs + ", accompanyEndMs = " + endMs + ", format = " + formatType + ", startRecordMs = " + startRecordMs);
        }
        // An empty path or a file that does not exist reports error (1, 0) and runs this class's
        // stopRecordingSegment, which can still save and rename a leftover segment.
        if (TextUtils.isEmpty(accompanyPath) || !new File(accompanyPath).exists()) {
            notifyError(1, 0);
            stopRecordingSegment();
        } else {
            registerRecorder();
            // The counter must be reset before setAccompanyRecordFile, because that method asks
            // getTempFilePath for the segment path.
            this.tempIndex = 1;
            setAccompanyRecordFile(accompanyPath, destpath, formatType, startMs, startRecordMs);
            setRecordState(2);
            super.startAccompanyRecord(accompanyPath, startMs, endMs, this.currentSegmentPath, formatType, startRecordMs, startRecordSection);
        }
    }

    @Override
    public void startRecordWithParam(Object param) {
        if (param == null) {
            notifyError(1, 0);
            stopRecordingSegment();
        } else {
            registerRecorder();
            this.tempIndex = 1;
            // After this call param.destpath points at the temp segment, so the base recorder
            // started on the next lines writes into that segment.
            setRecordParam(param);
            setRecordState(2);
            super.startRecordWithParam(param);
        }
    }

    public void setRecordParam(Object param) {
        synchronized (this.lock) {
            if (param != null) {
                // A param of any other type changes nothing here, and currentSegmentPath keeps its
                // previous value.
                if (param instanceof RecordController.RecordParam) {
                    RecordController.RecordParam recordParam = (RecordController.RecordParam) param;
                    this.accompanyPath = recordParam.accompany;
                    this.secondAccompanyPath = recordParam.accompany2;
                    this.destPath = recordParam.destpath;
                    this.format = recordParam.formattype;
                    // For "/sdcard/ktv/song.m4a" recordDir becomes "/sdcard/ktv". destPath must
                    // contain '/', otherwise substring(0, -1) throws; this must run before
                    // getTempFilePath, which may build its name from recordDir.
                    this.recordDir = this.destPath.substring(0, this.destPath.lastIndexOf('/'));
                    this.currentSegment = new FileSegment(getTempFilePath(), true, recordParam.startMs, recordParam.endMs, recordParam.startRecordMs);
                    this.currentSegmentPath = this.currentSegment.path;
                    recordParam.destpath = this.currentSegmentPath;
                }
            }
        }
    }

    public void setRecordFile(String accompanyPath, String outputPath, int formatType) {
        synchronized (this.lock) {
            this.accompanyPath = accompanyPath;
            this.secondAccompanyPath = null;
            this.destPath = outputPath;
            this.format = formatType;
            // Same rule as setRecordParam: outputPath must be non-null and contain '/'.
            this.recordDir = this.destPath.substring(0, this.destPath.lastIndexOf('/'));
            this.currentSegment = new FileSegment(getTempFilePath());
            this.currentSegmentPath = this.currentSegment.path;
        }
    }

    public void setAccompanyRecordFile(String accompanyPath, String outputPath, int formatType, long accompanyStartMs, long startRecordMs) {
        synchronized (this.lock) {
            this.accompanyPath = accompanyPath;
            this.secondAccompanyPath = null;
            this.destPath = outputPath;
            this.format = formatType;
            this.recordDir = this.destPath.substring(0, this.destPath.lastIndexOf('/'));
            // The segment starts at accompanyStartMs with an end of 0 here; setSegmentEndMs can
            // later stamp a real end.
            this.currentSegment = new FileSegment(getTempFilePath(), true, accompanyStartMs, 0, startRecordMs);
            this.currentSegmentPath = this.currentSegment.path;
        }
    }

    @Override
    public void stopRecordingSegment() {
        super.stopRecordingSegment();
        // After saving, the current segment is in the list, so a single-take recording gives size
        // 1.
        saveCurrentSegment();
        // A single recorded segment needs no merge: move it straight to the destination.
        if (!KtvConstants.segueFilePath.equals(this.destPath) && this.segments.size() == 1) {
            // renameTo's boolean result is not checked. After a rename, cleanTempFiles finds no
            // file at the old path and only clears the list.
            new File(this.segments.get(0).path).renameTo(new File(this.destPath));
            cleanTempFiles();
        }
    }

    @Override
    public void setSegmentEndMs(long endms) {
        super.setSegmentEndMs(endms);
        synchronized (this.lock) {
            // Null when the segment was already saved, for example by an earlier setSegmentEndMs;
            // the end time is then dropped.
            if (this.currentSegment != null) {
                this.currentSegment.endms = endms;
            }
        }
        // Saving here means a later stopRecordingSegment adds nothing, because currentSegment is
        // already null.
        saveCurrentSegment();
    }

    private void saveCurrentSegment() {
        synchronized (this.lock) {
            if (this.currentSegment != null) {
                // Nulling the field after adding it keeps one segment from entering the list
                // twice.
                this.segments.add(this.currentSegment);
                this.currentSegment = null;
            }
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
    }

    public void stopAndClean() {
        // This calls the base stop directly and skips this class's override, so the current
        // segment is neither saved nor renamed, and its file is not in the list that
        // cleanTempFiles deletes from.
        super.stopRecordingSegment();
        cleanTempFiles();
    }

    public void cleanTempFiles() {
        this.tempIndex = 1;
        synchronized (this.lock) {
            for (FileSegment s : this.segments) {
                // Null segments and segments whose accompany flag is set are skipped, so those
                // files are never deleted here.
                if (!(s == null || s.accompany)) {
                    File f = new File(s.path);
                    // Files ending in the temp voice name are kept, so the fixed first-segment
                    // file survives cleanup.
                    if (f.exists() && !f.getAbsolutePath().endsWith(KtvConstants.tempVoiceName)) {
                        if (DebugLog.DEBUG) {
                            DebugLog.i("KtvRecorderManager", "cleanTempFile:" + s.path);
                        }
                        f.delete();
                    }
                }
            }
            // The list is emptied even when some files were skipped or missing.
            this.segments.clear();
        }
    }

    /**
     * While tempIndex is 1, this returns the fixed temp voice path and advances to 2. Otherwise
     * it names a file in recordDir and post-increments: tempIndex 2 gives recordDir +
     * "/kugouktvrecordtemp_2" and leaves 3.
     */
    protected String getTempFilePath() {
        String tempFilePath;
        synchronized (this.lock) {
            if (this.tempIndex == 1) {
                tempFilePath = KtvConstants.recordDir + KtvConstants.tempVoiceName;
                this.tempIndex = 2;
            } else {
                // If recordDir is still null, StringBuilder appends the text "null", giving
                // "null/kugouktvrecordtemp_2".
                StringBuilder append = new StringBuilder().append(this.recordDir).append("/kugouktvrecordtemp_");
                int i = this.tempIndex;
                this.tempIndex = i + 1;
                tempFilePath = append.append(i).toString();
            }
        }
        return tempFilePath;
    }

    public void mergeMultiRecordFiles(String destPath, String destaccompany, long accompanyStartMs, long accompanyEndMs, final MergeSegmentListener listener) {
        if (DebugLog.DEBUG) {
            DebugLog.i("KtvRecorderManager", "mergeMultiRecordFiles");
        }
        // The list is copied and cleared under the lock, so segments saved during the merge go
        // into a fresh list and do not enter this merge.
        ArrayList<FileSegment> tempSegments = new ArrayList<>();
        synchronized (this.lock) {
            tempSegments.addAll(this.segments);
            this.segments.clear();
        }
        Iterator<FileSegment> it = tempSegments.iterator();
        while (it.hasNext()) {
            FileSegment tempSegment = it.next();
            if (DebugLog.DEBUG) {
                DebugLog.i("KtvRecorderManager", "fileSegment:path=" + tempSegment.path + ";startms=" + tempSegment.startms + ";endms=" + tempSegment.endms + ";accompany=" + tempSegment.accompany);
            }
        }
        // With no segments nothing is merged and the listener is never called.
        if (tempSegments.size() != 0) {
            // The accompaniment segment, covering accompanyStartMs to accompanyEndMs, goes at
            // index 0 ahead of the voice segments; currentSegment only holds it briefly and is
            // null again afterwards.
            this.currentSegment = new FileSegment(destaccompany, true, accompanyStartMs, accompanyEndMs, 0);
            tempSegments.add(0, this.currentSegment);
            this.currentSegment = null;
            // The destPath parameter shadows the field, so the merge output goes to the argument
            // and this.destPath is left unchanged.
            com.zaltatro.common.player.base.ItemInfo.mergeSegments(destPath, tempSegments, new MediaMerge.MergeSegmentListener() {
                @Override
                public void onUpdate(MediaMerge mediaMerge, int progress) {
                    // Progress goes to onSegmentStart; a RemoteException from the listener is
                    // logged and not rethrown.
                    try {
                        if (listener != null) {
                            listener.onSegmentStart(progress);
                        }
                    } catch (RemoteException e) {
                        DebugLog.e(e);
                    }
                }

                @Override
                public void onCompletion(MediaMerge mediaMerge, int result) {
                    try {
                        if (listener != null) {
                            // Result 0 goes to onSegmentEnd; any other value goes to
                            // onSegmentUpdate, the listener's error call. Listener RemoteExceptions
                            // are logged, not rethrown.
                            if (result == 0) {
                                listener.onSegmentEnd(result);
                            } else {
                                listener.onSegmentUpdate(result);
                            }
                        }
                    } catch (RemoteException e) {
                        DebugLog.e(e);
                    }
                }
            });
        }
    }

    /**
     * Delegates to the static ItemInfo.clear and touches none of this instance's segment state.
     */
    public void clearRecorder() {
        com.zaltatro.common.player.base.ItemInfo.clear();
    }

    @Override
    public void setOutputPath(String outputFilePath) {
        super.setOutputPath(outputFilePath);
    }

    public void registerRecorder() {
        // Paired with the unregister in stopRtmpRecord; each start method registers before it
        // starts the base recorder.
        PlayStateHelper.register(this.spacerView);
    }

    public void setCompletionListener(PlayerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setInfoListener(KtvInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setPreparedListener(KtvPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setStartRecordListener(KtvErrorListener startRecordListener) {
        this.startRecordListener = startRecordListener;
    }

    public void setStopListener(KtvScoreListener stopListener) {
        this.stopListener = stopListener;
    }

    public boolean isRecording() {
        return this.recording;
    }

    @Override
    public void askStop() {
        Log.d("KtvRecorderManager", "askStop " + PlayStateHelper.getPlayState());
        Log.d("KtvRecorderManager", "askStop " + isRecording());
        // When the play state is 3 or 4 and isRecording is true, no stop is issued at all.
        // Otherwise the RTMP path or the base askStop runs.
        if (!((PlayStateHelper.getPlayState() == 4 || PlayStateHelper.getPlayState() == 3) && isRecording())) {
            if (this.rtmpRecord) {
                stopRtmpRecord();
            } else {
                super.askStop();
            }
        }
        // stopListener is notified whether or not a stop was actually issued above.
        if (this.stopListener != null) {
            try {
                this.stopListener.onStop();
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    @Override
    public void setRecordQuality(int quality) {
        super.setRecordQuality(quality);
    }

    public int notifySegueStart(int segueid) {
        if (this.seguePlayer != null) {
            this.seguePlayer.onSegueStart(segueid);
        }
        // Always 0, whether or not a segue player was present.
        return 0;
    }

    public int notifySegueProgress(int segueId) {
        if (this.seguePlayer != null) {
            this.seguePlayer.onSegueProgress(segueId);
            // Each progress notice also sends the matching done notice straight away with the same
            // id.
            this.seguePlayer.onSegueProgressDone(segueId);
        }
        return 0;
    }

    public void setRecordGain(int gain) {
        // No null or prepared check is made, unlike setPlayVolume, so the player must already
        // exist.
        this.player.setRecordGain(gain);
    }

    public void notifySegueUpdate(int segueid, int percent, boolean isUpdate) {
        if (this.seguePlayer != null) {
            this.seguePlayer.onSegueUpdate(segueid, percent, isUpdate);
        }
    }

    public void setPlayVolume(int gain) {
        // Calls made before the player is prepared are dropped silently.
        if (isPrepared()) {
            this.player.setPlayVolume(gain);
        }
    }

    /**
     * Does nothing in this class; SegueRecorderManager supplies the merge.
     */
    public void mergeSegueFiles(String originRecordFile, String betweenAccompanyFile, int firstFileStartMs, int betweenStartMs, int fileHandBetweenStartMs, int fileHandBetweenEndMs, int delayTime, MergeSegmentListener listener) {
    }

    @Override
    public int getRecorderType() {
        return 4;
    }

    public void stopRtmpRecord() {
        KtvLogger.debug("KtvRecorderManager", "stopRTMPRecord");
        // rtmpStopped makes the stop run at most once. Clearing rtmpRecord sends later askStop
        // calls to the base askStop.
        if (!this.rtmpStopped) {
            this.rtmpRecord = false;
            this.rtmpStopped = true;
            try {
                // Waits 100 ms before stopping. If interrupted, the exception is logged and the
                // stop still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                DebugLog.e(e1);
            }
            // Uses the base stop, so no segment is saved or renamed on this path.
            super.stopRecordingSegment();
            PlayStateHelper.unregister(this.spacerView);
        }
    }
}
