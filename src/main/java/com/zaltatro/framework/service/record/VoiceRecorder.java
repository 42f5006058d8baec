package com.zaltatro.framework.service.record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.callback.PlayerStateCallback;

/**
 * Records the microphone into a file, at most a given time, alone or while an accompaniment
 * plays (the recording ends with it). The file's extension picks the format: ".m4a" AAC in MPEG-4,
 * ".mkv" Opus in a WebM container, any other AMR. The listener hears the start, the end and the
 * errors.
 */
public final class VoiceRecorder {

    private static final String TAG = "VoiceRecorder";

    private static PlayerStateCallback.RecordListener listener;
    private static MediaRecorder recorder;
    private static MediaPlayer accompaniment;
    private static String outputPath;
    private static long startTime;

    private VoiceRecorder() {
    }

    public static synchronized void setListener(PlayerStateCallback.RecordListener recordListener) {
        listener = recordListener;
    }

    /** Starts recording into path, for at most maxMs (0 or less: no limit); stops one under way. */
    public static synchronized void start(String path, int maxMs) {
        stop();
        final MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (path.endsWith(".m4a")) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else if (path.endsWith(".mkv")) {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.WEBM);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS);
            } else {
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mediaRecorder.setOutputFile(path);
            if (maxMs > 0) {
                mediaRecorder.setMaxDuration(maxMs);
            }
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    notifyInfo(what, extra);
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stop();
                    }
                }
            });
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    release();
                    notifyError(what, extra);
                }
            });
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            DebugLog.printException(e);
            mediaRecorder.release();
            notifyError(-1, 0);
            return;
        }
        recorder = mediaRecorder;
        outputPath = path;
        startTime = SystemClock.elapsedRealtime();
        PlayerStateCallback.RecordListener l = listener;
        if (l != null) {
            try {
                l.onKGRecordStart();
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * Plays the accompaniment at accompanimentPath and records into path meanwhile, at most maxMs;
     * the recording stops when the accompaniment ends.
     */
    public static synchronized void startWithAccompaniment(String accompanimentPath, String path, int maxMs) {
        start(path, maxMs);
        if (recorder == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(accompanimentPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            accompaniment = player;
        } catch (Exception e) {
            DebugLog.printException(e);
            player.release();
            release();
            notifyError(-1, 0);
        }
    }

    /** Ends the recording under way; the listener hears its length and file. */
    public static synchronized void stop() {
        if (recorder == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        String path = outputPath;
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: the file holds nothing
            saved = false;
        }
        release();
        if (saved) {
            PlayerStateCallback.RecordListener l = listener;
            if (l != null) {
                try {
                    l.onKGRecordCompletion(duration, path);
                } catch (RemoteException e) {
                    DebugLog.printException(e);
                }
            }
        } else {
            notifyError(-1, 0);
        }
    }

    private static synchronized void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (accompaniment != null) {
            accompaniment.release();
            accompaniment = null;
        }
        outputPath = null;
    }

    private static void notifyError(int what, int extra) {
        DebugLog.log(TAG, "record error: " + what + ", " + extra);
        PlayerStateCallback.RecordListener l = listener;
        if (l != null) {
            try {
                l.onKGRecordError(what, extra);
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }

    private static void notifyInfo(int what, int extra) {
        PlayerStateCallback.RecordListener l = listener;
        if (l != null) {
            try {
                l.onKGRecordInfo(what, extra);
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
    }
}
