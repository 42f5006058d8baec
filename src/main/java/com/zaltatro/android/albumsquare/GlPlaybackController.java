/*
 * Drives a GL renderer and an audio player from one background thread. The public controls only
 * post messages to PlaybackHandler, and handleMessage carries them out one at a time in the order
 * posted. Prepare reuses or creates the renderer and the player, reloads audio only when the path
 * changed, and waits up to one second before starting both. Playback ends when progress passes
 * timing.endTime or the audio completes. At that point a non-forced stop is posted, followed by a
 * start message when looping. The volatile flags playing, releasing and finished are shared
 * between the handler thread and the player callbacks.
 */
package com.zaltatro.android.albumsquare;

import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zaltatro.android.app.lyrics_video.BackgroundHandler;
import com.zaltatro.android.app.lyrics_video.playback.LyricsPlaybackController;
import com.zaltatro.android.app.lyrics_video.player.AsyncAudioPlayer;
import com.zaltatro.android.app.lyrics_video.player.AudioSource;
import com.zaltatro.android.app.lyrics_video.player.GlRenderer;
import com.zaltatro.android.app.lyrics_video.player.LyricsSource;
import com.zaltatro.common.useraccount.utils.StateCallback;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GlPlaybackController implements LyricsPlaybackController.PlaybackListener {
    /**
     * Written on the caller's thread and read on the handler thread, hence volatile.
     */
    private volatile String audioPath = "";
    /**
     * Read and written only inside handleMessage. It lets a prepare with an unchanged path reuse
     * the loaded audio.
     */
    private String lastAudioPath = "";
    private SurfaceHolder surfaceHolder;
    
    private AudioSource mediaSource;
    private int sessionId = 0;
    private Runnable readyCallback;
    private volatile Runnable errorListener;
    private volatile boolean looping;      // 是否循环播放
    private volatile boolean playing; // 是否正在播放
    private volatile boolean releasing;   // 是否正在停止
    private volatile boolean finished;    // 是否播放完成    
    private GlRenderer renderer;
    private PlaybackHandler playbackHandler = new PlaybackHandler();
    private LyricsSource timing = new LyricsSource();  // 时间范围
    private int viewWidth;   // View 宽度
    private int viewHeight;  // View 高度    
    private AsyncAudioPlayer audioPlayer = new AsyncAudioPlayer();
    /**
     * Counted down by onPrepared and awaited by stopPlayback, which then replaces it with a fresh
     * one.
     */
    private CountDownLatch preparedLatch = new CountDownLatch(1);
    
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Runs a full prepare: a new data source if needed, a seek to startTime, then start.
     */
    public void play() {
        playbackHandler.sendPrepare();
    }
    
    /**
     * A non-forced stop keeps the audio player alive, so the next prepare can reuse its data
     * source.
     */
    public void pause() {
        playbackHandler.sendStop(false);
    }
    
    /**
     * With force set, the audio player is also released, and the next prepare replaces it because
     * isReleased is true.
     */
    public void stop(boolean force) {
        playbackHandler.sendStop(force);
    }
    
    private void stopPlayback(boolean forceRelease) {
        // Raised first so progress and completion callbacks return early while the stop is in
        // progress.
        releasing = true;
        try {
            if (renderer != null) {
                renderer.stop();
            }
            audioPlayer.stop();
            if (forceRelease) {
                audioPlayer.release();
            }
            // Waits up to 1000 ms for onPrepared and then carries on regardless. A second stop
            // with no new onPrepared in between waits the full second.
            preparedLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            // Each stop leaves a fresh latch, so the next stop waits for the next onPrepared.
            preparedLatch = new CountDownLatch(1);
        }
        playing = false;
    }
        
    public boolean isPlaying() {
        return playing;
    }    
    
    public void release() {
        playbackHandler.sendRelease();
    }
    
    /**
     * Releases the renderer and the audio player, then calls quit on the handler, in that order.
     */
    private void internalRelease2() {
        
        if (DebugLog.enabled) {
            DebugLog.d("GlPlayer", "internalRelease() called");
        }

        if (renderer != null) {
            renderer.release();
        }
        audioPlayer.release();
        if (playbackHandler != null) {
            playbackHandler.quit();
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    /**
     * Stores the size for the next prepare or start and posts it so that a live renderer is
     * resized on the handler thread.
     */
    public void updateSize2(int width, int height) {
        if (DebugLog.enabled) {
            DebugLog.d("GlPlayer", "updateSize() called with: width = [" + width + "], height = [" + height + "]");
        }
        this.viewWidth = width;
        this.viewHeight = height;
        playbackHandler.sendSize(width, height);
    }

    /**
     * 设置播放时间范围
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void setTimeRange(long startTime, long endTime) {
        // startTime is the seek target for every start. endTime is checked by the progress
        // listener to end playback.
        timing.startTime = startTime;
        timing.endTime = endTime;
    }
    
    public void setLoopRange(long startTime, long endTime) {
        // Stored on the shared LyricsSource, which is passed to the renderer.
        timing.loopStart = startTime;
        timing.loopEnd = endTime;
    }
    
    /**
     * 设置是否循环播放
     * @param looping 是否循环
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * 设置音频源
     * @param mediaSource 音频源
     */
    public synchronized void setMediaSource(AudioSource mediaSource) {
        // Only posts the source; mediaSource changes on the handler thread. A prepare posted
        // before this call still uses the old source.
        playbackHandler.sendSource(mediaSource);
    }

    /**
     * 播放控制线程的消息处理
     */
    public class PlaybackHandler extends BackgroundHandler {
        
        /**
         * The flag travels as arg1, 1 for a forced stop and 0 otherwise.
         */
        public void sendStop(boolean forceRelease) {
            
            if (DebugLog.enabled) {
                DebugLog.d("chh", "gl player internalStop() called with: releasePlayer = [" + forceRelease + "]");
            }
            handler.sendMessage(handler.obtainMessage(MSG_STOP, forceRelease ? 1 : 0, 0));
        }

        public void sendSize(int width, int height) {
            handler.sendMessage(handler.obtainMessage(MSG_SIZE, width, height));
        }

        public void sendPrepare() {
            handler.sendEmptyMessage(MSG_PREPARE);
        }

        public void sendRelease() {
            handler.sendEmptyMessage(MSG_RELEASE);
        }

        public void sendStartPlayback() {
            handler.sendEmptyMessage(MSG_START);
        }

        public void sendSource(AudioSource mediaSource) {
            handler.sendMessage(handler.obtainMessage(MSG_SOURCE, mediaSource));
        }

        @Override
        protected String getThreadName() {
            return "gl_playback_control_thread";
        }

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case MSG_STOP:
                    boolean forceRelease=message.arg1 == 1;
                    stopPlayback(forceRelease);
                    break;

                case MSG_PREPARE:
                    // An empty path ignores the request and leaves every flag unchanged.
                    if (TextUtils.isEmpty(audioPath)) {
                        return true;
                    }
                    playing = true;
                    finished = false;
                    releasing = false;

                    // Counts down once through the audio callback or the reuse branch. The
                    // renderer is handed the same latch.
                    final CountDownLatch latch = new CountDownLatch(2);
                    if (renderer == null) {
                        renderer = new GlRenderer();
                    }
                    renderer.setAudioEnabled(true);
                    renderer.setAudioSource(mediaSource);
                    // surfaceHolder must be set before play; otherwise getSurface throws
                    // NullPointerException.
                    renderer.setSurface(surfaceHolder.getSurface());
                    renderer.setLyricsSource(timing);
                    renderer.setSize(viewWidth, viewHeight);
                    renderer.setPlaybackListener(GlPlaybackController.this);
                    renderer.prepare();
                    renderer.setPreparedLatch(latch);
                    // A player released by a forced stop or by release is replaced before use.
                    if (audioPlayer.isReleased()){
                        audioPlayer = new AsyncAudioPlayer();
                    }
                    // Loads audio only when there is no data source yet or the path differs from
                    // the last one loaded.
                    if (!audioPlayer.hasDataSource() || !lastAudioPath.equals(audioPath)){
                        // 准备音频
                        if (DebugLog.enabled) {
                            DebugLog.d("PlaybackController", "handleMessage:audio path:" + ( audioPlayer.hasDataSource()?"更新路径":"设置路径"));
                        }
                        if (audioPlayer.hasDataSource()) {
                            audioPlayer.reset();
                        }
                        audioPlayer.setOnStateChangeListener(new StateCallback() {
                            @Override
                            public void onCallback(int state) {
                                // State 2 counts the latch down once, then the listener
                                // unregisters itself so later state changes neither count again
                                // nor report errors.
                                if (state == 2) {
                                    latch.countDown();
                                    audioPlayer.setOnStateChangeListener(null);
                                }
                                // An audio file that can't be played is the player's error.
                                if (state == AsyncAudioPlayer.STATE_ERROR && errorListener != null) {
                                    errorListener.run();
                                }
                            }
                        });
                        audioPlayer.setDataSource(audioPath);

                        // Recorded as soon as the source is set, before the player is known to be
                        // ready.
                        lastAudioPath = audioPath;
                    }else {
                        // 准备完成
                        latch.countDown();
                    }

                    // The long start time is cast to int milliseconds.
                    audioPlayer.seekTo((int) timing.startTime);
                    // 设置进度监听
                    audioPlayer.setOnProgressChangeListener(new AsyncAudioPlayer.PositionListener() {
                        @Override
                        public void onProgressChanged(long positionMs) {
                            if (releasing || finished) {
                                return;
                            }
                            // Feeds the shared timing object that the renderer reads.
                            timing.setPosition(positionMs);
                            if (DebugLog.enabled) {
                                DebugLog.d("PlaybackController", "onProgressChanged() called with: position = [" + positionMs + "]");
                            }
                            
                            // Passing endTime counts as the end. pause posts a non-forced stop and,
                            // when looping, then a start message, and both run in that order after
                            // this callback returns, replaying from startTime.
                            if (positionMs >timing.endTime) {
                                finished = true;
                                pause();
                                if (looping) {
                                    sendStartPlayback();
                                }
                                
                            }
                        }
                    }, 16);
                    
                    // 设置播放完成监听
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // finished blocks a second end when the progress check already stopped
                            // playback.
                            if (releasing || finished) {
                                return;
                            }
                            finished = true;
                            pause();
                            if (looping) {
                                sendStartPlayback();
                            }
                        }
                    });
                    if (DebugLog.enabled) {
                        DebugLog.d("PlaybackController", "handleMessage: start");
                    }
                    try {
                        // A timeout after 1000 ms is ignored, and both players start anyway.
                        // timing.reset runs before the renderer and the audio start.
                        latch.await(1000L, TimeUnit.MILLISECONDS);
                        // 开始播放
                        timing.reset();
                        renderer.start();
                        audioPlayer.start();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_RELEASE:
                    internalRelease2();
                    break;

                // Replays from startTime with the existing player and data source. It does not
                // wait on a latch or set the renderer's audio source, so it depends on an earlier
                // MSG_PREPARE. When posted by pause, it runs after that pause's stop.
                case MSG_START:
                    playing = true;
                    finished = false;
                    releasing = false;

                    if (renderer == null) {
                        renderer = new GlRenderer();
                    }
                    renderer.setSurface(surfaceHolder.getSurface());
                    renderer.setLyricsSource(timing);
                    renderer.setSize(viewWidth, viewHeight);
                    renderer.setPlaybackListener(GlPlaybackController.this);
                    timing.reset();
                    audioPlayer.seekTo((int) timing.startTime);
                    audioPlayer.start();
                    renderer.start();
                    break;
                case MSG_SIZE:
                    // Before a renderer exists, the size is only kept in viewWidth and viewHeight
                    // for the next prepare.
                    if (renderer != null) {
                        renderer.setSize(message.arg1, message.arg2);
                    }
                    break;
                case MSG_SOURCE:
                    mediaSource = (AudioSource) message.obj;
                    break;
            }
            return true;
        }

        /**
         * Each message kind needs its own distinct value; MSG_STOP is 0.
         */
        private static final int MSG_PREPARE=1;
        private static final int MSG_STOP = 0;
        private static final int MSG_RELEASE =2;
        private static final int MSG_SIZE=3;
        private static final int MSG_START=4;
        private static final int MSG_SOURCE=5;
    }
    
    // ========== PlaybackListener 实现 ==========
    
    @Override
    public void onDataDecoded(int type, long ptsUs, long durationUs) {
        if (DebugLog.enabled) {
            DebugLog.d("GlPlayer", "onDataDecoded() called with: type = [" + (type==0?"audio":"video") + "], ptsUs = [" + ptsUs + "], duration = [" + durationUs + "]");
        }
    }


    @Override
    public void onPrepared(int videoDurationMs) {
        // Releases any stopPlayback waiting on the latch.
        preparedLatch.countDown();
    }

    /**
     * 设置就绪回调
     * @param readyCallback 回调接口
     */
    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    /** Told when the audio can't be played. */
    public void setOnErrorListener(Runnable errorListener) {
        // Runs from the audio state callback on STATE_ERROR. That callback is only registered
        // while a new data source is loading.
        this.errorListener = errorListener;
    }
}
