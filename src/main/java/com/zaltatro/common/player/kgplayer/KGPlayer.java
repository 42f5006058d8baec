package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player that the managers (BasePlayerManager and its subclasses) drive, on Android's
 * MediaPlayer. It plays a file path, a part of a file (offset and length) or an http address,
 * keeps a status (STATUS_*), and hands MediaPlayer's callbacks to one EventListener; each status
 * change is also told as onInfo(INFO_STATUS_CHANGED, status), which BasePlayerManager.handleInfo
 * reads. The native extended player (KGPlayerImpl) is not in this build.
 */
public class KGPlayer {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_INITIALIZED = 1;
    public static final int STATUS_PREPARING = 2;
    public static final int STATUS_PREPARED = 3;
    public static final int STATUS_BUFFERING = 4;
    public static final int STATUS_STARTED = 5;
    public static final int STATUS_PAUSED = 6;
    public static final int STATUS_STOPPED = 7;
    public static final int STATUS_COMPLETED = 8;
    public static final int STATUS_ERROR = 9;
    public static final int STATUS_RELEASED = 10;

    /** onInfo what: the player's status changed; extra is the new STATUS_*. */
    public static final int INFO_STATUS_CHANGED = 2;
    /** onError what: the source could not be set or prepared. */
    public static final int ERROR_DATA_SOURCE = 1;

    public interface MessageListener {
        void onMessage(KGPlayer player, Message msg);
    }

    /** Hears a player's failure (the what and extra of {@link EventListener#onError}). */
    public interface OnErrorListener {
        void onError(KGPlayer player, int what, int extra);
    }

    /** Hears a player reach the end of its source. */
    public interface OnCompletionListener {
        void onCompletion(KGPlayer player);
    }

    /** Hears what a player tells of its playback (what: MediaPlayer's MEDIA_INFO_*, e.g. 3 the first video frame). */
    public interface OnInfoListener {
        void onInfo(KGPlayer player, int what, int extra);

        void onInfoWithMessage(KGPlayer player, int what, int extra, String message);

        void onInfoWithData(KGPlayer player, int what, int extra, byte[] data);
    }

    /** Hears a player become ready to start. */
    public interface OnPreparedListener {
        void onPrepared(KGPlayer player);
    }

    public interface EventListener {
        void onVideoSizeChanged(KGPlayer player, int width, int height);

        void onSeekComplete(KGPlayer player);

        void onInfo(KGPlayer player, int what, int extra);

        void onInfoString(KGPlayer player, int what, int extra, String data);

        void onInfoData(KGPlayer player, int what, int extra, byte[] datas);

        void onError(KGPlayer player, int what, int extra);

        void onCompletion(KGPlayer player);

        void onPrepared(KGPlayer player);

        void onProgress(KGPlayer player, int percent);
    }

    protected final Context context;
    private MediaPlayer mediaPlayer;
    private volatile int status = STATUS_IDLE;
    private EventListener eventListener;
    private MessageListener messageListener;
    private Handler handler;
    private String path;
    private long startMs;
    private boolean looping;
    private int loopCount;
    private int loopsLeft;
    private boolean mute;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private int bufferPercent;
    private int streamStatus;
    private int streamErrorCode;
    private int streamType = AudioManager.STREAM_MUSIC;
    private Map<String, String> headers;
    private String fileId;
    private final List<AudioEffect> effects = new ArrayList<>();
    /** The surface that shows the video; kept for the players made later. */
    private android.view.Surface surface;
    /** The holder that shows the video; kept for the players made later. */
    private SurfaceHolder surfaceHolder;

    public KGPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static KGPlayer createPlayer(Context context) {
        return new KGPlayer(context);
    }

    /** The effect chain needs no set-up on MediaPlayer. */
    public void initEffect() {
    }

    public boolean isExtendedPlayer() {
        return false;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /** Callbacks are handed on on this looper's thread. */
    public void setLooper(Looper looper) {
        handler = new Handler(looper);
    }

    public int getStatus() {
        return status;
    }

    private void setStatus(int newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        final EventListener l = eventListener;
        if (l != null) {
            l.onInfo(this, INFO_STATUS_CHANGED, newStatus);
        }
        if (messageListener != null) {
            messageListener.onMessage(this, Message.obtain(null, INFO_STATUS_CHANGED, newStatus, 0));
        }
    }

    private MediaPlayer newMediaPlayer() {
        releaseMediaPlayer();
        final MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(streamType);
        mp.setLooping(looping);
        if (surface != null) {
            mp.setSurface(surface);
        } else if (surfaceHolder != null) {
            mp.setDisplay(surfaceHolder);
        }
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != mediaPlayer) {
                    return;
                }
                applyVolume();
                if (startMs > 0) {
                    p.seekTo((int) startMs);
                }
                setStatus(STATUS_PREPARED);
                if (eventListener != null) {
                    eventListener.onPrepared(KGPlayer.this);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != mediaPlayer) {
                    return;
                }
                // A loop count plays the source that many more times before completing.
                if (loopsLeft > 0) {
                    loopsLeft--;
                    p.seekTo(0);
                    p.start();
                    return;
                }
                setStatus(STATUS_COMPLETED);
                if (eventListener != null) {
                    eventListener.onCompletion(KGPlayer.this);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == mediaPlayer) {
                    notifyError(what, extra);
                }
                return true;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                if (p == mediaPlayer && eventListener != null) {
                    eventListener.onSeekComplete(KGPlayer.this);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                bufferPercent = percent;
                if (p == mediaPlayer && eventListener != null) {
                    eventListener.onProgress(KGPlayer.this, percent);
                }
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (p != mediaPlayer) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setStatus(STATUS_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && status == STATUS_BUFFERING) {
                    setStatus(p.isPlaying() ? STATUS_STARTED : STATUS_PREPARED);
                }
                onMediaInfo(what, extra);
                return true;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (p == mediaPlayer && eventListener != null) {
                    eventListener.onVideoSizeChanged(KGPlayer.this, width, height);
                }
            }
        });
        mediaPlayer = mp;
        return mp;
    }

    private void notifyError(int what, int extra) {
        if (path != null && path.startsWith("http")) {
            streamStatus = what;
            streamErrorCode = extra;
        }
        setStatus(STATUS_ERROR);
        if (eventListener != null) {
            eventListener.onError(this, what, extra);
        }
    }

    /** For a network source, the what of the error that broke its stream; 0 while it is whole. */
    /** The handle by which recorders find this player's output: its audio session; 0 before one. */
    public int getNativeHandle() {
        MediaPlayer p = mediaPlayer;
        return p != null ? p.getAudioSessionId() : 0;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    /** For a network source, the extra of the error that broke its stream; 0 while it is whole. */
    public int getStreamErrorCode() {
        return streamErrorCode;
    }

    /** The MediaPlayer of the current source, or null. */
    protected MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    private void releaseMediaPlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        if (mp != null) {
            mp.release();
        }
    }

    // ---- data sources ----

    public void setDataSource(String path) {
        setDataSource(path, 0L);
    }

    /** Plays path from startMs on. */
    public void setDataSource(String path, long startMs) {
        this.path = path;
        streamStatus = streamErrorCode = 0;
        this.startMs = startMs;
        this.bufferPercent = 0;
        loopsLeft = loopCount;
        MediaPlayer mp = newMediaPlayer();
        try {
            if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                mp.setDataSource(context, Uri.parse(path), headers);
            } else {
                mp.setDataSource(path);
                bufferPercent = 100;
            }
            setStatus(STATUS_INITIALIZED);
        } catch (IOException | RuntimeException e) {
            notifyError(ERROR_DATA_SOURCE, 0);
        }
    }

    public void setDataSource(String path, AudioTypeInfo audioTypeInfo) {
        setDataSource(path, 0L);
    }

    /** Plays the part of the file path that starts at byte startPos and is length bytes long. */
    public void setDataSource(String path, long startPos, long length) {
        this.path = path;
        streamStatus = streamErrorCode = 0;
        this.startMs = 0;
        loopsLeft = loopCount;
        MediaPlayer mp = newMediaPlayer();
        try (FileInputStream in = new FileInputStream(path)) {
            long len = length > 0 ? length : in.getChannel().size() - startPos;
            mp.setDataSource(in.getFD(), startPos, len);
            bufferPercent = 100;
            setStatus(STATUS_INITIALIZED);
        } catch (IOException | RuntimeException e) {
            notifyError(ERROR_DATA_SOURCE, 0);
        }
    }

    /** Plays path from startMs on; the player managers stop it at endMs themselves (a listen part's end). */
    public void setDataSource(String path, long startMs, long endMs, AudioTypeInfo audioTypeInfo) {
        setDataSource(path, startMs);
    }

    public void setDataSource(KGPlayerSettings settings) {
        setDataSource(settings.getSource(), 0L);
    }

    public void setDataSource(KGPlayerSettings settings, long fileSize) {
        if (settings.getLength() <= 0) {
            settings.setLength(fileSize);
        }
        setDataSource(settings.getSource(), 0L);
    }

    /** key identifies the stream; playing starts at seekTime ms. */
    public void setDataSource(KGPlayerSettings settings, long key, long seekTime, AudioTypeInfo audioTypeInfo) {
        setDataSource(settings.getSource(), seekTime);
    }

    public void setDataSource(KGPlayerSettings settings, long fileOffset, long fileLength) {
        setDataSource(settings.getSource(), fileOffset, fileLength);
    }

    public String getDataSource() {
        return path;
    }

    // ---- transport ----

    public void prepare() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || status != STATUS_INITIALIZED && status != STATUS_STOPPED) {
            return;
        }
        setStatus(STATUS_PREPARING);
        try {
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            notifyError(ERROR_DATA_SOURCE, 0);
        }
    }

    /**
     * Plays param's path from its start time. Mixing the path with a recording and muting spans
     * of it take the native mixer; this player plays the path as it is.
     */
    public void playWithParams(PlayController.PlayParam param) {
        setDataSource(param.path, param.startMs);
        prepareAsync();
    }

    public void prepareAsync() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || status != STATUS_INITIALIZED && status != STATUS_STOPPED) {
            return;
        }
        setStatus(STATUS_PREPARING);
        try {
            mp.prepareAsync();
        } catch (RuntimeException e) {
            notifyError(ERROR_DATA_SOURCE, 0);
        }
    }

    public void start() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || !isPlayerReady()) {
            return;
        }
        if (status == STATUS_COMPLETED) {
            loopsLeft = loopCount;
        }
        mp.start();
        setStatus(STATUS_STARTED);
    }

    public void pause() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && (status == STATUS_STARTED || status == STATUS_BUFFERING)) {
            mp.pause();
            setStatus(STATUS_PAUSED);
        }
    }

    public void stop() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && status >= STATUS_PREPARING && status <= STATUS_COMPLETED) {
            mp.stop();
            setStatus(STATUS_STOPPED);
        }
    }

    public void reset() {
        releaseMediaPlayer();
        path = null;
        bufferPercent = 0;
        setStatus(STATUS_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        setStatus(STATUS_RELEASED);
    }

    /** Stops the sound and drops the source, keeping the player usable for the next one. */
    public void clearPlayer() {
        reset();
    }

    public void seekTo(int msec) {
        MediaPlayer mp = mediaPlayer;
        if (mp != null && isPlayerReady()) {
            mp.seekTo(Math.max(0, msec));
        }
    }

    // ---- state ----

    public boolean isPlaying() {
        MediaPlayer mp = mediaPlayer;
        return mp != null && status == STATUS_STARTED && mp.isPlaying();
    }

    public boolean isLoading() {
        return status == STATUS_PREPARING || status == STATUS_BUFFERING;
    }

    /** Prepared: position, duration and seeking are valid. */
    public boolean isPlayerReady() {
        return status >= STATUS_PREPARED && status <= STATUS_COMPLETED && status != STATUS_STOPPED;
    }

    /**
     * The position can be moved: playback has begun (started, paused or at its end) on a source
     * with a length. A player that is only prepared isn't yet, so the managers' auto-play start
     * after preparing goes through.
     */
    public boolean isSeekable() {
        return (status == STATUS_STARTED || status == STATUS_PAUSED || status == STATUS_COMPLETED) && getDuration() > 0;
    }

    public int getCurrentPosition() {
        MediaPlayer mp = mediaPlayer;
        return mp != null && isPlayerReady() ? mp.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null || !isPlayerReady()) {
            return 0;
        }
        int d = mp.getDuration();
        return d < 0 ? 0 : d;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    /** The position up to which the source is buffered, in ms. */
    public int getBufferPosition() {
        return (int) ((long) getDuration() * bufferPercent / 100);
    }

    public int getAudioSessionId() {
        MediaPlayer mp = mediaPlayer;
        return mp != null ? mp.getAudioSessionId() : 0;
    }

    // ---- volume and looping ----

    public void setVolume(float volume) {
        setStereoVolume(volume, volume);
    }

    public void setStereoVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        applyVolume();
    }

    private void applyVolume() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.setVolume(mute ? 0f : leftVolume, mute ? 0f : rightVolume);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public boolean isMute() {
        return mute;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public boolean isLooping() {
        return looping;
    }

    /** Plays the source numLoops more times after the first. */
    public void setLoopCount(int numLoops) {
        loopCount = Math.max(0, numLoops);
        loopsLeft = loopCount;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
        if (mediaPlayer != null && status == STATUS_INITIALIZED) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    public void setHeaders(Map<String, String> map) {
        headers = map == null ? null : new HashMap<>(map);
    }

    // ---- effects: kept as a chain; MediaPlayer itself applies none ----

    public boolean addEffect(AudioEffect effect) {
        return effect != null && effects.add(effect);
    }

    public boolean addEffect(AudioEffect effect, int index) {
        if (effect == null || index < 0 || index > effects.size()) {
            return false;
        }
        effects.add(index, effect);
        return true;
    }

    // ---- video output ----

    public void setDisplay(Object display) {
        if (display instanceof SurfaceHolder) {
            setSurfaceHolder((SurfaceHolder) display);
        }
    }

    /** The surface the video is drawn on (a TextureView's); null takes it away. */
    public void setSurface(android.view.Surface surface) {
        this.surface = surface;
        this.surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** What the media player told of its playback (MediaPlayer's MEDIA_INFO_* and extra); subclasses hand it on. */
    protected void onMediaInfo(int what, int extra) {
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setScreenOn(boolean onOff) {
        if (mediaPlayer != null) {
            mediaPlayer.setScreenOnWhilePlaying(onOff);
        }
    }

    public int getVideoWidth() {
        return mediaPlayer != null && isPlayerReady() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null && isPlayerReady() ? mediaPlayer.getVideoHeight() : 0;
    }

    // ---- options of the native engine that MediaPlayer has no counterpart for ----

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setMvFileIdAndBufferThreshold(String fileId, int milliSecond) {
        this.fileId = fileId;
    }

    public void setAnimaleseEffect(PlayController.AnimaleseParam param) {
    }

    public void setVideoSize(int width, int height) {
    }

    public void setVideoMode(Context context, int mode) {
    }

    public void setDisplayRect(int x, int y, int w, int h) {
    }

    public void setSurfaceInvalid(boolean surfaceInvalid) {
    }

    public void setAudioOnly(boolean onOff) {
    }

    public void setAudioMode(int audioMode) {
    }

    public void setBufferMode(int bufferMode) {
    }

    public void setUnicomProxy(String proxy) {
    }

    public void setSourceOption(String name, int value) {
    }
}
