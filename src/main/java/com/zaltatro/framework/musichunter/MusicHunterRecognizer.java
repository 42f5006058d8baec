/*
 * Records microphone audio or reads a PCM file, cuts it into one-second slices, turns each slice
 * into a fingerprint on a worker thread and sends it online until a result arrives or the last
 * slice is sent. Live audio arrives through the RecognizeListener callbacks into a SliceBuffer;
 * processPcm appends each slice to the record file and queues a FingerprintTask. The task reaches
 * fingerprintSlice and then recognizeOnline, which reuses one RecognizeRequest per session.
 * Results, errors and volume go through the main handler to the RecognizeCallback. A lock guards
 * the recording and stopped flags, and a generation counter makes queued tasks from an earlier or
 * stopped session drop out. Stopping resets state later, on a separate worker.
 */
package com.zaltatro.framework.musichunter;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musichunter.fp2013.Fingerprint2013;
import com.zaltatro.framework.musichunter.fp2013.FingerprintConfig;
import com.zaltatro.framework.musichunter.fp2013.FingerprintHumph;
import com.zaltatro.framework.musichunter.fp2013.FingerprintMaker;
import com.zaltatro.framework.musichunter.fp2013.RecordEngine;
import com.zaltatro.framework.musichunter.fp2013.RecognizeListener;
import com.zaltatro.framework.musichunter.fp2013.SliceBuffer;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.CloseRequest;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.MusicIdentifyUploader;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeRequest;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;
import com.zaltatro.framework.service.util.ServiceLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicHunterRecognizer implements RecognizeListener {

    /**
     * Static, so every instance shares it. Each start sets it to 15 for types 0 and 2, or 20
     * otherwise. It caps the slices onAudioBuffer accepts and sets the request timeout to
     * maxSlices * 1000 ms.
     */
    private static int maxSlices = 15;

    /**
     * One queued unit of fingerprint work. It holds the generation and maker read when the task
     * was queued, so a restart that replaces the maker does not redirect older tasks. It also
     * holds the PCM bytes, the chunk end time and whether this is the final slice.
     */
    private class FingerprintTask {
        int generation;
        byte[] pcm;
        int timeMs;
        boolean last;
        FingerprintMaker maker;
    }

    /**
     * Collects PCM from the record engine; reset with true whenever a fresh engine recording
     * begins.
     */
    private SliceBuffer sliceBuffer = new SliceBuffer();
    private RecordEngine recordEngine;

    /**
     * True from a successful start until StopWorker handles MSG_RESET; read and written under
     * lock.
     */
    private boolean recording = false;
    /**
     * Set by the first stopInternal of a session and cleared by resetState; together with
     * generation it decides whether a queued task may still run.
     */
    private boolean stopped = false;
    private boolean cancelled = false;

    private int errorCode = 1;

    /**
     * Count of live slices already handed to processPcm; resetState sets it back to 0.
     */
    private int lastSlices = 0;
    /**
     * Elapsed time of the request that ended recognition; passed with the success callback and
     * then cleared to 0.
     */
    private int tempTime;

    /**
     * Guards recording, stopped and the start, stop and reset transitions.
     */
    private Object lock = new Object();
    private Fingerprint2013 fingerprinter;
    private FingerprintHumph humph;
    private FingerprintMaker maker;
    /**
     * Created on the first fingerprint sent in a session and reused for later slices; cancelled
     * and cleared on stop or reset.
     */
    private RecognizeRequest currentRequest;

    /**
     * Zero means formatElapsed prints no time prefix.
     */
    private long startNanos;
    private boolean verbose;
    private String mid;
    /**
     * New for each start; sent as the fingerprint id with every request, the close request and the
     * voice upload.
     */
    private long uniqueId;
    private RecognizeCallback callback;

    private FingerprintWorker fingerprintWorker;
    private VoiceRecognizeWorker voiceWorker;
    private StopWorker stopWorker;
    /**
     * Incremented on each start and on the first stop of a session; a task whose saved value no
     * longer matches is skipped.
     */
    private AtomicInteger generation;
    private boolean recognizeEnabled;
    /**
     * Expected fingerprint count. It is copied into a new request's count when nonzero, and
     * lowered by one for each slice that yields no fingerprint before a request exists.
     */
    private int sliceCount;
    /**
     * Request count saved when a stop cancels the current request; reported with
     * onRecognizeCancel.
     */
    private int attemptCount;
    private CloseRequest closeRequest;
    private boolean sliceSent; // 当前是否有新slice发送
    private boolean lastSent; // 当前发送的是否是最后一片
    private boolean resultReported; // 是否已经上报识别结果
    private int requestIndex; // 用于统计请求次数

    private boolean recordFinished;
    private boolean autoMode;
    private boolean autoStarted;
    /**
     * Type 1 changes several paths: the engine gets 21 instead of 16, file slices are 32000 bytes,
     * the slice cap is maxSlices - 8, and the voice path may run.
     */
    private int recordType;
    /**
     * Null during a file run; live runs point it at a new .pcm file under the music hunter
     * directory.
     */
    private String recordPath;

    private final int MSG_RECORD_STOP = 1;
    private final int MSG_RECORD_FINISHED = 2;
    private final int MSG_MUSIC_RESULT = 3;
    private final int MSG_VOLUME = 4;
    private final int MSG_SAMPLES = 5;
    private final int MSG_ERROR = 6;
    private final int MSG_RESET = 7;
    private final int MSG_AUDIO_FAIL = 10;
    private final int MSG_RECOGNIZE_FAIL = 11;
    private final int MSG_SHUTDOWN = 12;


    /**
     * Makes sure the directory for record files exists, so recreateFile and appendBytes can write
     * there; a failure is only logged.
     */
    private void createDirectories() {
        File dir = new LocalFile(StoragePaths.musicHunterDir);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * stop() queues a MSG_RECORD_FINISHED message, but removeCallbacksAndMessages then removes it
     * along with every other pending message. Because callback is also nulled, release gives the
     * callback no finish event. Pending fingerprint tasks are dropped too.
     */
    public void release() {
        if (recordEngine != null && recordEngine.isRecording())
            recordEngine.stop();
        stop();
        if (fingerprintWorker != null) {
            fingerprintWorker.removeCallbacksAndInstructions(null);
        }
        handler.removeCallbacksAndMessages(null);
        callback = null;
    }


    /**
     * Turns posted messages into callback calls on the handler's own thread. Every case checks
     * callback for null, because release clears it while messages may still be queued.
     */
    private Handler handler = new SafeHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 实际上没用
                case MSG_RECORD_STOP:
                    autoStarted = true;
                    if (callback != null) {
                        callback.onRecognizeCancel(attemptCount);
                    }
                    break;
                case MSG_RECORD_FINISHED:
                    // A Boolean set by cancel(); true when the caller asked for a cancel rather
                    // than a plain stop.
                    boolean cancel = (Boolean) msg.obj;
                    if (callback != null) {
                        callback.onRecognizeFinish(recordPath, recordType, cancel);
                    }
                    break;
                case MSG_MUSIC_RESULT:
                    // While autoMode and autoStarted are both true, onAudioBuffer only buffers
                    // audio, until autoSendFirstSlice clears the flag.
                    autoStarted = true;
                    if (callback != null) {
                        RecognizeResult recognizeResult = (RecognizeResult) msg.obj;
                        // Match ids come from the result's info. When the result or its info is
                        // null, an empty array is passed instead; this covers the empty result
                        // posted when recognition is disabled. tempTime is cleared afterwards so a
                        // later success does not report an old value.
                        callback.onRecognizeSuccess(recognizeEnabled, (RecognizeResult) msg.obj,
                                recognizeResult != null && recognizeResult.getInfo() != null ? recognizeResult.getInfo().getMatchIds() : new long[0], recordPath, tempTime, recordType);
                        tempTime = 0;
                    }
                    break;
                case MSG_VOLUME:
                    double volume = (Double) msg.obj;
                    if (callback != null) {
                        callback.onVolumeChanged(volume);
                    }
                    break;
                case MSG_ERROR:
                    // Defaults to 3 when no Integer code is attached, as with the empty message
                    // sent when the fingerprint library is not loaded. onRecordInitError attaches
                    // its own flag.
                    int retCode = 3;
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        retCode = (Integer) msg.obj;
                    }
                    if (callback != null) {
                        callback.onRecognizeError(retCode);
                        callback.onRecognizeCancel(attemptCount);
                    }
                    break;
                case MSG_AUDIO_FAIL:
                    if (callback != null) {
                        callback.onRecognizeAbort(3);
                    }
                    break;
                case MSG_SHUTDOWN:
                    // Arrives 1000 ms after sendShutdown.
                    finishLastSlice();
                    break;
                case MSG_RECOGNIZE_FAIL:
                    RecognizeResult result = (RecognizeResult) msg.obj;
                    if (callback != null) {
                        callback.onRecognizeFail(result);
                    }
                    break;
            }
        }
    };


    /**
     * Creates the fingerprint, voice and stop workers. It also reads the verbose flag and the mid
     * once, and makes sure the record directory exists.
     */
    public MusicHunterRecognizer(RecognizeCallback callback) {
        generation = new AtomicInteger(0);
        recognizeEnabled = true;
        this.callback = callback;
        fingerprintWorker = new FingerprintWorker("MusicHunter2013");
        voiceWorker = new VoiceRecognizeWorker("VoiceRecognize");
        stopWorker = new StopWorker("stop");
        verbose = DebugLog.isVerboseEnabled();
        mid = readMid();
        createDirectories();
    }


    // 开始录制
    public void startRecording(int type) {
        // Like startWithRecord, this sets the slice limit from the type before anything else, so a
        // call to setMaxSlices made earlier is overwritten.
        recordType = type;
        if (recordType == 0 || recordType == 2) {
            maxSlices = 15;
        } else {
            maxSlices = 20;
        }

        // The path is the music hunter directory plus the current time in milliseconds plus
        // ".pcm", giving one new file per session.
        StringBuffer mRecordingFilePath = new StringBuffer();
        mRecordingFilePath.append(StoragePaths.musicHunterDir);
        mRecordingFilePath.append(System.currentTimeMillis());
        mRecordingFilePath.append(".pcm");

        if (DebugLog.isDebug) {
            DebugLog.debug("hch-debug", "start recordType = " + type + " mIsRecording = " + recording + " automode = " + autoMode);
        }
        // 录音引擎
        if (recordEngine == null || !recordEngine.isRecording()) {
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-auto", "init record");
            }
            // A new engine is made only when none is running. An engine already running, such as
            // one started by autoStartRecording, is kept along with its listener.
            recordEngine = new RecordEngine(recordType);
            recordEngine.setListener(this);
        }
        // 初始化指纹
        synchronized (lock) {
            // A second start during a session returns without touching any state. A missing
            // fingerprint library posts MSG_ERROR without a code, so the callback sees error 3.
            if (recording) {
                return;
            } else if (!Fingerprint2013.loadOK()) {
                ServiceLog.write("musichunter", "start fasle");
                handler.sendEmptyMessage(MSG_ERROR);
                return;
            }
            ServiceLog.write("musichunter", "start success");
            recordFinished = false;
            resultReported = false;
            recordPath = mRecordingFilePath.toString();
            // Leaves an empty file, so the slices appended afterwards start from zero bytes.
            recreateFile(recordPath);
            recording = true;
            sliceSent = false;
            lastSent = false;
            // Bumping the generation here invalidates any task still queued from the previous
            // session.
            generation.incrementAndGet();
            prepareFingerprint();
        }

        if (callback != null) {
            callback.onRecognizeStart();
        }
        uniqueId = generateUniqueId();
        // Restarting at 0 makes the first request of this session carry fpIndex 1.
        requestIndex = 0;
        startNanos = System.nanoTime();
        // 开启录音
        if (!recordEngine.isRecording()) {
            // The buffer is cleared only when the engine starts here. With an engine already
            // running in auto mode, the buffered audio stays for autoSendFirstSlice.
            sliceBuffer.reset(true);
            if (recordType == 1) {
                recordEngine.start(21, false, autoMode);
            } else {
                recordEngine.start(16, false, autoMode);
            }
        }
        // Resets the expected fingerprint count to the limit chosen for this type.
        sliceCount = maxSlices;
    }

    //重建文件
    private void recreateFile(String path) {
        // Deletes any existing file and creates an empty one. A creation failure is ignored; later
        // appendBytes calls then fail, and processPcm reports onRecognizeTimeout.
        final File file = new LocalFile(path);
        if (file.exists()) {
            FileUtils2.deleteFile(file);
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            //nothing
        }
    }


    /** The file of the recording that runs now or ran last; null before a recording or for a file run. */
    public String getRecordPath() {
        return recordPath;
    }

    /**
     * Decimal form of the current session id; gives the same text as getUniqueIdString.
     */
    public String getUniqueId() {
        return String.valueOf(uniqueId);
    }

    /**
     * Recognizes an existing PCM file instead of the microphone; the type comes from the static
     * current tab of the fragment. Setting recordPath to null means nothing is written to disk. It
     * also makes fingerprintSlice compute the volume level itself, and onRecordVolume ignore the
     * engine's volume.
     */
    public void startWithRecord(final String recordFile) {
        recordType = NewAudioIdentifyFragment.sCurrentTab;
        if (recordType == 0 || recordType == 2) {
            maxSlices = 15;
        } else {
            maxSlices = 20;
        }
        recordPath = null;
        recordFinished = false;
        resultReported = false;


        // 初始化指纹
        synchronized (lock) {
            if (recording) {
                return;
            } else if (!Fingerprint2013.loadOK()) {
                ServiceLog.write("musichunter", "startWithRecord fasle");
                handler.sendEmptyMessage(MSG_ERROR);
                return;
            }
            ServiceLog.write("musichunter", "startWithRecord success");
            recording = true;
            sliceSent = false;
            lastSent = false;
            generation.incrementAndGet();
            prepareFingerprint();
        }
        if (callback != null) {
            callback.onRecognizeStart();
        }
        uniqueId = generateUniqueId();
        requestIndex = 0;

        // Runs on the background executor, so the caller returns as soon as the session is set up.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // maker is null if a stop and reset ran before this task started; in that case
                // nothing is sent.
                if (maker == null)
                    return;

                byte[] copyBuffer = FileUtils2.readBytes(recordFile);
                int sliceLenth = 16000;
                if (recordType == 1) {
                    sliceLenth = 32000;
                }
                // Rounds up so a short tail becomes its own slice. For a 40000-byte type 0 file:
                // 40000 / 16000 = 2 with 8000 left over, so there are 3 slices and the third holds
                // 8000 bytes. Only the last one is marked as the end.
                int sumSlice = (copyBuffer.length / sliceLenth) + ((copyBuffer.length % sliceLenth > 0) ? 1 : 0);
                sliceCount = sumSlice;
                for (int i = 0; i < sumSlice; i++) {
                    byte[] data2 = Arrays.copyOfRange(copyBuffer, i * sliceLenth, Math.min((i + 1) * sliceLenth, copyBuffer.length));
                    RecognizeCallback cb = callback;
                    if (data2 != null && data2.length > 0 && cb != null) {
                        double db = computeDb(data2);
                        cb.onProgressUpdate(db, true);
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.trace("frankchan", "i == sumSlice - 1: " + (i == sumSlice - 1));
                    }
                    ServiceLog.write("musichunter", "i == sumSlice - 1: " + (i == sumSlice - 1));
                    // In file runs the time value passed is the slice length in bytes, not a
                    // millisecond count.
                    enqueueFingerprint(generation.get(), data2, (i == sumSlice - 1), data2.length);
                    // The prepare callback fires once the second slice has been queued.
                    if (i == 1 && cb != null) {
                        cb.onRecognizePrepare();
                    }
                }
            }
        });
    }

    /**
     * Disables a user preference key first. If voice instructions (code 10086) are still pending,
     * it drops them and marks sliceSent, so the delayed finishLastSlice will send the close
     * request.
     */
    public void sendShutdown() {
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-debug", "sendShutdown mUniqueID = " + uniqueId + " autoMode = " + autoMode);
        }
        UserPrefs.setKey185Enabled(false);
        if (voiceWorker != null && voiceWorker.hasInstructions(10086)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-debug", "sendShutdown mVoiceRecognizeHandler has message");
            }
            sliceSent = true;
            voiceWorker.removeCallbacksAndInstructions(null);
        }

        handler.sendEmptyMessageDelayed(MSG_SHUTDOWN, 1000);
    }

    /**
     * A no-op unless recording. The engine stops here only outside auto mode, and only the first
     * stop of a session bumps the generation. recording stays true until StopWorker processes the
     * reset, so a start made in between returns early.
     */
    private void stopInternal(boolean cancel) {
        if (DebugLog.isDebug) {
            DebugLog.trace("frankchan", "stop");
        }
        ServiceLog.write("musichunter", "stop");

        synchronized (lock) {
            if (!recording) {
                return;
            }
            if (recordEngine != null && !autoMode) {
                recordEngine.stop(); // 停止录音
                sliceBuffer.reset(true);
            }
            if (!stopped) {
                stopped = true;
                generation.incrementAndGet();
            }

            if (currentRequest != null) {
                currentRequest.cancel();
                // Saves the request count before the request is dropped; the cancel callbacks
                // report it.
                attemptCount = currentRequest.getRequestCount();
                currentRequest = null;
            }
        }
        sendStopInstruction(cancel);
    }

    /**
     * True while the session is not stopped and no start or stop has happened since the task was
     * queued; checked before the maker is used.
     */
    private boolean isGenerationCurrent(int gen) {
        synchronized (lock) {
            return !stopped && generation.get() == gen;
        }
    }

    /**
     * The same test, run again after the fingerprint is made, because a stop may have happened
     * while make ran.
     */
    private boolean isGenerationActive(int gen) {
        synchronized (lock) {
            return !stopped && generation.get() == gen;
        }
    }

    /**
     * A stop is a cancel with the user-cancel flag set to false.
     */
    public void stop() {
        cancel(false);
    }

    /**
     * Posts MSG_RECORD_FINISHED with the flag before stopping, so the finish callback comes ahead
     * of any later messages. When not recording, it returns with no callback.
     */
    public void cancel(boolean cancel) {
        synchronized (lock) {
            if (!recording) {
                return;
            }
        }

        cancelled = true;
        Message msg = Message.obtain();
        msg.what = MSG_RECORD_FINISHED;
        msg.obj = cancel;
        handler.sendMessage(msg);
        ServiceLog.write("musichunter", "cancel()");
        stopInternal(cancel);
    }

    /**
     * Called under lock from both start paths. resetState(false) releases the previous maker and
     * cancels any request. The fingerprinter and humph objects are made once and reused, while the
     * close request and maker are rebuilt for the current recordType.
     */
    private void prepareFingerprint() {
        resetState(false);
        if (fingerprinter == null) {
            fingerprinter = new Fingerprint2013();
        }
        if (humph == null) {
            humph = new FingerprintHumph();
        }
        closeRequest = new CloseRequest(mid, recordType);
        maker = new FingerprintMaker(fingerprinter, humph, recordType);
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-debug", "init recordType = " + recordType);
        }
    }

    /**
     * The start paths pass false and StopWorker passes true; the flag goes straight to
     * sliceBuffer.reset. Releasing the maker makes enqueueFingerprint drop later tasks until the
     * next prepareFingerprint.
     */
    private void resetState(boolean onlySliceBuffer) {
        if (maker != null) {
            maker.release();
            maker = null;
        }
        lastSlices = 0;
        sliceBuffer.reset(onlySliceBuffer);
        startNanos = 0;
        stopped = false;
        cancelled = false;
        errorCode = 1;
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    // PCM数据回调
    @Override
    public void onAudioBuffer(final byte[] data, int length) {
        if (DebugLog.isDebug) {
            DebugLog.debug("zwk_music", "onAudioBuffering :" + lastSlices);
        }

        // Further work happens only when append returns true. In auto mode, before
        // autoSendFirstSlice runs, audio is only buffered.
        if (sliceBuffer.append(data, length, false)) {
            if (autoMode && autoStarted) {
                return;
            }
            int slices = sliceBuffer.getSliceCount();
            if (verbose) {
                int t = slices * 1000;
                logTimed("" + t + "ms resample valid");
                ServiceLog.write("musichunter", "" + t + "ms resample valid");
                if (DebugLog.isDebug) {
                    DebugLog.debug("hch-auto", "onAudioBuffer normal" + t + " slices = " + slices);
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("hch-debug", "onAudioBuffer normal" + t + " slices = " + slices + " MaxSlice = " + maxSlices + " size = " + length);
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("zwk_test4", "slices :" + slices + " mLastSlices:" + lastSlices + " MAX_SLICES:" + maxSlices);
            }
            // After StopWorker clears recording, late buffers from the engine are dropped.
            synchronized (lock) {
                if (!isRecording()) {
                    return;
                }
            }
            // lastSlices grows by one per call, so each buffer sends at most one slice. With 15 as
            // the limit, slice counts 1 to 15 lead to processPcm(0, 1) through processPcm(14, 1),
            // and a 16th slice is ignored.
            if (slices > lastSlices && slices <= maxSlices) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("zwk_test5", "slices :" + slices + " mLastSlices:" + lastSlices + " MAX_SLICES:" + maxSlices);
                }

                int sliceFrom = lastSlices++;
                int newSlice = 1;
                if (DebugLog.isDebug) {
                    DebugLog.info("PCM BUFFER", "PCM BUFFER push buffer recognizeXiaokong " + sliceFrom + " " + lastSlices);
                }
                processPcm(sliceFrom, newSlice);
                // In manual mode the prepare callback fires right after the first slice is handed
                // on.
                if (!autoMode && lastSlices == 1) {
                    callback.onRecognizePrepare();
                }
            }
        }
    }

    /**
     * Averages the absolute values of 16-bit little-endian samples, scales by 32767 and converts
     * to decibels, capped at 0. For example, an average of 3277 gives about 0.1 and so about -20
     * dB.
     */
    private double computeDb(byte[] buffer) {
        int temp;
        int value = 0;
        short[] audioData = new short[(buffer.length / 2)]; // 分配空间
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData);
        for (int i = 0; i < audioData.length; i++) {
            temp = Math.abs(audioData[i]);
            value += temp;
        }
        int average = value / audioData.length;
        double rms = average / 32767.0f;
        double tmpDb = 20.0f * Math.log10(rms);
        if (tmpDb > 0.0f)
            tmpDb = 0.0f;

        return tmpDb;
    }

    /**
     * Reads the newest slices, trims the buffer to the bytes actually read, and reports their dB
     * value. It then decides whether this is the final slice, appends the audio to the record
     * file, and either queues a fingerprint or, with recognition disabled, ends the session. The
     * generation is read on entry so the task belongs to this moment of the session.
     */
    public void processPcm(final int sliceFrom, final int newSlice) {
        final int gen = generation.get();
        if (stopped)
            return;
        if (DebugLog.isDebug) {
            DebugLog.info("PCM BUFFER", "PCM BUFFER recognizeXiaokong " + sliceFrom + " " + newSlice);
        }
        final byte[] chunkBuffer = new byte[sliceBuffer.getSliceSize(recordType) * newSlice];
        int ret = sliceBuffer.readSlices(sliceFrom, newSlice, chunkBuffer, 0);
        if (DebugLog.isDebug) {
            DebugLog.debug("hch-auto", "lastSlice = " + sliceFrom + " ret = " + ret);
        }
        if (ret <= 0 || stopped) {
            return;
        }

        byte[] copyBuffer = chunkBuffer;
        if (ret < chunkBuffer.length) {
            copyBuffer = java.util.Arrays.copyOfRange(chunkBuffer, 0, ret);
        }


        if (copyBuffer != null && copyBuffer.length > 0) {
            double db = computeDb(copyBuffer);
            callback.onProgressUpdate(db, false);
        }
        // For type 1 the cap is maxSlices - 8, which is 12 with the default 20. For other types it
        // is maxSlices, so with 15 the slice read from index 14 ends the audio.
        final int maxSlice;
        if (recordType == 1) {
            maxSlice = maxSlices - 8;
        } else {
            maxSlice = maxSlices;
        }

        final boolean pcmEnd = sliceFrom + newSlice == maxSlice;

        if (DebugLog.isDebug) {
            DebugLog.debug("zwk_test3", "maxSlices:" + maxSlice + " lastSlice:" + sliceFrom + " newSlice:" + newSlice);
        }

        if (pcmEnd && DebugLog.isDebug) {
            DebugLog.debug("hch-debug", "pcmEnd = true 开始算指纹");
        }
        // For type 1, slices past the cap return before being written or fingerprinted.
        if (sliceFrom + newSlice > maxSlice && recordType == 1) { // 超过最大片数，不再发送片段
            return;
        }

        // A failed write only reports onRecognizeTimeout; fingerprinting still goes on.
        if (!FileUtils2.appendBytes(recordPath, copyBuffer)) {
            callback.onRecognizeTimeout();
        }if (!recognizeEnabled) {
            // With recognition disabled, audio is still saved. At the last slice the session stops
            // and an empty result is posted, so the callback gets onRecognizeSuccess with no match
            // ids.
            if (pcmEnd) {
                stopInternal(false);
                postMusicResult(new RecognizeResult());
            }
            return;
        }

        // End time of the chunk: the slice read from index 2 gives 3000 ms, which shows as "3.0"
        // seconds.
        int chunkTime = 1000 * (sliceFrom + newSlice);

        enqueueFingerprint(gen, copyBuffer, pcmEnd, chunkTime);

    }

    /**
     * Runs on the fingerprint worker while the task's maker is held. It skips stale tasks, makes
     * the fingerprint, handles empty output and sends the result online if the session is still
     * current.
     */
    private void fingerprintSlice(FingerprintMaker maker, int gen, byte[] copyBuffer, boolean pcmEnd, int chunkTime) {
        if (!isGenerationCurrent(gen))
            return;

        // Only file runs have no record path; their volume level comes from the PCM itself.
        if (recordPath == null) {
            reportLevel(copyBuffer, chunkTime);
        }

        String second = String.valueOf(chunkTime / 1000.0);
        // make writes into a buffer of sampleRate * 2 bytes. info[0] is the status and info[1] the
        // fingerprint length. A null info or a negative status is logged and nothing is sent.
        byte[] data = new byte[RecordEngine.sampleRate * 2];
        int[] info = maker.make(copyBuffer, data, pcmEnd);
        if (info != null && info[0] >= 0) {
            if (info[0] == 0) {
                logTimed("小孔 " + second + "s 未输出指纹");
                ServiceLog.write("musichunter", "小孔 " + second + "s 未输出指纹");
                // A slice with no fingerprint lowers the expected count: sliceCount if no request
                // exists yet, otherwise the request's own count.
                if (currentRequest == null) {
                    sliceCount--;
                } else {
                    currentRequest.count--;
                }
            } else {
                if (verbose) {
                    logTimed("小孔 " + second + "s 指纹大小：" + info[1]);
                    ServiceLog.write("musichunter", "小孔 " + second + "s 指纹大小：" + info[1]);
                }
            }
        } else {
            logTimed("小孔 " + second + "s 指纹生成失败，返回：" + (info != null ? String.valueOf(info[0]) : "null"));
            ServiceLog.write("musichunter", "小孔 " + second + "s 指纹生成失败，返回：" + (info != null ? String.valueOf(info[0]) : "null"));
            return;
        }

        byte[] fingerprint = java.util.Arrays.copyOfRange(data, 0, info[1]);

        // For types other than 1, an empty final fingerprint is replaced by a fixed non-empty byte
        // array, with a different one in test mode, so the final request is still sent. Other
        // empty fingerprints reach recognizeOnline and are dropped there.
        if (fingerprint.length == 0) {
            if (pcmEnd) {
                if (recordType != 1) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("frankchan", "最後一片指紋為空");
                    }
                    ServiceLog.write("musichunter", "最後一片指紋為空");
                    if (FingerprintConfig.getInstance().isTestMode())
                    {
                        fingerprint = new byte[]{20, -5, -117, 87, -38, 7, 108, 96, 2};
                    } else {
                        fingerprint = new byte[]{0, 0, 0, 0, 0, 0};
                    }
                }
            }
        }

        if (!isGenerationActive(gen)) {
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-auto", "!lockTask(taskId) return false");
            }
            return;
        }
        // Flag 1 selects the "小孔" log prefix; the maker's request type is passed on for the
        // request.
        recognizeOnline(fingerprint, second, chunkTime, 1,
                pcmEnd, gen, maker.getRequestType());
    }

    /**
     * Used only in file runs. A null array posts 0, and audio with no windows or a zero sum posts
     * 0.1.
     */
    private void reportLevel(byte[] data, int t) {
        if (data != null) {
            // Reads the odd bytes, which are the high bytes of little-endian 16-bit samples, as
            // signed magnitudes from 0 to 128. It keeps the peak for each window of sampleRate /
            // 1000 samples and averages the squared peaks.
            int step = (RecordEngine.sampleRate / 1000);
            int count = 0;
            long sum = 0;
            int max = 0;
            int sCount = 0;
            for (int i = 1; i < t; i += 2) {
                int v = data[i] & 0xff;
                if (v < 128) {
                    if (v > max)
                        max = v;
                } else {
                    if (256 - v > max)
                        max = 256 - v;
                }
                count++;
                if (count == step || i + 1 == t) {
                    count = 0;
                    sum += max * max;
                    max = 0;
                    sCount++;
                }
            }
            double level;
            if (sum <= 0 || sCount <= 0) {
                level = 0.1;
            } else {
                // For example, a steady peak of 64 gives a mean of 4096, and log1p(4096) /
                // log1p(16384) is about 8.32 / 9.70, or 0.86; the full peak of 128 gives 1.
                level = sum * 1.0 / sCount;
                // 把数据拉平，不然差别太大。
                level = Math.log1p(level) / Math.log1p(Math.pow(128, 2));
            }
            postVolume(level);
        } else {
            postVolume(0);
        }
    }

    @Override
    public void onRecordSamples(int time) {
        if (DebugLog.isDebug) {
            DebugLog.debug("musichunter2013", "record samples: " + time);
        }
        ServiceLog.write("musichunter", "record samples: " + time);
        // The sample count reported by the engine goes to the slice buffer.
        sliceBuffer.setRecordSamples(time);
    }

    public void setAutoMode(boolean model) {
        this.autoMode = model;
    }

    public boolean isAutoMode() {
        return this.autoMode;
    }

    /**
     * True makes onAudioBuffer only buffer audio; autoSendFirstSlice sets it back to false.
     */
    public void setAutoStarted(boolean started) {
        this.autoStarted = started;
    }

    /**
     * Starts the engine in auto mode only if none is running, and always passes 16. It sets
     * autoStarted so incoming audio is only buffered. No session is created, and startRecording
     * later reuses this engine.
     */
    public void autoStartRecording(int recordType) {
        if (recordEngine == null || !recordEngine.isRecording()) {
            if (DebugLog.isDebug) {
                DebugLog.debug("hch-auto", "autoStartReord");
            }
            autoStarted = true;
            sliceBuffer.reset(true);
            recordEngine = new RecordEngine(recordType);
            recordEngine.setListener(this);
            recordEngine.start(16, false, true);
        }

    }

    /**
     * Calls onRecognizePrepare right away on the caller's thread, then works in the background. It
     * writes the first buffered slice, and the second if present, to the record file and queues
     * them with times 1000 and 2000. It then reports both write results and clears autoStarted, so
     * live slices flow through onAudioBuffer again.
     */
    public void autoSendFirstSlice() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isDebug) {
                    DebugLog.debug("hch-auto", "autoSendFirstSlice");
                }
                List<byte[]> data = sliceBuffer.getSlices();
                boolean sliceOneSuccess = false;
                boolean sliceTwoSuccess = false;
                if (data != null && data.size() > 0) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("hch-auto", "autoSendFirstSlice real send one pice datasize = " + data.get(0).length);
                    }
                    sliceOneSuccess = FileUtils2.appendBytes(recordPath, data.get(0));
                    if (sliceOneSuccess && DebugLog.isDebug) {
                        DebugLog.debug("hch-auto", "write slice one success");
                    }
                    enqueueFingerprint(generation.get(), data.get(0), false, 1000);
                    if (DebugLog.isDebug) {
                        DebugLog.info("PCM BUFFER", "PCM BUFFER slice test autoSendFirstSlice1 " + Md5Utils.digestHex(data.get(0)));
                    }
                    if (data.size() >= 2) {
                        enqueueFingerprint(generation.get(), data.get(1), false, 2000);
                        if (DebugLog.isDebug) {
                            DebugLog.info("PCM BUFFER", "PCM BUFFER slice test autoSendFirstSlice2 " + Md5Utils.digestHex(data.get(1)));
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("hch-auto", "autoSendFirstSlice real send two pice datasize = " + data.get(1).length);
                        }
                        sliceTwoSuccess = FileUtils2.appendBytes(recordPath, data.get(1));
                        if (sliceTwoSuccess && DebugLog.isDebug) {
                            DebugLog.debug("hch-auto", "write slie two success");
                        }


                    }
                    if (DebugLog.isDebug) {
                        DebugLog.info("PCM BUFFER", "PCM BUFFER slice test autoSendFirstSlice2 size " + data.size());
                    }
                }
                callback.onStatusUpdate(sliceOneSuccess, sliceTwoSuccess);
                autoStarted = false;
            }
        });
        callback.onRecognizePrepare();
    }

    @Override
    public void onRecordVolume(double volume) {
        // The engine's volume is forwarded only in live runs; file runs post levels from
        // reportLevel.
        if (recordPath != null) {
            postVolume(volume);
        }
    }

    /**
     * Queues the state reset. For type 2, if slices were sent but the final one was not, it calls
     * sendShutdown so the close request still goes out.
     */
    @Override
    public void onRecordEnd(int audioCueTimes, int cueTimes, int errCount) {
        logTimed("录音结束");
        ServiceLog.write("musichunter", "录音结束");
        sendStopInstruction(false);


        if (recordType == 2 && sliceSent && !lastSent) {
            DebugLog.debug("musichunter", "连续识曲一轮结束 没发送最后一篇，close");
            sendShutdown();
        }
    }

    @Override
    public void onRecordError(String tag) {
        logTimed("录音异常：" + tag);
        ServiceLog.write("musichunter", "录音异常：" + tag);
        // Only the "fail_audio" tag leads to onRecognizeAbort(3); every record error queues the
        // reset.
        if (tag.equals("fail_audio")) {
            handler.sendEmptyMessage(MSG_AUDIO_FAIL);
        }

        sendStopInstruction(false);
    }

    /**
     * Saves the flag and queues the reset. The flag is then posted as the MSG_ERROR code, so the
     * callback gets onRecognizeError(flag) followed by onRecognizeCancel.
     */
    @Override
    public void onRecordInitError(int code, int flag) {
        logTimed("录音初始化异常：" + code);
        ServiceLog.write("musichunter", "录音初始化异常：" + code);

        errorCode = flag;
        sendStopInstruction(false);
        Message msg = Message.obtain();
        msg.obj = flag;
        msg.what = MSG_ERROR;
        handler.sendMessage(msg);

    }

    /**
     * The reset runs on StopWorker's thread rather than the caller's; the cancel flag rides along
     * in obj.
     */
    private void sendStopInstruction(boolean cancel) {
        Instruction ins = Instruction.obtain();
        ins.obj = cancel;
        ins.what = MSG_RESET;
        stopWorker.sendInstruction(ins);
    }

    /**
     * Called from the fingerprint worker, and it waits for recognize to return. A result that is
     * not valid, on a slice that is not last and with the request OK, just waits for the next
     * slice. A valid result, the last slice or a failed request ends the session and posts success
     * or failure.
     */
    private void recognizeOnline(byte[] fingerprint, String second, int t, int flag, boolean lastSlice, int generation, int maxRequestCount) {
        String prefix = flag == 0 ? "分片 " : "小孔 ";
        prefix = prefix + second;
        if (verbose) {
            logTimed("开始在线识别" + prefix + "s 音乐...");
            DebugLog.debug("musichunter", "开始在线识别" + prefix + "s 音乐... :" + lastSlice);
        }
        synchronized (lock) {
            // Once recording is cleared, only a final slice may still be sent; an empty
            // fingerprint is never sent.
            if (!isRecording() && !lastSlice) {
                DebugLog.debug("musichunter", "11111");
                return;
            }
            if ((fingerprint == null || fingerprint.length == 0)) {
                DebugLog.debug("musichunter", "333333333");
                return;
            }
        }

        // onRecordEnd and finishLastSlice read these to decide whether a close request is needed.
        sliceSent = true;
        if (lastSlice) {
            lastSent = true;
        }

        // The request is made once per session. It takes sliceCount as its count when that is
        // nonzero, and a timeout of maxSlices * 1000 ms, for example 15000 ms with 15 slices.
        if (currentRequest == null) {
            isGenerationActive(generation);
            currentRequest = new RecognizeRequest();
            if (sliceCount != 0) {
                currentRequest.count = sliceCount;
            }

            currentRequest.setTimeout(maxSlices * 1000);
        }
        DebugLog.debug("musichunter", "44444444");
        currentRequest.setFingerprintId(uniqueId);
        currentRequest.setMid(mid);
        // fpIndex counts up 1, 2, 3 and so on across the session's requests.
        ++requestIndex;
        currentRequest.setFpIndex(requestIndex);
        currentRequest.setRequestType(maxRequestCount);
        currentRequest.setPostData(fingerprint, lastSlice);
        RecognizeResult musicResult = currentRequest.recognize(prefix);
        // "1.0" is the first slice of a live or auto run, so onIdle fires after that slice's
        // response.
        if ("1.0".equals(second)) {
            if (callback != null) {
                callback.onIdle();
            }

        }
        DebugLog.debug("musichunter", "5555555555");
        if (!musicResult.isValid() && !lastSlice && musicResult.isRequestOk()) {
            DebugLog.debug("musichunter", "conute!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        // Marked before stopping so a later voice result is not posted as well.
        resultReported = true;
        DebugLog.debug("musichunter", "tempTime = " + tempTime);
        if (currentRequest != null) {
            tempTime = currentRequest.getElapsedTime();
        }
        stopInternal(false);
        DebugLog.debug("musichunter", "stop!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        if (!musicResult.isRequestOk()) {
            notifyRecognizeFail(musicResult);
        } else {
            postMusicResult(musicResult);
        }
    }

    /**
     * Sends a failed request's result to onRecognizeFail on the handler thread.
     */
    private void notifyRecognizeFail(RecognizeResult musicResult) {
        Message msg = Message.obtain();
        msg.what = MSG_RECOGNIZE_FAIL;
        msg.obj = musicResult;
        handler.sendMessage(msg);
    }


    /**
     * The double is boxed here, and the handler casts it back to Double.
     */
    private void postVolume(double volume) {
        Message msg = new Message();
        msg.what = MSG_VOLUME;
        msg.obj = volume;
        handler.sendMessage(msg);
    }

    /**
     * Passes the same task object, including its PCM array, to the voice worker under code 10086;
     * sendShutdown checks that code.
     */
    private void dispatchVoiceRecognize(FingerprintTask task) {
        Instruction ins = Instruction.obtain();
        ins.what = 10086;
        ins.obj = task;
        voiceWorker.sendInstruction(ins);
    }

    private void logTimed(String msg) {
        logWithElapsed(msg, System.nanoTime());
    }

    private void logWithElapsed(String msg, long elapsed) {
        if (DebugLog.isDebug) {
            DebugLog.debug("musichunter2013", formatElapsed(elapsed) + "s " + msg);
        }
    }

    /**
     * Seconds since startNanos, two digits on each side; 2.5e9 ns elapsed prints "02.50". It is
     * empty when startNanos is 0, as in file runs and after a reset.
     */
    private String formatElapsed(long elapsed) {
        if (startNanos == 0)
            return "";
        DecimalFormat format = new DecimalFormat("00.00");
        return format.format((elapsed - startNanos) / 1000000000.0);
    }

    /**
     * Success path; the handler passes the result to onRecognizeSuccess.
     */
    private void postMusicResult(RecognizeResult result) {
        Message msg = Message.obtain();
        msg.what = MSG_MUSIC_RESULT;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the handler thread and does nothing unless a slice was sent. Clearing both flags
     * first keeps a repeated shutdown from sending a second close. The close request then runs on
     * the background executor with the current session id.
     */
    private void finishLastSlice() {
        synchronized (lock) {
            if (!sliceSent) {
                return;
            }
            sliceSent = false;
            lastSent = false;
            if (closeRequest != null) {
                closeRequest.setFingerprintId(uniqueId);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        closeRequest.execute();
                    }
                });
            }
        }
    }

    /**
     * Takes the maker as it is now. When it is null, before a start or after a reset, the slice is
     * dropped without a message.
     */
    private void enqueueFingerprint(final int gen, final byte[] data, boolean pcmEnd, int chunkTime) {
        final FingerprintTask task = new FingerprintTask();
        task.maker = maker;
        if (task.maker == null)
            return;
        task.generation = gen;
        task.pcm = data;
        task.timeMs = chunkTime;
        task.last = pcmEnd;

        Instruction ins = new Instruction();
        ins.what = MSG_SAMPLES;
        ins.obj = task;
        fingerprintWorker.sendInstruction(ins);
        if (DebugLog.isDebug) {
            DebugLog.info("PCM BUFFER", "PCM BUFFER startMakeFingerprint " + Md5Utils.digestHex(data));
        }
    }

    /**
     * For type 1 with the voice switch set to 1, the task also goes to the voice worker, so both
     * paths work on the same audio. If the maker cannot be acquired the slice is skipped.
     * Otherwise it is released in finally, even when fingerprinting throws.
     */
    private class FingerprintWorker extends InstructionHandler {
        public FingerprintWorker(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            switch (instruction.what) {
                case MSG_SAMPLES:
                    FingerprintTask task = (FingerprintTask) instruction.obj;
                    if (DebugLog.isDebug) {
                        DebugLog.debug("zwk_music", "MSG_MAKE_FINGERPRINTing");
                    }
                    if (recordType == 1 && ConfigManager.getInstance().getInt(AppConstants.VOICE_RECOGNIZE_SWITCH) == 1) {
                        dispatchVoiceRecognize(task);
                    }
                    if (!task.maker.tryAcquire())
                        return;
                    try {
                        fingerprintSlice(task.maker, task.generation, task.pcm, task.last, task.timeMs);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    } finally {
                        task.maker.release();
                    }

                    break;
            }
        }

    }


    /**
     * Under lock, resets state, clears recording so a new start is accepted, and stops the engine
     * unless in auto mode.
     */
    private class StopWorker extends InstructionHandler {
        public StopWorker(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            switch (instruction.what) {
                case MSG_RESET:
                    synchronized (lock) {
                        resetState(true); // 重置状态
                        recording = false;
                        if (recordEngine != null && !autoMode) {
                            recordEngine.stop(); // 停止录音
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Uploads the raw PCM of each task. A valid result drops the other pending voice work and
     * queues the reset. It is posted as a voice result only if the fingerprint path has not
     * already reported one; null or invalid results are ignored.
     */
    private class VoiceRecognizeWorker extends InstructionHandler {
        public VoiceRecognizeWorker(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            super.handleInstruction(instruction);
            switch (instruction.what) {
                case 10086:
                    if (DebugLog.isDebug) {
                        DebugLog.info("musichunter", "musichunter MSG_VOICE_RECOGNIZE");
                    }
                    if (instruction.obj instanceof FingerprintTask) {

                        FingerprintTask task = (FingerprintTask) instruction.obj;
                        RecognizeResult recognizeResult = MusicIdentifyUploader.identifyMusic(uniqueId, task.pcm, task.last, task.timeMs);
                        if (recognizeResult != null && recognizeResult.isValid()) {
                            if (DebugLog.isDebug) {
                                DebugLog.info("musichunter", "musichunter response valid!!! happy");
                            }
                            voiceWorker.removeCallbacksAndInstructions(null);
                            sendStopInstruction(false);
                            if (!resultReported) {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("musichunter", "musichunter response main no stop");
                                }
                                recognizeResult.getInfo().setFromVoice(true);
                                postMusicResult(recognizeResult);
                            } else {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("musichunter", "musichunter response main stop return");
                                }
                            }

                        }
                    }

            }

        }
    }


    /**
     * String.valueOf turns a null mid into the text "null".
     */
    public String getMid() {
        return String.valueOf(mid);
    }

    public String getUniqueIdString() {
        return String.valueOf(uniqueId);
    }

    private String readMid() {
        return PreferenceManager2.getInstance().getMid();
    }

    /**
     * Fallback high half: the low 31 bits of the current time in milliseconds, shifted into the
     * upper 32 bits.
     */
    private long timeBasedIdHigh() {
        long high = System.currentTimeMillis();
        high &= 0x7fffffffL;
        return high << 32;
    }

    /**
     * Upper 32 bits from the mid, lower 32 bits from the current time in milliseconds.
     */
    private long generateUniqueId() {
        return midBasedIdHigh() + (System.currentTimeMillis() & 0xffffffffL);
    }

    /**
     * Takes the first 8 hex digits of the mid's MD5 and clears the top bit so the id stays
     * positive. For example, "8f3a0c12" becomes 0x0f3a0c12 before the shift. Any exception in
     * hashing or parsing falls back to the time-based high half.
     */
    private long midBasedIdHigh() {
        try {
            Md5Utils m = new Md5Utils();
            String t = m.getMd5(PreferenceManager2.getInstance().getMid());
            String str = t.substring(0, 8);
            long high = Long.parseLong(str, 16);
            high &= 0x7fffffffL;
            return high << 32;
        } catch (Exception e) {
            return timeBasedIdHigh();
        }
    }


    /**
     * When false, processPcm saves audio without fingerprinting and ends with an empty result at
     * the last slice.
     */
    public void setRecognizeEnabled(boolean enabled) {
        this.recognizeEnabled = enabled;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * recording tracks the session, while this tracks the engine, which can run in auto mode
     * without a session.
     */
    public boolean isEngineRunning() {
        return (recordEngine != null && recordEngine.isRecording());
    }

    public void stopEngineIfRunning() {
        if (recordEngine != null && recordEngine.isRecording())
            recordEngine.stop();
    }

    /**
     * Changes the limit for every instance and sets the engine's maximum duration to one more than
     * it. recordEngine must already exist, and the next start resets the limit by type.
     */
    public void setMaxSlices(int maxSlices) {
        MusicHunterRecognizer.maxSlices = maxSlices;
        recordEngine.setMaxDuration(maxSlices + 1);
    }

    /**
     * 剩余的请求次数增加delta
     */
    public void addRequestCount(int delta) {
        // Has no effect before the first fingerprint creates the request.
        if (currentRequest != null) {
            currentRequest.count += delta;
        }

    }

    /**
     * 剩余的片段数增加delta
     */
    public void addSliceCount(int delta) {
        // Matters only until the request is created, since the count is copied into it then.
        sliceCount += delta;
    }

}
