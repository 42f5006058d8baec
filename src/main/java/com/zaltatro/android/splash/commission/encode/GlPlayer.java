/*
 * Drives lyric-video playback. Public calls post messages to a PlaybackControlHandler, which sets
 * up the PlaybackHandler renderer and the AsyncAudioPlayer and starts them together. The shared
 * LyricsSource holds the clip range, the loop range and the current position. Audio progress
 * callbacks, or a 60-per-second timer when no audio path is set, write the position into it and
 * pass it on to the progress listener. Once the position passes the clip end, the audio path
 * queues MSG_STOP and then MSG_INIT, while the timer path queues MSG_PLAY again. setSurfaceHolder
 * must be called before play, because MSG_PLAY and MSG_INIT read the surface from it.
 */
package com.zaltatro.android.splash.commission.encode;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.android.app.lyrics_video.BackgroundHandler;
import com.zaltatro.android.app.lyrics_video.control.PlaybackController;
import com.zaltatro.android.app.lyrics_video.player.AsyncAudioPlayer;
import com.zaltatro.android.app.lyrics_video.player.AudioSource;
import com.zaltatro.android.app.lyrics_video.player.LyricsSource;
import com.zaltatro.common.useraccount.utils.StateCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Hands itself to the renderer as its callback in MSG_PLAY and MSG_INIT. Calls to
 * onDecoderStateChanged release readyLatch, which stopInternal waits on.
 */
public class GlPlayer implements PlaybackController.PlaybackListener {

    private SurfaceHolder surfaceHolder;

    /**
     * Set to true at the start of MSG_PLAY and MSG_INIT, and set to false only at the end of
     * stopInternal.
     */
    private volatile boolean playing;

    /**
     * Set by stopInternal so that progress callbacks and timer ticks stop moving the position.
     * MSG_PLAY and MSG_INIT clear it.
     */
    private volatile boolean stopping;

    private AudioSource currentSource;

    private int width;

    private int height;

    /**
     * One object is shared by the renderer (as its source), the audio callbacks and the timer. It
     * carries the clip start and end, the loop range and the current position.
     */
    private LyricsSource playbackPosition;

    private AsyncAudioPlayer.PositionListener progressListener;

    /**
     * A one-count latch. stopInternal waits on it and then replaces it, because a CountDownLatch
     * cannot be reset.
     */
    private CountDownLatch readyLatch;

    private PlaybackControlHandler handler;

    private PlaybackHandler renderer;

    private AsyncAudioPlayer mediaPlayer;

    /**
     * Holds the timer used for playback without audio. It is unsubscribed before each MSG_PLAY or
     * MSG_INIT sets up playback, and on release, so that only one timer advances the position.
     */
    private Subscription subscription;

    /**
     * The path that was asked for. currentAudioPath is the path last given to the media player.
     * When the two are equal and the player still has a source, MSG_PLAY skips reloading.
     */
    private volatile String audioPath;

    /**
     * Set once the clip end is passed or the audio completes. Later ticks and the completion
     * callback see it and do not queue a second restart.
     */
    private volatile boolean completed;

    private String currentAudioPath;

    private int counter = 0;

    /**
     * Timer progress reaches the progress listener through this handler, so in that path the
     * listener runs on the main thread.
     */
    private Handler mainHandler = new SafeHandler(Looper.getMainLooper());

    /**
     * 播放控制handler
     */
    public class PlaybackControlHandler extends BackgroundHandler {

        @Override
        protected String getThreadName() {
            return "gl_playback_control_thread";
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY: {
                    playing = true;
                    completed = false;
                    stopping = false;
                    // Counts two events before playback starts. One count is handed to
                    // renderer.releaseGlSync. The audio branch supplies the other: either right
                    // away, when nothing needs loading, or from the state callback once the player
                    // reports state 2.
                    final CountDownLatch latch = new CountDownLatch(2);
                    if (renderer == null) {
                        renderer = new PlaybackHandler();
                    }
                    // The whole renderer setup is repeated on every play, so surface, size, source
                    // and player changes made since the last play take effect.
                    renderer.setHighQuality(true);
                    renderer.setPlayer(currentSource);
                    renderer.setSurface(surfaceHolder.getSurface());
                    renderer.setSource(playbackPosition);
                    renderer.setSize(width, height);
                    renderer.setCallback(GlPlayer.this);

                    renderer.initGlEnvironment();
                    renderer.releaseGlSync(latch);

                    // stopInternal(true) and internalRelease leave the player released. A new one
                    // is created here instead of reusing it.
                    if (mediaPlayer.isReleased()) {
                        mediaPlayer = new AsyncAudioPlayer();
                    }

                    // Example: audioPath "" means audioless and needs no load. The same path
                    // already loaded also needs none. Any other path resets the player if it has a
                    // source, then loads the new path.
                    boolean audioless = TextUtils.isEmpty(audioPath);
                    if (audioless ||
                            (mediaPlayer.hasDataSource() &&
                                    currentAudioPath.equals(audioPath))) {
                        latch.countDown();
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("PlaybackController", "handleMessage:audio path:"
                                    + (mediaPlayer.hasDataSource() ? "更新路径" : "设置路径"));
                        }

                        if (mediaPlayer.hasDataSource()) {
                            mediaPlayer.reset();
                        }
                        mediaPlayer.setOnStateChangeListener(new StateCallback() {
                            @Override
                            public void onCallback(int state) {
                                if (state == 2) {
                                    latch.countDown();
                                    // Detaches the listener after the first state 2, so later
                                    // state changes of this player no longer reach this latch or
                                    // the error callback.
                                    mediaPlayer.setOnStateChangeListener(null);
                                }
                                // An audio file that can't be played is the player's error.
                                if (state == AsyncAudioPlayer.STATE_ERROR && errorCallback != null) {
                                    errorCallback.run();
                                }
                            }
                        });
                        mediaPlayer.setDataSource(audioPath);
                        // Recorded only after setDataSource, so the next play with the same path
                        // skips the load.
                        currentAudioPath = audioPath;
                    }
                    if (subscription != null) {
                        subscription.unsubscribe();
                        subscription = null;
                    }

                    if (!audioless) {
                        // Audio begins at the clip start instead of the start of the file.
                        mediaPlayer.setStartPosition((int) playbackPosition.startTime);

                        // The trailing 1000 / 60 is integer division, which gives a 16 ms
                        // interval.
                        mediaPlayer.setOnProgressChangeListener(new AsyncAudioPlayer.PositionListener() {
                            @Override
                            public void onProgressChanged(final long position) {
                                if (stopping || completed) {
                                    return;
                                }
                                if (paused) {
                                    if (DebugLog.isDebug) {
                                        DebugLog.verbose("PlaybackController", "mAsyncPlayer.setOnProgressChangeListener userClickPause = " + paused);
                                    }
                                    return;
                                }
                                playbackPosition.setPosition(position);
                                if (DebugLog.isDebug) {
                                    DebugLog.debug("PlaybackController", "onProgressChanged() called with: position = [" + position + "]");
                                }
                                // Example: with endTime 5000, position 5010 sets completed. stop()
                                // queues MSG_STOP and sendInit queues MSG_INIT on the same
                                // handler, so the pause runs before the restart from the clip
                                // start. The listener is still told of 5010.
                                if (position > playbackPosition.endTime) {
                                    completed = true;
                                    stop();
                                    GlPlayer.this.handler.sendInit();
                                }
                                if (progressListener != null) {
                                    progressListener.onProgressChanged(position);
                                }
                            }
                        }, 1000 / 60);

                        // Covers audio that ends before any progress passes endTime. It queues the
                        // same stop-then-init pair.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (stopping || completed) {
                                    return;
                                }
                                completed = true;
                                stop();
                                GlPlayer.this.handler.sendInit();
                            }
                        });
                    } else {
                        // 没有音频时用定时器推进播放进度
                        subscription = Observable.interval(1000 / 60, TimeUnit.MILLISECONDS)
                                .subscribe(new Action1<Long>() {
                                    long limit = Long.MAX_VALUE;
                                    long elapsed = 0;

                                    @Override
                                    public void call(Long aLong) {
                                        if (stopping || completed) {
                                            return;
                                        }
                                        if (paused) {
                                            if (DebugLog.isDebug) {
                                                DebugLog.verbose("PlaybackController", "mIntervalSubscribtion userClickPause = true");
                                            }
                                            return;
                                        }
                                        if (elapsed > limit) {
                                            elapsed = 0;
                                        }
                                        // Counts from clipStart. With clipStart 0 and clipEnd 5000,
                                        // tick 313 gives 5008 and ends the clip (312 × 16 = 4992
                                        // does not).
                                        elapsed += 1000 / 60;

                                        final long position = playbackPosition.startTime + elapsed;
                                        if (DebugLog.isDebug) {
                                            DebugLog.verbose("PlaybackController", "audioPlaybackPosition:" + position);
                                        }

                                        playbackPosition.setPosition(position);
                                        // The timer path restarts through MSG_PLAY rather than
                                        // MSG_INIT. MSG_PLAY unsubscribes this timer and creates a
                                        // new one whose elapsed starts from 0.
                                        if (position > playbackPosition.endTime) {
                                            completed = true;
                                            elapsed = 0;
                                            GlPlayer.this.handler.sendPlay();
                                        }
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressListener != null) {
                                                    progressListener.onProgressChanged(position);
                                                }
                                            }
                                        });
                                    }
                                });
                    }

                    if (DebugLog.isDebug) {
                        DebugLog.debug("PlaybackController", "handleMessage: start");
                    }
                    try {
                        // Waits at most 1000 ms and does not check the result, so playback goes on
                        // even if the audio or the GL sync has not counted down by then.
                        latch.await(1000, TimeUnit.MILLISECONDS);
                        playbackPosition.reset();
                        renderer.resume();

                        // While paused is set, the renderer resumes but the audio is not started.
                        // A later resume() starts it.
                        if (!audioless && !paused) {
                            mediaPlayer.start();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case MSG_STOP: {
                    // sendStop encodes the release flag as arg1 1 or 0.
                    stopInternal(msg.arg1 == 1);
                    break;
                }
                case MSG_RELEASE: {
                    internalRelease();
                    break;
                }
                case MSG_DATASOURCE: {
                    // Stored on the control thread and applied to the renderer by the next
                    // MSG_PLAY through setPlayer.
                    currentSource = (AudioSource) msg.obj;
                    break;
                }

                case MSG_SIZE: {
                    // No renderer exists before the first play. The size is still kept in width
                    // and height by updateSize, and MSG_PLAY applies it.
                    if (renderer != null) {
                        renderer.setSize(msg.arg1, msg.arg2);
                    }
                    break;
                }

                // Unlike MSG_PLAY, this does not reload audio, reset quality or the player source,
                // or wait on a latch. It starts the media player without checking the audio path
                // or paused.
                case MSG_INIT: {
                    // 从片段起点重新开始渲染和音频播放
                    playing = true;
                    completed = false;
                    stopping = false;
                    if (subscription != null) {
                        subscription.unsubscribe();
                        subscription = null;
                    }
                    if (renderer == null) {
                        renderer = new PlaybackHandler();
                    }
                    renderer.setSurface(surfaceHolder.getSurface());
                    renderer.setSource(playbackPosition);
                    renderer.setSize(width, height);
                    renderer.setCallback(GlPlayer.this);
                    playbackPosition.reset();
                    mediaPlayer.setStartPosition((int) playbackPosition.startTime);
                    mediaPlayer.start();
                    renderer.resume();
                    break;
                }
            }
            return true;
        }

        public static final int MSG_STOP = 0;

        public static final int MSG_PLAY = 1;

        public static final int MSG_RELEASE = 2;

        public static final int MSG_SIZE = 3;

        public static final int MSG_INIT = 4;

        public static final int MSG_DATASOURCE = 5;

        /**
         * Each sender posts through the outer handler field, so the messages run in order on this
         * handler's thread.
         */
        public void sendStop(boolean releasePlayer) {
            if (DebugLog.isDebug) {
                DebugLog.debug("jdoe", "gl player internalStop() called with: releasePlayer = [" + releasePlayer + "]");
            }
            handler.sendMessage(handler
                    .obtainMessage(MSG_STOP, releasePlayer ? 1 : 0, 0));
        }

        public void sendSize(int width, int height) {
            handler.sendMessage(handler
                    .obtainMessage(MSG_SIZE, width, height));
        }

        public void sendPlay() {
            handler.sendEmptyMessage(MSG_PLAY);
        }

        public void sendRelease() {
            handler.sendEmptyMessage(MSG_RELEASE);
        }

        public void sendInit() {
            handler.sendEmptyMessage(MSG_INIT);
        }

        public void sendDataSource(AudioSource audioSource) {
            handler.sendMessage(handler.obtainMessage(MSG_DATASOURCE, audioSource));
        }
    }

    /**
     * Both paths start as "", so playback without audio is the default and currentAudioPath.equals
     * never receives null.
     */
    public GlPlayer() {
        playbackPosition = new LyricsSource();
        readyLatch = new CountDownLatch(1);
        handler = new PlaybackControlHandler();
        mediaPlayer = new AsyncAudioPlayer();
        audioPath = "";
        currentAudioPath = "";
    }

    @Override
    public void onDataDecoded(int dataType, long pts, long duration) {
        if (DebugLog.isDebug) {
            DebugLog.debug("GlPlayer", "onDataDecoded() called with:" +
                    " type = [" + (dataType == 0 ? "audio" : "video") + "]" + ", ptsUs = [" + pts + "]," +
                    " duration = [" + duration + "]");
        }
    }

    @Override
    public void onDecoderStateChanged(int decoderReadyFlag) {
        // Ignores the flag. Any call counts the latch down.
        readyLatch.countDown();
    }

    private volatile boolean paused;

    /**
     * Only sets the flag that progress callbacks and MSG_PLAY read. It does not pause the audio;
     * pause() does that.
     */
    public void setPaused(boolean pause) {
        paused = pause;
    }

    /**
     * Acts on the media player straight from the caller's thread, without going through the
     * control handler.
     */
    public void pause() {
        mediaPlayer.pause();
    }

    public void resume() {
        mediaPlayer.start();
    }

    public void seekTo(long position) {
        mediaPlayer.seekTo(position);
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * 开始播放音频和文字
     */
    public void play() {
        handler.sendPlay();
    }

    /**
     * 结束播放
     */
    public void stop() {
        handler.sendStop(false);
    }

    public void stopWithRelease(boolean release) {
        handler.sendStop(release);
    }

    /**
     * Runs on the control thread. The stopping flag is set first so that callbacks stop advancing
     * the position. Then renderer and audio are paused, the player is optionally released, and the
     * method waits up to 1 s for a decoder callback. The latch is replaced in finally, even when
     * interrupted, so the next stop waits on a fresh count.
     */
    private void stopInternal(boolean releasePlayer) {
        stopping = true;
        try {
            if (renderer != null) {
                renderer.pause();
            }
            mediaPlayer.pause();

            if (releasePlayer) {
                mediaPlayer.release();
            }
            readyLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            readyLatch = new CountDownLatch(1);
        }
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        handler.sendRelease();
    }

    /**
     * Frees renderer and player and quits the control handler. After this, later send calls are no
     * longer handled by this player.
     */
    private void internalRelease() {
        if (DebugLog.isDebug) {
            DebugLog.debug("GlPlayer", "internalRelease() called");
        }

        if (renderer != null) {
            renderer.release();
        }

        mediaPlayer.release();
        if (handler != null) {
            handler.quit();
        }

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * The fields keep the size for the next MSG_PLAY. The posted MSG_SIZE updates a renderer that
     * already exists.
     */
    public void updateSize(int width, int height) {
        if (DebugLog.isDebug) {
            DebugLog.debug("GlPlayer", "updateSize() called with: width = [" + width + "], height = [" + height + "]");
        }

        this.width = width;
        this.height = height;
        handler.sendSize(width, height);
    }

    /**
     * Written straight from the caller's thread. The timer and progress callbacks read endTime on
     * their next tick, and startTime is used at the next play or restart.
     */
    public void setClipRange(long clipStart, long clipEnd) {
        playbackPosition.startTime = clipStart;
        playbackPosition.endTime = clipEnd;
    }

    /**
     * Only stored in the shared LyricsSource. Nothing in this class reads the loop range.
     */
    public void setLoopRange(long loopStart, long loopEnd) {
        playbackPosition.loopStart = loopStart;
        playbackPosition.loopEnd = loopEnd;
    }

    private volatile boolean audioOnly;

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    /**
     * Only posts MSG_DATASOURCE. The source is stored on the control thread.
     */
    public synchronized void setDataSource(AudioSource audioSource) {
        handler.sendDataSource(audioSource);
    }

    /**
     * 设置播放进度监听
     */
    public void setProgressListener(AsyncAudioPlayer.PositionListener progressListener) {
        this.progressListener = progressListener;
    }

    private Runnable readyCallback;

    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Run from the audio state listener that MSG_PLAY installs, when the player reports
     * STATE_ERROR.
     */
    private volatile Runnable errorCallback;

    /** Told when the audio can't be played. */
    public void setErrorCallback(Runnable errorCallback) {
        this.errorCallback = errorCallback;
    }
}
