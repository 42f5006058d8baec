package com.zaltatro.common.player.base;

import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.common.player.kugouplayer.RecordController;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the native record controller: starts a recording (alone, over an accompaniment, or from
 * a full parameter set), stops it segment by segment, keeps its state, position and settings, and
 * tells its listeners. It takes the audio output from the other players when it starts.
 */
public class RecorderManager implements PlaybackAskListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_ERROR = 5;
    /** Error what: the recorder could not start. */
    public static final int ERROR_START = 1;

    private static final String TAG = "RecorderManager";

    protected RecordController player;
    /** This recorder's member in the play control, under its recorder type. */
    protected final PlayControlMember spacerView = new PlayControlMember(this) {
        @Override
        public int getId() {
            return getRecorderType();
        }
    };

    private final List<LyricsParser> listeners = new CopyOnWriteArrayList<>();
    private volatile int recordState = STATE_IDLE;
    private String outputPath;
    private int recordQuality;
    private int ktvMode;
    private int ktvRole;
    private int ktvVolume;
    private boolean ktvVolumeSet;
    private boolean muted;
    private boolean playVumeter;
    private boolean recordVumeter;
    private String deviceId;
    private final java.util.Map<Integer, Boolean> options = new java.util.HashMap<>();
    /** Recorded time of the segments already stopped, ms. */
    private long recordedMs;
    /** elapsedRealtime when the running segment started; 0 when none runs. */
    private long segmentStartedAt;
    private long segmentEndMs = -1;
    /** Set by stop(): the next start begins a new recording, its time from 0. */
    private boolean stopped;

    protected RecorderManager() {
    }

    private boolean ensurePlayer() {
        if (player == null) {
            player = new RecordController();
            if (muted) {
                player.setRecordGain(0);
            }
            if (ktvVolumeSet) {
                player.setPlayVolume(ktvVolume);
            }
            initSeguePlayer();
        }
        return player != null;
    }

    /** Called once the record controller is made, for the segue state of a subclass. */
    protected void initSeguePlayer() {
    }

    public void addRecordListener(LyricsParser listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRecordListener(LyricsParser listener) {
        listeners.remove(listener);
    }

    public void startRecord(String path, int format) {
        RecordController.RecordParam param = new RecordController.RecordParam();
        param.destpath = path;
        param.formattype = format;
        begin(param);
    }

    /** startRecordSection names the part of the song that is sung; the native recorder marks it. */
    public void startAccompanyRecord(String accompanyPath, long startMs, long endMs, String destpath, int formatType, long startRecordMs, String startRecordSection) {
        RecordController.RecordParam param = new RecordController.RecordParam();
        param.accompany = accompanyPath;
        param.startMs = startMs;
        param.endMs = endMs;
        param.destpath = destpath;
        param.formattype = formatType;
        param.startRecordMs = startRecordMs;
        begin(param);
    }

    /** Only a RecordController.RecordParam starts a recording; any other object is an error. */
    public void startRecordWithParam(Object param) {
        if (param instanceof RecordController.RecordParam) {
            begin((RecordController.RecordParam) param);
        } else {
            notifyError(ERROR_START, 0);
        }
    }

    private void begin(RecordController.RecordParam param) {
        ensurePlayer();
        outputPath = param.destpath;
        if (stopped) {
            stopped = false;
            recordedMs = 0;
        }
        segmentEndMs = -1;
        PlayStateHelper.acquire(spacerView);
        if (player.start(param)) {
            segmentStartedAt = SystemClock.elapsedRealtime();
            setRecordState(STATE_RECORDING);
            for (LyricsParser l : listeners) {
                try {
                    l.onStartRecord();
                } catch (RemoteException e) {
                    DebugLog.e(e);
                }
            }
        } else {
            PlayStateHelper.unregister(spacerView);
            notifyError(ERROR_START, -1);
        }
    }

    public void setRecordState(int state) {
        recordState = state;
    }

    public int getStatus() {
        return recordState;
    }

    public boolean isPrepared() {
        int state = recordState;
        return state == STATE_PREPARED || state == STATE_RECORDING || state == STATE_PAUSED;
    }

    protected void notifyError(int what, int extra) {
        setRecordState(STATE_ERROR);
        for (LyricsParser l : listeners) {
            try {
                l.onError(what, extra);
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    /** Ends the running segment; the recorder stays ready for the next one. */
    public void stopRecordingSegment() {
        if (endSegment()) {
            setRecordState(STATE_PAUSED);
            for (LyricsParser l : listeners) {
                try {
                    l.onPause();
                } catch (RemoteException e) {
                    DebugLog.e(e);
                }
            }
        }
    }

    private boolean endSegment() {
        if (segmentStartedAt == 0) {
            return false;
        }
        recordedMs += SystemClock.elapsedRealtime() - segmentStartedAt;
        segmentStartedAt = 0;
        if (player != null) {
            player.stop();
        }
        return true;
    }

    /** The song time (ms) at which the running segment ends; the segment is ended here. */
    public void setSegmentEndMs(long endms) {
        segmentEndMs = endms;
        if (endSegment()) {
            setRecordState(STATE_PAUSED);
        }
    }

    /** Ends the recording and tells the listeners it is complete. */
    public void stop() {
        endSegment();
        stopped = true;
        setRecordState(STATE_STOPPED);
        PlayStateHelper.unregister(spacerView);
        for (LyricsParser l : listeners) {
            try {
                l.onCompletion();
            } catch (RemoteException e) {
                DebugLog.e(e);
            }
        }
    }

    protected void releaseResources() {
        endSegment();
        player = null;
        recordedMs = 0;
        setRecordState(STATE_IDLE);
        PlayStateHelper.unregister(spacerView);
    }

    public void setOutputPath(String outputFilePath) {
        outputPath = outputFilePath;
    }

    /** Another player took the output: the running segment ends. */
    @Override
    public void askStop() {
        DebugLog.d(TAG, "askStop state=" + recordState);
        stopRecordingSegment();
    }

    /** The recorder keeps its volume while another player speaks. */
    @Override
    public void askPauseVolume() {
    }

    @Override
    public void askResumeVolume() {
    }

    public void setRecordQuality(int quality) {
        recordQuality = quality;
    }

    public int getRecorderType() {
        return 0;
    }

    /**
     * The recorder's status on the players' scale (KGPlayer.STATUS_*), as the segue screen reads
     * it for its recorder and its player alike: 5 while recording, 6 paused, 7 stopped.
     */
    public int getCount() {
        switch (recordState) {
            case STATE_PREPARED:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_PREPARED;
            case STATE_RECORDING:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_STARTED;
            case STATE_PAUSED:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_PAUSED;
            case STATE_STOPPED:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_STOPPED;
            case STATE_ERROR:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_ERROR;
            default:
                return com.zaltatro.common.player.kgplayer.KGPlayer.STATUS_IDLE;
        }
    }

    /** The recorded time so far, ms, the running segment included. */
    public long getPosition() {
        long running = segmentStartedAt == 0 ? 0 : SystemClock.elapsedRealtime() - segmentStartedAt;
        return recordedMs + running;
    }

    /** The recorded length: up to the segment end when one was set, else the recorded time. */
    public long getDuration() {
        return segmentEndMs >= 0 ? segmentEndMs : getPosition();
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Whether the play and record level meters are reported. */
    public void setFlags(boolean playVumeter, boolean recordVumeter) {
        this.playVumeter = playVumeter;
        this.recordVumeter = recordVumeter;
    }

    public void setOption(int cmd, boolean value) {
        options.put(cmd, value);
    }

    public void setKtvMode(int mode) {
        ktvMode = mode;
    }

    public void setKtvRole(int role) {
        ktvRole = role;
    }

    /** The accompaniment volume under the voice. */
    public void setKtvVolume(int volume) {
        ktvVolume = volume;
        ktvVolumeSet = true;
        if (player != null) {
            player.setPlayVolume(volume);
        }
    }

    /** Mutes the microphone: the recording goes on, silent. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setRecordGain(muted ? 0 : 100);
        }
    }
}
