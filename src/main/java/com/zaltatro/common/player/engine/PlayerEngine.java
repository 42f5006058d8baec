package com.zaltatro.common.player.engine;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import javax.microedition.khronos.opengles.GL10;

/**
 * The one MV video player of the app, as the MV pages and the moments list drive it: a static
 * facade over android.media.MediaPlayer that plays an MV's source URL on the SurfaceHolder the
 * page hands in, keeps the state the pages read (status, position, duration, buffer, load and
 * played time) and hands the player's events to the registered PlayStateListeners.
 * MediaPlayer decodes in hardware, so the decode type is HardDeCodePlayer; the GL calls of the
 * software path only set up and clear the page's GL surface.
 */
public final class PlayerEngine {

    private static final String TAG = "PlayerEngine";

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PREPARED = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_STOPPED = 6;
    public static final int STATUS_ERROR = 7;

    private static final Object LOCK = new Object();
    private static final CopyOnWriteArrayList<PlayStateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static MediaPlayer player;
    private static SurfaceHolder surfaceHolder;
    private static int status = STATUS_IDLE;
    private static int duration;
    private static int lastPosition;
    private static int bufferPercent;
    private static int videoWidth;
    private static int videoHeight;
    private static MV currentMv;
    private static PlayStateListener pageListener;
    private static int startPosition;
    private static boolean autoStart;
    private static long prepareStartMs;
    private static long loadTimeMs;
    private static long playStartMs;
    private static long playedMs;
    private static boolean destroying;
    private static boolean backgroundState;
    private static boolean backgroundMode;
    private static boolean foregroundMode;

    private PlayerEngine() {
    }

    // ---- preparing and playing ----

    /**
     * Prepares mv's source URL and seeks to position once prepared; starts then if autoStart.
     * Returns false when the MV has no source or the player can't open it.
     */
    public static boolean preparePlay(MV mv, int position, boolean autoStart) {
        if (mv == null || TextUtils.isEmpty(mv.getSourceUrl())) {
            return false;
        }
        synchronized (LOCK) {
            releaseLocked();
            MediaPlayer mp = new MediaPlayer();
            attachListeners(mp);
            try {
                mp.setDataSource(mv.getSourceUrl());
                if (surfaceHolder != null) {
                    mp.setDisplay(surfaceHolder);
                }
                player = mp;
                currentMv = mv;
                videoWidth = 0;
                videoHeight = 0;
                startPosition = Math.max(0, position);
                PlayerEngine.autoStart = autoStart;
                duration = 0;
                lastPosition = startPosition;
                bufferPercent = 0;
                playedMs = 0;
                loadTimeMs = 0;
                prepareStartMs = SystemClock.elapsedRealtime();
                status = STATUS_PREPARING;
                mp.prepareAsync();
            } catch (Exception e) {
                DebugLog.error(TAG, e);
                mp.release();
                player = null;
                status = STATUS_ERROR;
                return false;
            }
        }
        EventBus.getDefault().post(new PlayerEvent(PlayerEvent.PLAYER_CREATED));
        return true;
    }

    /** Plays mv from position: prepared again, started as soon as it is ready when autoStart. */
    public static void play(MV mv, int position, boolean autoStart) {
        preparePlay(mv, position, autoStart);
    }

    /** Starts or resumes a prepared, paused or completed player; a preparing one starts when ready. */
    public static void start() {
        boolean started = false;
        synchronized (LOCK) {
            if (player == null) {
                return;
            }
            if (status == STATUS_PREPARING) {
                autoStart = true;
                return;
            }
            if (status == STATUS_PREPARED || status == STATUS_PAUSED || status == STATUS_COMPLETED) {
                player.start();
                status = STATUS_PLAYING;
                playStartMs = SystemClock.elapsedRealtime();
                started = true;
            }
        }
        if (started) {
            notifyListeners(EVENT_PLAY, 0, 0);
        }
    }

    public static void resume() {
        start();
    }

    public static void pause() {
        boolean paused = false;
        synchronized (LOCK) {
            if (player != null && status == STATUS_PLAYING) {
                lastPosition = player.getCurrentPosition();
                player.pause();
                addPlayedTime();
                status = STATUS_PAUSED;
                paused = true;
            } else if (status == STATUS_PREPARING) {
                autoStart = false;
            }
        }
        if (paused) {
            notifyListeners(EVENT_PAUSE, 0, 0);
        }
    }

    /**
     * After a stop or an error the player can't start as it is: prepares the last MV again at the
     * last position, so that a following start() plays it once it is ready.
     */
    public static void restorePlayState() {
        MV mv;
        int position;
        synchronized (LOCK) {
            if (status != STATUS_STOPPED && status != STATUS_ERROR) {
                return;
            }
            mv = currentMv;
            position = lastPosition;
        }
        if (mv != null) {
            preparePlay(mv, position, false);
        }
    }

    /** Before resuming a paused player: hands it the page's display again, which may be new. */
    public static void prepareResume() {
        synchronized (LOCK) {
            if (player != null && surfaceHolder != null) {
                try {
                    player.setDisplay(surfaceHolder);
                } catch (IllegalStateException e) {
                    DebugLog.error(TAG, e);
                }
            }
        }
    }

    public static void pausePlayback() {
        pause();
    }

    public static void seekTo(int position) {
        synchronized (LOCK) {
            if (player == null) {
                return;
            }
            if (status == STATUS_PREPARING) {
                startPosition = position;
                return;
            }
            if (status != STATUS_IDLE && status != STATUS_ERROR && status != STATUS_STOPPED) {
                lastPosition = position;
                player.seekTo(position);
            }
        }
    }

    public static void stopPlay() {
        boolean stopped = false;
        synchronized (LOCK) {
            if (player != null && status != STATUS_IDLE && status != STATUS_STOPPED && status != STATUS_ERROR) {
                if (status == STATUS_PLAYING || status == STATUS_PAUSED || status == STATUS_PREPARED
                        || status == STATUS_COMPLETED) {
                    lastPosition = player.getCurrentPosition();
                }
                addPlayedTime();
                player.stop();
                status = STATUS_STOPPED;
                stopped = true;
            }
        }
        if (stopped) {
            notifyListeners(EVENT_STOP, 0, 0);
        }
    }

    public static void stopPlayback() {
        stopPlay();
    }

    public static void release() {
        synchronized (LOCK) {
            releaseLocked();
        }
    }

    /** Forgets the last MV's position, duration, buffer and timings, and ends destroying. */
    public static void resetState() {
        synchronized (LOCK) {
            if (player == null) {
                status = STATUS_IDLE;
            }
            duration = 0;
            lastPosition = 0;
            bufferPercent = 0;
            startPosition = 0;
            loadTimeMs = 0;
            playedMs = 0;
            destroying = false;
            currentMv = null;
            videoWidth = 0;
            videoHeight = 0;
        }
    }

    /** While the page is being destroyed its listeners hear no more events. */
    public static void markDestroying(boolean destroying) {
        PlayerEngine.destroying = destroying;
    }

    // ---- the display ----

    public static void setSurfaceHolder(SurfaceHolder holder) {
        synchronized (LOCK) {
            surfaceHolder = holder;
            if (player != null) {
                try {
                    player.setDisplay(holder);
                } catch (IllegalStateException e) {
                    DebugLog.error(TAG, e);
                }
            }
        }
    }

    public static void setDisplay(SurfaceHolder holder) {
        setSurfaceHolder(holder);
    }

    /** The player draws on the surface again, at the given size when one is known. */
    public static void setSurfaceParams(SurfaceHolder holder, int width, int height) {
        if (holder != null && width > 0 && height > 0) {
            holder.setFixedSize(width, height);
        }
        setSurfaceHolder(holder);
    }

    /** The video view left its window: with clearDisplay the player stops drawing on its surface. */
    public static void onVideoViewDetached(boolean clearDisplay) {
        if (clearDisplay) {
            setSurfaceHolder(null);
        }
    }

    public static void onSurfaceCreated(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    public static void setViewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    public static void drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    // ---- modes the pages set ----

    /** The page went to the background (true) or came back (false). */
    public static void setBackgroundState(boolean background) {
        backgroundState = background;
    }

    /** Playback is to go on while the page is stopped. */
    public static void setBackgroundMode(boolean background) {
        backgroundMode = background;
    }

    public static void setForegroundMode(boolean foreground) {
        foregroundMode = foreground;
        if (foreground) {
            backgroundMode = false;
        }
    }

    // ---- state ----

    public static PlayerCodecs.DecodeType getDecodeType() {
        return PlayerCodecs.DecodeType.HardDeCodePlayer;
    }

    public static PlayerCodecs.DecodeType getPlayerType() {
        return getDecodeType();
    }

    /** Whether the device has an H.265 decoder for a video of width x height. */
    public static boolean isDecodeSupported(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/hevc".equalsIgnoreCase(type)) {
                        MediaCodecInfo.VideoCapabilities caps =
                                info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null && caps.isSizeSupported(width, height)) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            DebugLog.error(TAG, e);
        }
        return false;
    }

    /** The MV detail still has to be fetched while its download or extra info is missing. */
    public static boolean shouldLoadDetail(String downloadInfo, String extraInfo) {
        return TextUtils.isEmpty(downloadInfo) || TextUtils.isEmpty(extraInfo);
    }

    public static int getPlayStatus() {
        return status;
    }

    public static boolean isPlaying() {
        synchronized (LOCK) {
            return player != null && status == STATUS_PLAYING;
        }
    }

    public static boolean isPaused() {
        return status == STATUS_PAUSED;
    }

    public static boolean isPreparing() {
        return status == STATUS_PREPARING;
    }

    public static boolean isPrepared() {
        int s = status;
        return s == STATUS_PREPARED || s == STATUS_PLAYING || s == STATUS_PAUSED || s == STATUS_COMPLETED;
    }

    public static int getCurrentPosition() {
        synchronized (LOCK) {
            if (player != null && (status == STATUS_PLAYING || status == STATUS_PAUSED || status == STATUS_PREPARED)) {
                lastPosition = player.getCurrentPosition();
            }
            return lastPosition;
        }
    }

    public static int getPosition() {
        return getCurrentPosition();
    }

    public static int getPlaybackPosition() {
        return getCurrentPosition();
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static int getDuration() {
        return duration;
    }

    public static int getBufferPercent() {
        return bufferPercent;
    }

    /** Played share of the video in percent, e.g. 30 s of 2 min gives 25. */
    public static int getPlayPercent() {
        int d = duration;
        return d <= 0 ? 0 : (int) Math.min(100L, getCurrentPosition() * 100L / d);
    }

    /** Milliseconds actually played since the MV was prepared. */
    public static long getPlayedTime() {
        synchronized (LOCK) {
            long running = status == STATUS_PLAYING ? SystemClock.elapsedRealtime() - playStartMs : 0;
            return playedMs + running;
        }
    }

    /** Milliseconds from prepareAsync to prepared for the current MV. */
    public static long getLoadTime() {
        return loadTimeMs;
    }

    public static int getSessionId() {
        synchronized (LOCK) {
            return player == null ? 0 : player.getAudioSessionId();
        }
    }

    // ---- listeners ----

    public static void addPlayStateListener(PlayStateListener listener) {
        if (listener != null) {
            LISTENERS.addIfAbsent(listener);
        }
    }

    public static void removePlayStateListener(PlayStateListener listener) {
        LISTENERS.remove(listener);
    }

    /** The page's own listener: replaces the one set before, beside the other listeners. */
    public static void setListener(PlayStateListener listener) {
        if (pageListener != null) {
            LISTENERS.remove(pageListener);
        }
        pageListener = listener;
        addPlayStateListener(listener);
    }

    public static void removeListener(PlayStateListener listener) {
        removePlayStateListener(listener);
    }

    private static com.zaltatro.common.player.kugouplayer.PlayController.OnFirstFrameRenderListener firstFrameListener;
    private static com.zaltatro.common.player.kugouplayer.PlayController.AnimaleseParam animaleseParam;

    /** Told when the video's first frame is drawn; null for none. */
    public static void setOnFirstFrameRenderListener(com.zaltatro.common.player.kugouplayer.PlayController.OnFirstFrameRenderListener listener) {
        firstFrameListener = listener;
    }

    /**
     * The voice effect the sound-effects page previews over a part of the video. MediaPlayer plays
     * the source as it is, so the effect is only kept here; the export applies it to the file.
     */
    public static void setAnimaleseParam(com.zaltatro.common.player.kugouplayer.PlayController.AnimaleseParam param) {
        animaleseParam = param;
    }

    public static com.zaltatro.common.player.kugouplayer.PlayController.AnimaleseParam getAnimaleseParam() {
        return animaleseParam;
    }

    // ---- internals ----

    private static final int EVENT_PREPARED = 0;
    private static final int EVENT_PLAY = 1;
    private static final int EVENT_PAUSE = 2;
    private static final int EVENT_COMPLETION = 3;
    private static final int EVENT_ERROR = 4;
    private static final int EVENT_INFO = 5;
    private static final int EVENT_SEEK_COMPLETE = 6;
    private static final int EVENT_BUFFERING_START = 7;
    private static final int EVENT_BUFFERING_END = 8;
    private static final int EVENT_BUFFERING_UPDATE = 9;
    private static final int EVENT_STOP = 10;

    private static void releaseLocked() {
        if (player != null) {
            addPlayedTime();
            try {
                player.release();
            } catch (RuntimeException e) {
                DebugLog.error(TAG, e);
            }
            player = null;
        }
        status = STATUS_IDLE;
    }

    private static void addPlayedTime() {
        if (status == STATUS_PLAYING && playStartMs > 0) {
            playedMs += SystemClock.elapsedRealtime() - playStartMs;
            playStartMs = 0;
        }
    }

    private static void attachListeners(final MediaPlayer mp) {
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                boolean start;
                synchronized (LOCK) {
                    if (p != player) {
                        return;
                    }
                    status = STATUS_PREPARED;
                    loadTimeMs = SystemClock.elapsedRealtime() - prepareStartMs;
                    duration = Math.max(0, p.getDuration());
                    if (startPosition > 0) {
                        p.seekTo(startPosition);
                    }
                    start = autoStart;
                }
                notifyListeners(EVENT_PREPARED, 0, 0);
                if (start) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                synchronized (LOCK) {
                    if (p != player) {
                        return;
                    }
                    addPlayedTime();
                    lastPosition = duration;
                    status = STATUS_COMPLETED;
                }
                notifyListeners(EVENT_COMPLETION, 0, 0);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                synchronized (LOCK) {
                    if (p != player) {
                        return true;
                    }
                    addPlayedTime();
                    status = STATUS_ERROR;
                }
                notifyListeners(EVENT_ERROR, what, extra);
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != player) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    notifyListeners(EVENT_BUFFERING_START, what, extra);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyListeners(EVENT_BUFFERING_END, what, extra);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && firstFrameListener != null) {
                    firstFrameListener.onFirstFrameRender();
                    notifyListeners(EVENT_INFO, what, extra);
                } else {
                    notifyListeners(EVENT_INFO, what, extra);
                }
                return true;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                if (p == player) {
                    notifyListeners(EVENT_SEEK_COMPLETE, 0, 0);
                }
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (p == player) {
                    videoWidth = width;
                    videoHeight = height;
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                if (p == player) {
                    bufferPercent = percent;
                    notifyListeners(EVENT_BUFFERING_UPDATE, percent, 0);
                }
            }
        });
    }

    private static void notifyListeners(int event, int arg1, int arg2) {
        if (destroying) {
            return;
        }
        for (PlayStateListener l : LISTENERS) {
            try {
                switch (event) {
                    case EVENT_PREPARED: l.onPrepared(); break;
                    case EVENT_PLAY: l.onPlay(); break;
                    case EVENT_PAUSE: l.onPause(); break;
                    case EVENT_COMPLETION: l.onCompletion(); break;
                    case EVENT_ERROR: l.onError(arg1, arg2); break;
                    case EVENT_INFO: l.onInfo(arg1, arg2); break;
                    case EVENT_SEEK_COMPLETE: l.onSeekComplete(); break;
                    case EVENT_BUFFERING_START: l.onBufferingStart(); break;
                    case EVENT_BUFFERING_END: l.onBufferingEnd(); break;
                    case EVENT_BUFFERING_UPDATE: l.onBufferingUpdate(arg1); break;
                    case EVENT_STOP: l.onStop(); break;
                    default: break;
                }
            } catch (RemoteException e) {
                DebugLog.error(TAG, e);
            }
        }
    }
}
