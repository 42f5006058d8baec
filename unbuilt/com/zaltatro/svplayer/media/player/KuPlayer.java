/*
 * Plays media sources through a decoder set, a surface renderer and an optional audio track, using
 * a background PlaybackThread that is created with this object as its callback. Public calls such
 * as prepare, start, pause, seekTo, startSource and stopSource check the State field, set flags
 * like paused or seeking, and queue requests on that thread; prepareInternal, playInternal,
 * loopInternal, seekInternal, switchSource and releaseResources then do the decoding work. Each
 * loop step renders or drops the pending frame against MediaClock, fetches and decodes more
 * frames, then posts itself again until the segment's end time is reached. Results reach listeners
 * as messages through PlayerHandler on the main looper.
 */
package com.zaltatro.svplayer.media.player;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.DebugConfig;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.PlayerEventListener;
import com.zaltatro.svplayer.ReleaseListener;
import com.zaltatro.svplayer.SVCrashUtils;
import com.zaltatro.svplayer.api.IPlayerCallback;
import com.zaltatro.svplayer.api.ISwapDecoderListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.codec.FrameInfo;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.common.PtsUtils;
import com.zaltatro.svplayer.media.player.common.TransitionPts;
import com.zaltatro.svplayer.media.player.decoder.AudioTrackOutput;
import com.zaltatro.svplayer.media.player.decoder.DecoderSet;
import com.zaltatro.svplayer.media.player.loader.LoadSourceInfoListener;
import com.zaltatro.svplayer.media.player.decoder.PlayInfoFactory;
import com.zaltatro.svplayer.media.player.decoder.SVAudioDecoder;
import com.zaltatro.svplayer.media.player.decoder.VideoDecoderFormat;
import com.zaltatro.svplayer.media.player.listener.FrameDemuxStartListener;
import com.zaltatro.svplayer.media.player.listener.NoopCallback;
import com.zaltatro.svplayer.media.player.listener.PlaybackTickListener;
import com.zaltatro.svplayer.media.player.listener.RenderStartListener;
import com.zaltatro.svplayer.media.player.listener.SeekListener;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;
import com.zaltatro.svplayer.videocache.DownLoadProgressListener;

import java.io.IOException;
import java.util.List;

/**
 * Implements the public PlayerCore calls and the PlaybackCallback methods that the playback thread
 * calls back into, so one instance holds both the caller-facing state and the decoding state that
 * both sides read.
 */
public class KuPlayer implements PlayerCore, PlaybackCallback {

    /**
     * Outer listener that the loader's own LoadSourceInfoListener, built in prepareInternal,
     * forwards to; while it is null, load and release events from the loader are dropped.
     */
    private LoadSourceInfoListener loadSourceInfoListener;
    private IPlayerCallback playerCallback;
    /**
     * Set through setSVPlayerViedID and read only by getCurrentPlayInfoString for log lines; -1
     * means it was never set.
     */
    private long playerViewId = -1;
    /**
     * Index of the last source whose error dealError handled; a repeated error for the same index
     * is ignored, and prepareAsync(SourceInfo) puts it back to -1 when that source is prepared
     * again.
     */
    private int errorSourceIndex = -1;
    /**
     * Replaced by hashCode() in the constructor; used in logs and as the renderer's name string.
     */
    public long kuPlayerId = System.currentTimeMillis();

    /**
     * The declaration order is relied on: getDuration, seekTo2, getCurrentPosition and the size
     * getters compare ordinals, so RELEASING, RELEASED and ERROR must stay after the playable
     * states or those checks change meaning.
     */
    public enum State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STOPPED,
        RELEASING,
        RELEASED,
        ERROR
    }

    @Override
    public void setSVPlayerViedID(long mSVPlayerViewId) {
        this.playerViewId = mSVPlayerViewId;
    }

    @Override
    public void setLoadSourceInfoCallback(LoadSourceInfoListener mSourceInfoCallback){
        this.loadSourceInfoListener = mSourceInfoCallback;
    }


    /**
     * Logs the move as ordinals before assigning; it needs currentState to be non-null, which the
     * constructor ensures by starting at IDLE.
     */
    private void changeState(State state) {
        PlayerLog.i("KuPlayerTag", "currentState " + currentState.ordinal() + " -> " + state.ordinal() + " mKuPlayerID:" + kuPlayerId);
        currentState = state;
    }

    /**
     * Lifecycle: IDLE from the constructor, INITIALIZED from setDataSource(SourceInfo, long),
     * PREPARING from prepare or prepareAsync, PREPARED at the end of prepareInternal, STOPPED from
     * stop, RELEASING then RELEASED from releaseInternal, and ERROR when a call arrives in a state
     * that does not allow it.
     */
    private State currentState;

    @Override
    public void setDisplayMode(int mode) {
    }

    @Override
    public int getPlayState() {
        // Always 0; the State field is not reported through this call.
        return 0;
    }


    @Override
    @Deprecated
    public void setDataSource(DataSource source) {
    }

    @Override
    @Deprecated
    public void setDataSource(List<SourceInfo> sources, long videoIndex) throws IllegalStateException {
    }

    /**
     * Both arguments are ignored; the call only moves the state to INITIALIZED, which prepare and
     * prepareAsync require, and it does this without going through changeState, so it is not
     * logged and it also leaves ERROR.
     */
    @Override
    public void setDataSource(SourceInfo sourceInfo, long startPos) {
        currentState = State.INITIALIZED;
    }

    @Override
    @Deprecated
    public void setDataSource(String path, boolean playOnCompletion) throws IllegalStateException {
    }

    /**
     * Created lazily by prepare or prepareAsync and destroyed and nulled at the very end of
     * releaseResources; while it exists, further prepare calls only log.
     */
    private PlaybackThread mPlaybackThread = null;

    /**
     * Presentation time in microseconds of the last frame rendered, dropped or sought to;
     * Long.MIN_VALUE means no frame yet, which isSegmentPlayEnd treats as not ended.
     */
    private long mCurrentPtsUs = Long.MIN_VALUE;

    private boolean prepareFailedFlag = false;
    private PlayerHandler mHandler = null;
    private AudioTrackOutput audioSink = null;
    private float playbackSpeed = 1.0f;
    private boolean audioEnabled = true;
    private DecoderSet mDecoders = null;
    /**
     * Volatile because hasPrepareFailed may read it from a thread other than the one running
     * prepareInternal; it is set at most once per attempt so that only the first failure is sent
     * to SVCrashUtils, and prepareAsync clears it.
     */
    private volatile boolean prepareFailed = false;

    /**
     * prepare() waits on this lock after requesting preparation, and prepareInternal notifies it
     * once its work or its failure handling is done.
     */
    private Object mPrepareLock = new Object();
    private Object mSeekLock = new Object();
    /**
     * Held only while the renderer is being created in prepareInternal.
     */
    private Object renderLock = new Object();


    private SurfaceRenderer mRenderer = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Passed unchanged to the renderer in setSurface and in prepareReal; setSurface overwrites it.
     */
    private int mDisplayMode = 3;


    /**
     * Set by seekTo2 on the caller's thread and cleared by seekInternal only when no message 5 is
     * still queued; while it is true, getCurrentPosition returns seekTargetUs instead of a clock
     * value.
     */
    private boolean seeking = false;
    /**
     * Seek target in microseconds relative to the start of the current source, as seekTo converts
     * it, not an absolute presentation time.
     */
    private long seekTargetUs;

    /**
     * Built anew in each prepareInternal and released in releaseResources; it loads sources and
     * hands out their PlayInfo objects.
     */
    PlayInfoFactory loader;
    PlayInfo currentPlayInfo;
    /**
     * Only holds a PlayInfo while switchSource or composeSeek is swapping decoders; otherwise it
     * is null.
     */
    PlayInfo nextPlayInfo;

    /**
     * The SourceInfo that matches currentPlayInfo; its mStartTimeS and mDurationS, both in
     * seconds, map positions to presentation times.
     */
    SourceInfo mCurSourceInfo;
    private boolean paused = false;
    /**
     * Float.MIN_VALUE marks "never set", so prepareInternal only applies a stored volume to a new
     * audio sink after setVolume has been called.
     */
    private float mVolume = Float.MIN_VALUE;

    private String extraInfo = null;
    private boolean enabled = true;
    private String mTag = "";
    private Surface surface = null;

    /**
     * Ensures message 11 is sent only once per player: prepareReal sets it, and nothing in this
     * class sets it back to false.
     */
    private boolean sentFirstFrameMsg;



    /**
     * Runs the preparation on behalf of prepare or prepareAsync: it reuses or creates the
     * renderer, creates a new decoder set and loader, adds an audio decoder when the current
     * PlayInfo has an audio track, then calls prepareReal and moves to PREPARED. Any Throwable is
     * logged, sent to SVCrashUtils for the first failure only, and followed by releaseInternal.
     */
    @Override
    public void prepareInternal() {
        PlayerLog.i("KuPlayerTag", "prepareInternal");
        if (State.ERROR == currentState) {
            PlayerLog.i("KuPlayerTag", "prepareInternal ERROR");
            return;
        }
        if (currentState == State.RELEASING) return;
        try {
            // The renderer outlives a single prepare; it is created with the stored surface, which
            // may still be null at this point because setSurface can pass it in later.
            if (mRenderer == null) {
                synchronized (renderLock) {
                    mRenderer = new SurfaceRenderer(surface, "" + kuPlayerId, TextUtils.isEmpty(mTag));
                }
                // Removing any queued message 10 before posting a new one means only the latest
                // first-render event, with arg1 1, is delivered; nothing is posted when there is
                // no handler or no current PlayInfo.
                mRenderer.setPlaybackTickListener(new PlaybackTickListener() {
                    @Override
                    public void onFirstRender() {
                        PlayerLog.i("KuPlayerTag", "OnFirstRenderListenr callback " + getCurrentPlayInfoString());
                        if (mHandler != null && currentPlayInfo != null) {
                            mHandler.removeMessages(10);
                            postEvent(10, mCurSourceInfo, 1, 0);
                        }
                    }
                });
                mRenderer.setNoopCallback(new NoopCallback() {});
            }
            // A new decoder set is built on every prepare, while the renderer built above is kept
            // and handed to the loader together with the event and download listeners.
            mDecoders = new DecoderSet();
            // The anonymous listener only logs and forwards to loadSourceInfoListener, so that
            // field can be set or changed after the loader exists.
            loader = new PlayInfoFactory(appContext, mRenderer, playerEventListener, downloadListener, new LoadSourceInfoListener() {
                @Override
                public void onLoadSuccess(SourceInfo sourceInfo) {
                    if(loadSourceInfoListener!=null){
                        PlayerLog.i("KuPlayerTag","onLoadSuccess  "+sourceInfo);
                        loadSourceInfoListener.onLoadSuccess(sourceInfo);
                    }
                }

                @Override
                public void onRelease(SourceInfo sourceInfo) {
                    if(loadSourceInfoListener!=null){
                        PlayerLog.i("KuPlayerTag","onRelease  "+sourceInfo);
                        loadSourceInfoListener.onRelease(sourceInfo);
                    }
                }
            });
            PlayerLog.i("KuPlayerTag", "prepareInternal success " + getCurrentPlayInfoString());

            // Audio is set up only when a PlayInfo is already current, its audio track index is
            // not -1 and audio is enabled; otherwise the player runs without an audio sink and
            // positions come from video presentation times.
            if (currentPlayInfo != null && currentPlayInfo.mAudioTrackIndex != -1 && audioEnabled) {
                audioSink = new AudioTrackOutput();

                if (audioSink != null && mVolume != Float.MIN_VALUE)
                    audioSink.setVolume(mVolume);
                try {
                    SVAudioDecoder audioDecoder = new SVAudioDecoder(currentPlayInfo.mAudioExtractor, currentPlayInfo.mAudioTrackIndex,
                            audioSink, playerEventListener, mCurSourceInfo);
                    mDecoders.setAudioDecoder(audioDecoder);
                } catch (Exception e) {
                    PlayerLog.e("KuPlayerTag", "cannot create audio decoder: " + e.getMessage());
                    audioSink = null;
                }
            }
            // prepareReal can throw IOException or IllegalStateException, which the catch blocks
            // below turn into a release instead of reaching PREPARED.
            prepareReal();

            changeState(State.PREPARED);
            // Message 210 is sent only after the state is PREPARED, so a handler that calls start
            // in response passes start's state check.
            mHandler.sendEmptyMessage(210);
        } catch (IOException e) {
            // Each of the four catch blocks reports to SVCrashUtils only when this is the first
            // failure of the attempt, but always logs and always releases.
            if (!hasPrepareFailed()) {
                prepareFailed = true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e, "kprepareAsync#failed: cannot decode stream(s)");
            }
            PlayerLog.e("KuPlayerTag", "prepareAsync() failed: cannot decode stream(s)," + e.getMessage());
            releaseInternal();
        } catch (IllegalStateException e) {
            if (!hasPrepareFailed()) {
                prepareFailed = true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e, "kprepareAsync#failed: something is in a wrong state");
            }
            PlayerLog.e("KuPlayerTag", "KV-prepareAsync() failed: something is in a wrong state," + e.getMessage());
            releaseInternal();
        } catch (IllegalArgumentException e) {
            if (!hasPrepareFailed()) {
                prepareFailed = true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e, "kprepareAsync#failed: surface might be gone");
            }
            PlayerLog.e("KuPlayerTag", "KV-prepareAsync() failed: surface might be gone," + e.getMessage());
            releaseInternal();
        } catch (Throwable e) {
            if (!hasPrepareFailed()) {
                prepareFailed = true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e, "kprepareAsync#failed: all");
            }
            PlayerLog.e("KuPlayerTag", "KV-prepareAsync() failed: all," + e.getMessage());
            releaseInternal();

        }
        // Every path that reaches here, success or failure, wakes a caller blocked in prepare();
        // the notify cannot run before that caller waits because the caller holds this lock from
        // requestPrepare until wait releases it.
        synchronized (mPrepareLock) {
            mPrepareLock.notify();
        }
    }

    @Override
    public boolean hasPrepareFailed() {
        return prepareFailed;
    }

    /**
     * Sets the minimum presentation times, reports the video size after rotation, picks the first
     * frame to show (the seek frame or the first decoded one) and sets mCurrentPtsUs from it; it
     * is shared by prepareInternal and switchSource.
     */
    private void prepareReal() throws IOException, IllegalStateException {
        PlayerLog.i("KuPlayerTag", "prepareReal start" + getCurrentPlayInfoString());
        if(currentPlayInfo!=null){
           // DecoderSet.setMinPts receives the audio minimum first and the video minimum second
           // here.
           mDecoders.setMinPts(currentPlayInfo.mAudioMinPTS,currentPlayInfo.mVideoMinPTS);
        }
        if (mDecoders.getVideoDecoder() != null) {
            if (mDecoders.getVideoDecoder() instanceof VideoDecoderFormat) {
                VideoDecoderFormat videoDecoderFormat = (VideoDecoderFormat) mDecoders.getVideoDecoder();
                int width = videoDecoderFormat.getWidth();
                int height = videoDecoderFormat.getHeight();
                int rotation = videoDecoderFormat.getRotation();
                // Any positive rotation other than 180, such as 90 or 270, swaps width and height
                // with three XORs: 1920x1080 gives h=1080^1920, w=1920^h=1080, h=h^1080=1920, so
                // 1080x1920 is reported.
                if (rotation > 0 && rotation != 180) {
                    height ^= width;
                    width ^= height;
                    height ^= width;
                }
                if (mRenderer != null) {
                    // The renderer gets the rotated video size together with the stored surface
                    // size and display mode, and the handler gets message 222 carrying the same
                    // width and height.
                    mRenderer.setVideoSize(width, height, mSurfaceWidth, mSurfaceHeight, mDisplayMode);
                    mHandler.sendMessage(mHandler.obtainMessage(222, width, height));
                }
            }
        } else {
            PlayerLog.i("KuPlayerTag", "prepareReal mDecoders.getVideoDecoder() ==null" + getCurrentPlayInfoString());

        }
        // Stops here when a release began meanwhile, before any seek or decode on decoders that
        // may be torn down.
        if (currentState == State.RELEASING) {
            return;
        }
        if (mDecoders.getVideoDecoder() != null) {
            // A positive seek position in the PlayInfo makes playback start there; mCurrentPtsUs
            // takes that value first and is overwritten below by the frame's own time when a frame
            // comes back.
            if (currentPlayInfo != null && currentPlayInfo.mSeekPositionUs > 0) {
                mCurrentPtsUs = currentPlayInfo.mSeekPositionUs;
                PlayerLog.i("KuPlayerTag", "prepareReal seek:" + currentPlayInfo.mSeekPositionUs);
                // An existing pendingFrame is kept, for example the first frame that switchSource
                // takes from the PlayInfo, so the decoder is not asked for a second one.
                if (pendingFrame == null)
                    pendingFrame = mDecoders.seekTo(currentPlayInfo.mSeekPositionUs);
            } else {
                if (pendingFrame == null)
                    pendingFrame = mDecoders.getFirstFrame(true);
            }
            // Message 11 goes out the first time a video frame is ready, and any earlier queued
            // copy is removed so only one is delivered.
            if (pendingFrame != null && !sentFirstFrameMsg) {
                sentFirstFrameMsg = true;
                if (mHandler != null) {
                    mHandler.removeMessages(11);
                    mHandler.sendEmptyMessage(11);
                }
            }
            // Forces renderVideoFrame to show the next frame at once instead of dropping or
            // holding it against the clock.
            seekRenderForcely = true;
        } else {
            // Without a video decoder the first frame is requested with false rather than true.
            if (pendingFrame == null)
                pendingFrame = mDecoders.getFirstFrame(false);
        }
        // With no frame at all, the position starts from 0.
        if (pendingFrame != null) {
            PlayerLog.i("KuPlayerTag", "prepareReal seek: mVideoFrameInfo:ptsUs:" + pendingFrame.ptsUs);
            mCurrentPtsUs = pendingFrame.ptsUs;
        } else {
            mCurrentPtsUs = 0;
        }
        PlayerLog.i("KuPlayerTag", "prepareReal success" + getCurrentPlayInfoString());

    }

    /**
     * When true, renderVideoFrame shows the next frame without any late or early check; it is
     * cleared after one frame is rendered.
     */
    private boolean seekRenderForcely = true;

    /**
     * Validates the source, tags it with module id 1 and asks the loader to load it unless it
     * equals the current source; unlike prepareAsync() it does not change the state, and it does
     * nothing while there is no loader.
     */
    @Override
    public void prepareAsync(SourceInfo sourceInfo) {
        Log.d("chh_lwb", "prepareAsync() called with: sourceInfo = [" + sourceInfo + "]");
        if (sourceInfo == null) {
            PlayerLog.e("KuPlayerTag", "prepareAsync sourceInfo is null ");
            return;
        }
        prepareFailed = false;
        // Preparing the same source index again re-enables error reporting for it in dealError.
        if (errorSourceIndex == sourceInfo.index) {
            errorSourceIndex = -1;
        }
        // The module id is set before the path check, so a source rejected for an empty path is
        // still modified.
        sourceInfo.setModuleId(1);
        if (TextUtils.isEmpty(sourceInfo.mSourcePath)) {
            PlayerLog.e("KuPlayerTag", "prepareAsync sourceInfo mSourcePath isEmpty ");
            return;
        }
        PlayerLog.i("KuPlayerTag", "prepareAsync sourceInfo:" + sourceInfo);

        // Returns without loading once a release has started or finished.
        if (currentState == State.RELEASING || currentState == State.RELEASED) {
            return;
        }
        // The loader exists only between prepareInternal and releaseResources; outside that window
        // the request is only logged.
        if (loader != null) {
            if (!sourceInfo.equals(mCurSourceInfo)) {
                PlayerLog.i("KuPlayerTag", "prepareInternal sourceInfo: " + sourceInfo);
                long start = System.currentTimeMillis();
                loader.load(sourceInfo);
                long during1 = System.currentTimeMillis() - start;
                PlayerLog.e("KuPlayerTag", "prepareAsync prepare " + during1);
            } else {
                PlayerLog.e("KuPlayerTag", "prepareInternal sourceInfo ==mCurSourceInfo:  " + sourceInfo + " " + mCurSourceInfo);

            }
        } else {
            PlayerLog.e("KuPlayerTag", "prepareInternal mVideoLoad ==null: ");
        }
    }

    /**
     * Synchronous form: throws unless INITIALIZED or STOPPED, starts the playback thread and
     * blocks until prepareInternal notifies mPrepareLock; if the wait is interrupted, the state
     * becomes ERROR and the method returns.
     */
    @Override
    public void prepare() throws IllegalStateException {
        if (currentState != State.INITIALIZED && currentState != State.STOPPED) {
            throw new IllegalStateException("prepare mCurrentState:" + currentState);
        }
        changeState(State.PREPARING);
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this);
            // needFlushAudio false keeps the first playInternal from rewinding to 0, and paused
            // true keeps loopInternal from posting further steps until start clears it.
            needFlushAudio = false;
            paused = true;
            mPlaybackThread.start();
            synchronized (mPrepareLock) {
                // The request is made while holding the lock, so prepareInternal's notify has to
                // wait for this thread to enter wait and cannot be missed.
                mPlaybackThread.requestPrepare();
                try {
                    mPrepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PlayerLog.e("KuPlayerTag", e.getMessage());
                    changeState(State.ERROR);
                    return;
                }
            }
        } else {
            PlayerLog.i("KuPlayerTag", "prepare mPlaybackThread has existed");
        }

    }

    /**
     * Non-blocking form of prepare: same state check and thread start, plus clearing
     * prepareFailed, but the caller learns the result only through message 210 or
     * hasPrepareFailed.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (currentState != State.INITIALIZED && currentState != State.STOPPED) {
            PlayerLog.i("KuPlayerTag", "prepareAsync " + getCurrentPlayInfoString() + " " + mTag);
            throw new IllegalStateException("prepareAsync mCurrentState:" + currentState + " mKuPlayerID:" + kuPlayerId + " " + mTag);
        }
        PlayerLog.i("KuPlayerTag", "prepareAsync " + getCurrentPlayInfoString());
        prepareFailed = false;
        changeState(State.PREPARING);
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this);
            needFlushAudio = false;
            paused = true;
            mPlaybackThread.start();
            mPlaybackThread.requestPrepare();
        } else {
            PlayerLog.i("KuPlayerTag", "prepareAsync mPlaybackThread has existed");
        }
    }

    /**
     * Stores the surface and its size and mode so a renderer built later and prepareReal use them,
     * and forwards them at once when a renderer already exists; the return value tells whether it
     * did.
     */
    @Override
    public boolean setSurface(Surface surface, int surfaceWidth, int surfaceHeight, int displayMode) {

        PlayerLog.i("KuPlayerTag", "setSurface surface:  surfaceWidth: " + surfaceWidth + " surfaceHeight: " + surfaceHeight);
        this.surface = surface;
        this.mSurfaceWidth = surfaceWidth;
        this.mSurfaceHeight = surfaceHeight;
        this.mDisplayMode = displayMode;
        if (mRenderer != null) {
            mRenderer.setSurface(this.surface, mSurfaceWidth, mSurfaceHeight, mDisplayMode);
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
    }

    /**
     * Allowed only in PREPARED; any other state is first changed to ERROR and then an exception is
     * thrown, after which prepare and prepareAsync also throw until setDataSource puts the state
     * back to INITIALIZED.
     */
    @Override
    public void start() {
        PlayerLog.i("KuPlayerTag", "start" + getCurrentPlayInfoString());

        if (currentState != State.PREPARED) {
            // The local copy keeps the state before ERROR so the exception message shows the state
            // the caller was really in.
            State currentState = this.currentState;
            changeState(State.ERROR);
            PlayerLog.i("KuPlayerTag", "start, currentState= " + currentState + ", PREPARED State is needed, so throw a exception");
            throw new IllegalStateException("start mCurrentState:" + currentState);
        }
        // paused is cleared before the play request so that loopInternal, once it runs, keeps
        // posting further steps.
        paused = false;
        if (mPlaybackThread != null) {
            PlayerLog.i("KuPlayerTag", "mPlaybackThread start" + getCurrentPlayInfoString());
            mPlaybackThread.requestPlay();
        }

    }

    @Override
    public void pause() {

        // Same rule as start: outside PREPARED the state becomes ERROR and an exception is thrown.
        if (currentState != State.PREPARED) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            PlayerLog.i("KuPlayerTag", "pause, currentState=" + this.currentState + ", PREPARED state is needed, so throw a exception!!");
            throw new IllegalStateException("pause mCurrentState:" + currentState);
        }
        PlayerLog.i("KuPlayerTag", "pause " + getCurrentPlayInfoString());
        // With paused set, loopInternal stops scheduling further steps after the one in progress.
        paused = true;
        if (mPlaybackThread != null)
            mPlaybackThread.requestPause();

    }

    /**
     * Takes microseconds relative to the current source's start. It throws in IDLE and from
     * RELEASING onward, sets seeking so getCurrentPosition reports the target, sends message 220,
     * then queues the seek on the playback thread.
     */
    private void seekTo2(long mSec) {
        if (currentState == State.IDLE
                || currentState.ordinal() >= State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            throw new IllegalStateException("seekTo mCurrentState:" + currentState);
        }

        seeking = true;
        PlayerLog.i("KuPlayerTag", "seekTo " + mSec + getCurrentPlayInfoString());
        if (mHandler != null) {
            mHandler.sendEmptyMessage(220);
        }
        seekTargetUs = mSec;
        if (mPlaybackThread != null)
            mPlaybackThread.requestSeek(seekTargetUs);
    }

    @Override
    public void seekTo(int mSec, int mode) {
        // mode is ignored; multiplying by the long 1000l avoids int overflow, e.g. 1500 ms becomes
        // 1,500,000 µs.
        seekTo2(mSec * 1000l);
    }

    @Override
    public void seekTo(int mSec) {
        seekTo2(mSec * 1000l);
    }

    /**
     * The gain is also stored so that prepareInternal can apply it to an audio sink created later.
     */
    @Override
    public void setVolume(float gain) {
        if (audioSink != null)
            audioSink.setVolume(gain);
        this.mVolume = gain;
    }

    @Override
    public void setClockPts(long pts) {
    }

    /**
     * Clears queued thread messages, stops the decoders and releases, then sets STOPPED over
     * RELEASED so prepare and prepareAsync accept the player again; message 223 is sent for the
     * current source if there is one.
     */
    @Override
    public void stop() {
        PlayerLog.i("KuPlayerTag", "stop " + getCurrentPlayInfoString());
        if (mPlaybackThread != null)
            mPlaybackThread.removeAllMessages();
        if (mDecoders != null)
            mDecoders.stop();
        releaseInternal();
        changeState(State.STOPPED);
        if (mCurSourceInfo != null) {
            PlayerLog.i("KuPlayerTag", "releaseInternal mCurSourceInfo" + mCurSourceInfo);
            mHandler.sendMessage(mHandler.obtainMessage(223, mCurSourceInfo));
        }
    }

    /**
     * Guarded so a second call during or after a release returns at once. It asks the playback
     * thread to release, which leads to releaseResources freeing decoders, renderer and PlayInfos,
     * and here only drops the context and event listener and unregisters the download listener.
     */
    public void releaseInternal() {
         PlayerLog.i("KuPlayerTag", "release " + getCurrentPlayInfoString());
        if (currentState == State.RELEASING || currentState == State.RELEASED) {
            return;
        }
        changeState(State.RELEASING);
        if (mPlaybackThread != null) {
            mPlaybackThread.removeAllMessages();
            // A dead thread cannot run the release request, so the method returns here with the
            // state still RELEASING.
            if (!mPlaybackThread.isAlive()) {
                return;
            }
            paused = true;
            mPlaybackThread.requestRelease();
        }
        // appContext and playerEventListener are nulled here; the loader built in prepareInternal
        // received them earlier.
        appContext = null;
        playerEventListener = null;
        if (downloadListener != null) {
            MediaDownload.getProxy().unregisterCacheListener(downloadListener);
            downloadListener = null;
        }
        changeState(State.RELEASED);


         PlayerLog.i("KuPlayerTag", "release end" + getCurrentPlayInfoString());

    }

    /**
     * Only PREPARED and STOPPED pass, the ordinals strictly between PREPARING and RELEASING;
     * elsewhere the state becomes ERROR and an exception is thrown. Seconds are converted to
     * microseconds, e.g. 12.5 s gives 12,500,000.
     */
    @Override
    public long getDuration() {
        if (currentState.ordinal() <= State.PREPARING.ordinal()
                || currentState.ordinal() >= State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            throw new IllegalStateException("getDuration mCurrentState:" + currentState);
        }
        if (mCurSourceInfo != null)
            return (long) ((mCurSourceInfo.mDurationS) * 1000.0f * 1000.0f);
        return 0;
    }

    private long idleThresholdMs = 800;

    private boolean firstFrameRendered = false;

    /**
     * Reads rotation-degrees from the current video format, giving 0 when any step throws, then
     * maps the value into 0 to 359: -90 becomes 270 and 450 becomes 90.
     */
    @Override
    public int getVideoRotation() {
        int rotation = 0;
        try {
            if (currentPlayInfo != null && currentPlayInfo.mVideoFormat != null) {
                if (currentPlayInfo.mVideoFormat.containsKey("rotation-degrees")) {
                    rotation = currentPlayInfo.mVideoFormat.getInteger("rotation-degrees");
                }
            }
        } catch (Exception e) {
            PlayerLog.e("KuPlayerTag","get rotation-degrees fail");
        }
        if (rotation < 0) {
            rotation += 360;
        }
        rotation = rotation % 360;
        return rotation;
    }

    /**
     * Only RELEASED and ERROR, the ordinals above RELEASING, are refused; they set ERROR and
     * return 0 instead of throwing. Otherwise a pending seek target wins, then the audio sink's
     * position, then the video time relative to the source start.
     */
    @Override
    public long getCurrentPosition() {
        if (currentState.ordinal() > State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            PlayerLog.e("KuPlayerTag", "getCurrentPosition mCurrentState:" + currentState);
            return 0;
        }

        if (seeking) {
            return seekTargetUs;
        }
        if (audioSink != null) {
            return audioSink.getCurrentPositionUs();
        }
        if (mCurSourceInfo != null && mCurrentPtsUs >= 0) {
            // Video time minus the source start, clamped at 0: start 10 s and mCurrentPtsUs
            // 12,300,000 give 2,300,000 µs.
            long currentPositionUs = (long) (mCurrentPtsUs - mCurSourceInfo.mStartTimeS * 1000.0f * 1000.0f);
            return currentPositionUs > 0 ? currentPositionUs : 0;
        }
        return 0;

    }

    @Override
    public void releaseSurface() {
        if(mRenderer!=null)
            mRenderer.releaseSurface();
    }

    @Override
    @Deprecated
    public int getCurrentVideoIndex() {
        // Throws in RELEASED and ERROR; returns the current PlayInfo's sequence index, or 0 when
        // there is none.
        if (currentState.ordinal() > State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            throw new IllegalStateException("getCurrentPosition mCurrentState:" + currentState);
        }
        if(currentPlayInfo==null)
            return 0;
        return currentPlayInfo.mSequenceIndex;
    }




    @Override
    public int getVideoWidth() {
        // Throws from RELEASING onward; gives 0 without a PlayInfo or a video format, otherwise
        // the format's width value.
        if (currentState.ordinal() >= State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            throw new IllegalStateException("getVideoWidth mCurrentState:" + currentState);
        }
        if(currentPlayInfo==null)
            return 0;
        return currentPlayInfo.mVideoFormat != null ? currentPlayInfo.mVideoFormat.getInteger("width") : 0;
    }

    @Override
    public int getVideoHeight() {
        // Same rules as getVideoWidth, using the format's height value.
        if (currentState.ordinal() >= State.RELEASING.ordinal()) {
            State currentState = this.currentState;
            changeState(State.ERROR);
            throw new IllegalStateException("getVideoHeight mCurrentState:" + currentState);
        }
        if(currentPlayInfo==null)
            return 0;
        return currentPlayInfo.mVideoFormat != null ? currentPlayInfo.mVideoFormat.getInteger("height") : 0;
    }

    @Override
    public long getBitRate() {
        // 0 when there is no PlayInfo or video extractor.
        return currentPlayInfo != null && currentPlayInfo.mVideoExtractor != null ? currentPlayInfo.mVideoExtractor.getBitRate() : 0;
    }

    @Override
    public String getComment() {
        return currentPlayInfo != null && currentPlayInfo.mVideoExtractor != null ? currentPlayInfo.mVideoExtractor.getComment() : null;
    }

    private ReleaseListener mListener;
    /**
     * Used only for the debug log in loopInternal, which reports the gap between successive logged
     * steps.
     */
    private long lastLoopTimeMs = SystemClock.elapsedRealtime();
    StringBuilder infoBuilder = new StringBuilder();

    /**
     * Starts or resumes playback: rewinds when needFlushAudio is set, starts the clock at the
     * decoders' start time, sets the speed and plays the audio sink, cancels a queued loop step,
     * resets the frame counters and runs one loop step directly when a PlayInfo is current.
     */
    @Override
    public void playInternal() throws IOException, InterruptedException {
        PlayerLog.i("KuPlayerTag", "playInternal" + getCurrentPlayInfoString());
        if (needFlushAudio) {
            if (currentPlayInfo != null) {
                // A transition to index 0 and time 0: composeSeek compares that index with the
                // current PlayInfo's sequence index to choose between seeking in place and tearing
                // the current source down.
                TransitionPts transitionPts = new TransitionPts();
                transitionPts.videoIndex = 0;
                transitionPts.endPtsUs = -1;
                transitionPts.ptsUs = 0;
                composeSeek(transitionPts);
            } else {
                mDecoders.seekTo(0L);
            }
            mDecoders.flush();
            needFlushAudio = false;
        }
        long startAt = mDecoders.getStartPts();
        // With no transition time and an unknown start (Long.MIN_VALUE), the clock starts at 0
        // instead.
        if (mCurSourceInfo != null && currentPlayInfo != null && mCurSourceInfo.mTransitionDurationS <= 0 && startAt == Long.MIN_VALUE) {
            startAt = 0;
        }
        PlayerLog.i("KuPlayerTag", "playInternal pts videoPts: startAt" + startAt + " mCurrentVideoPresentationTimeUs:" + mCurrentPtsUs + getCurrentPlayInfoString());
        // renderVideoFrame measures every frame's wait time against the clock started here.
        mClockSync.startAt(startAt);
        if (pendingFrame != null) {
            PlayerLog.i("KuPlayerTag", " playInternal 1111: mVideoFrameInfo ptsUs:" + pendingFrame.ptsUs);
        }
        // The speed is read back from the clock so the audio sink plays at the rate last set
        // through setPlaybackSpeed.
        playbackSpeed = mClockSync.getSpeed();
        if (audioSink != null) {
            // Cancels message 7, which flushAudioForSeek(true) posts with a delay, before the sink
            // starts playing again.
            if (mPlaybackThread != null)
                mPlaybackThread.removeMessage(7);
            audioSink.setSpeed(playbackSpeed);
            audioSink.play();
        }
        // Removing any queued message 4 before running a step directly avoids two steps in flight
        // after a resume.
        if (mPlaybackThread != null)
            mPlaybackThread.removeMessage(4);
        resetFrameCounters();
        if (currentPlayInfo != null) {
            loopInternal();
        }
    }

    /**
     * One playback step: show or drop the pending frame, fetch the next frame, decode more, then
     * either report the end of the segment or post message 4 for the next step. It returns at once
     * without a PlayInfo or in RELEASING, RELEASED, STOPPED or ERROR.
     */
    @Override
    public void loopInternal() throws IOException, InterruptedException {
        if (currentPlayInfo == null || currentState == State.RELEASING || currentState == State.RELEASED || currentState == State.STOPPED || currentState == State.ERROR) {
            PlayerLog.e("KuPlayerTag", "loopInternal mCurrentState:" + currentState + getCurrentPlayInfoString());
            return;
        }
        long startToLoopTime = SystemClock.elapsedRealtime();


        long frameRenderElapsed = 0;

        // The pending frame is handled first; renderVideoFrame leaves it in place when it is still
        // too early to show.
        if (pendingFrame != null) {
            long startTime = SystemClock.elapsedRealtime();
            renderVideoFrame(pendingFrame);
            frameRenderElapsed = SystemClock.elapsedRealtime() - startTime;
        }

        long getOneFramTime = 0;
        // Each stage runs only while the time spent so far is under 30000 ms: 5 ms of rendering
        // plus 3 ms of fetching is 8 ms, so decoding still runs.
        if (frameRenderElapsed < 30000L) {
            // A new frame is fetched only once the previous one was shown, dropped or recycled; an
            // early frame stays pending and is tried again on the next step.
            if (pendingFrame == null) {
                long startTime = SystemClock.elapsedRealtime();
                pendingFrame = mDecoders.getNextFrame(false);
                if (pendingFrame != null) {
                    // Tags the frame with the sequence index of the source it came from.
                    pendingFrame.sourceIndex = currentPlayInfo.mSequenceIndex;
                }
                getOneFramTime = SystemClock.elapsedRealtime() - startTime;
            }
        }
        long decodeFramesTime = 0;
        if (frameRenderElapsed + getOneFramTime < 30000L) {
            long startTime = SystemClock.elapsedRealtime();
            mDecoders.decodeFrames();
            decodeFramesTime = SystemClock.elapsedRealtime() - startTime;
        }

        // When the segment has ended, message 3 is sent with the current source and no next step
        // is posted, so the loop stays stopped until another request runs playInternal,
        // seekInternal or switchSource.
        if (checkConnectPoint()) {
            PlayerLog.i("KuPlayerTag", "dealVideoConnectPoint   \u5b8c\u6210\u7247\u6bb5");
            mHandler.sendMessage(mHandler.obtainMessage(3, mCurSourceInfo));
            lastLoopTimeMs = SystemClock.elapsedRealtime();
        } else {
            // The next step aims at one loopDelayMs period from this step's start: a step that
            // took 4 ms schedules the next after 6 ms, while one that took 15 ms posts with 0
            // delay. While paused nothing is posted.
            long delay = loopDelayMs;
            if (!paused) {
                delay -= SystemClock.elapsedRealtime() - startToLoopTime;
                if (delay > 0) {
                    if (mPlaybackThread != null)
                        mPlaybackThread.postMessage(4, delay);
                } else {
                    if (mPlaybackThread != null)
                        mPlaybackThread.postMessage(4, 0L);
                }
            }
            // The debug line is built in one reused StringBuilder, cleared first with
            // setLength(0).
            if (DebugConfig.isDebug()) {
                infoBuilder.setLength(0);
                infoBuilder.append("loopInternal ");
                infoBuilder.append(" loopTime:");
                infoBuilder.append(SystemClock.elapsedRealtime() - lastLoopTimeMs);
                infoBuilder.append(" loopInnerTime:");
                infoBuilder.append(SystemClock.elapsedRealtime() - startToLoopTime);
                infoBuilder.append(" getOneFrameTime:");
                infoBuilder.append(getOneFramTime);
                infoBuilder.append(" decodeFramesTime:");
                infoBuilder.append(decodeFramesTime);
                infoBuilder.append(" renderTime:");
                infoBuilder.append(frameRenderElapsed);
                infoBuilder.append(" frameCount:");
                infoBuilder.append(frameCount);
                infoBuilder.append(" dropFrameCount:");
                infoBuilder.append(dropFrameCount);
                infoBuilder.append(" waitFrameCount:");
                infoBuilder.append(waitFrameCount);
                infoBuilder.append(" delayTime:");
                infoBuilder.append(loopDelayMs);
                infoBuilder.append(" delay:");
                infoBuilder.append(delay);
                PlayerLog.i("KuPlayerTag", infoBuilder.toString());
                lastLoopTimeMs = SystemClock.elapsedRealtime();

            }
        }

    }

    private boolean checkConnectPoint() throws IOException {
        return isSegmentPlayEnd();
    }

    /**
     * Ends when the video time reaches the source's start plus duration, both in seconds, e.g.
     * start 2 s and duration 5 s end at 7,000,000 µs, or when the decoders report that they have
     * ended while a source is set.
     */
    private boolean isSegmentPlayEnd() {
        if (currentPlayInfo == null)
            return false;
        boolean sourceDurationConnect = mCurSourceInfo != null && mCurrentPtsUs != Long.MIN_VALUE
                && mCurrentPtsUs >= (mCurSourceInfo.mStartTimeS + mCurSourceInfo.mDurationS) * 1000.0f * 1000.0f;
        if (sourceDurationConnect) {
            PlayerLog.e("KuPlayerTag", "isSegmentPlayEnd " + getCurrentPlayInfoString());
            return true;
        }
        if (mDecoders.isEnded()) {
            if(mCurSourceInfo!=null){
              return true;
            }
        }
        return false;

    }

    private boolean isSwapingVideoDecoder = false;

    /**
     * Packs what, arg1, arg2 and the source into one handler message.
     */
    public void postEvent(int what, SourceInfo sourceInfo, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, sourceInfo));
    }

    /**
     * mSec comes from seekTo2 in microseconds relative to the source start. The method resets
     * counters and decoders, cancels the next step, recycles the pending frame, flushes audio,
     * seeks to the absolute time and, when this is the last queued seek, shows the first frame and
     * resumes if playback is not paused.
     */
    @Override
    public void seekInternal(long mSec) throws IOException, InterruptedException {
        PlayerLog.i("KuPlayerTag", "seekInternal:" + mSec);
        PlayerLog.i("KuPlayerTag", "seekInternal: mDropFrameCount:" + dropFrameCount + " mFrameCount:" + frameCount + " mWaitFrameCount:" + waitFrameCount);
        resetFrameCounters();
        if (mDecoders != null)
            mDecoders.resetForSeek(currentPlayInfo);
        mPlaybackThread.removeMessage(4);
        needFlushAudio = false;
        if (pendingFrame != null) {
            if (mDecoders.getVideoDecoder() != null) {
                // The pending frame is returned to the video decoder before seeking so it is not
                // shown or left in use afterwards.
                mDecoders.getVideoDecoder().recycleFrame(pendingFrame);
                pendingFrame = null;
            }
        }

        if (audioSink != null) {
            audioSink.flush(true);
        }
        if (mCurSourceInfo != null) {
            // Converts to an absolute presentation time: a source starting at 3 s and a 1,500,000
            // µs target give 4,500,000.
            mSec = (long) (mCurSourceInfo.mStartTimeS * 1000.0f * 1000.0f) + mSec;
            mCurrentPtsUs = mSec;
            PlayerLog.i("KuPlayerTag", "seekInternal:" + mSec);
            pendingFrame = mDecoders.seekTo(mSec);
            if (pendingFrame != null) {
                PlayerLog.i("KuPlayerTag", "seekInternal: mVideoFrameInfo:ptsUs:" + pendingFrame.ptsUs);
                mCurrentPtsUs = pendingFrame.ptsUs;
                // The frame found by the seek is shown at once on the next render instead of being
                // checked against the clock.
                seekRenderForcely = true;
            }
        }

        if (mPlaybackThread == null) return;
        // If message 5 is still queued, this seek stops here: seeking stays true, nothing is
        // rendered and message 221 is not sent.
        if (!mPlaybackThread.hasMessage(5)) {
            seeking = false;
            if (mDecoders.getVideoDecoder() != null) {
                if (pendingFrame == null)
                    pendingFrame = mDecoders.getFirstFrame(true);
                if (pendingFrame != null) {
                    if (currentState == State.PREPARED) {
                        mCurrentPtsUs = pendingFrame.ptsUs;
                        // Rendering straight through the video decoder bypasses the clock checks,
                        // so the frame at the seek point appears even while paused.
                        mDecoders.getVideoDecoder().renderFrame(pendingFrame);
                        pendingFrame = null;
                    } else {
                        // Outside PREPARED the frame is kept and marked to be forced through on
                        // the next render.
                        seekRenderForcely = true;
                    }
                }
            }
        } else {
            return;
        }

        if (mHandler != null) {
            mHandler.sendEmptyMessage(221);
        }
        if (!paused) {
            playInternal();
        }
    }

    @Override
    public void flushAudio() {
        flushAudioForSeek(false);
    }


    /**
     * Does nothing without a playback thread; otherwise it cancels the next loop step. With true
     * the sink is not flushed but message 7 is posted after the buffered audio plus latency, e.g.
     * 80,000 µs plus 20,000 µs gives 100 ms and a 101 ms delay; with false the sink is flushed
     * now.
     */
    public void flushAudioForSeek(boolean decoders) {
        if (mPlaybackThread == null) return;
        mPlaybackThread.removeMessage(4);
        if (audioSink != null) {

            if (decoders) {
                long audioBufferSizeMs = (audioSink.getBufferedUs() + audioSink.getLatencyUs()) / 1000l;
                mPlaybackThread.postMessage(7, audioBufferSizeMs + 1);
            } else {
                audioSink.flush(false);
            }
        }

    }

    @Override
    public void pauseAudio() {
        // Only pauses the sink; the loop keeps running unless paused is also set.
        if (audioSink != null) {
            audioSink.pause();
        }
    }

    /**
     * Frees everything on behalf of a release: it clears queued messages, drops the pending frame
     * and releases the decoders, the audio sink, both PlayInfos, the loader and the renderer,
     * notifies the release listener and destroys the playback thread last.
     */
    @Override
    public void releaseResources() {
         PlayerLog.i("KuPlayerTag", "releaseInternal begin" + getCurrentPlayInfoString());

        if (mPlaybackThread != null) {
            mPlaybackThread.removeAllMessages();
        }
        if (mDecoders != null) {
            // The pending frame is handed back to the video decoder before the decoders are
            // released.
            if(pendingFrame!=null){
                if (mDecoders.getVideoDecoder() != null) {
                    mDecoders.getVideoDecoder().dropFrame(pendingFrame);
                    pendingFrame = null;
                }
            }
            mDecoders.release();
        }
        if (audioSink != null) {
            audioSink.release();
        }
        // Message 223 is sent while mCurSourceInfo still refers to the source; it is cleared a few
        // lines below.
        if(currentPlayInfo!=null){
            mHandler.sendMessage(mHandler.obtainMessage(223, mCurSourceInfo));
        }
        if (currentPlayInfo != null) {
            currentPlayInfo.release();
            currentPlayInfo = null;
        }
        if (nextPlayInfo != null) {
            nextPlayInfo.release();
            nextPlayInfo = null;
        }


        mCurSourceInfo = null;
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (mRenderer != null) {
            mRenderer.release();
            // The renderer's listeners are detached as well, since they refer back to this player.
            mRenderer.setPlaybackTickListener(null);
            mRenderer.setNoopCallback(null);
            mRenderer = null;
        }
        surface = null;

        PlayerLog.i("KuPlayerTag", "PlaybackThread destroyed");
        if (mListener != null) {
            mListener.onRelease();
        }
        // The thread goes away last; after this, prepare or prepareAsync creates a new one.
        if (mPlaybackThread != null) {
            mPlaybackThread.destroyThread();
            mPlaybackThread = null;
        }
        playerCallback = null;
    }




    /**
     * Builds the suffix used by most log lines here; the PlayInfo itself is appended only in debug
     * builds.
     */
    @Override
    public String getCurrentPlayInfoString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" mSVPlayerViewId:").append(playerViewId);
        builder.append("  mKuPlayerID").append(kuPlayerId);
        if(  DebugConfig.isDebug()){
            if(currentPlayInfo!=null)
                builder.append("  mCurPlayInfo:").append(currentPlayInfo==null?"":currentPlayInfo);
            else builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * Called when playback starts, seeks or switches source so the counts cover only the current
     * run.
     */
    private void resetFrameCounters() {
        frameCount = 0;
        consecutiveDrops = 0;
        waitFrameCount = 0;
        dropFrameCount = 0;
    }

    /**
     * frameCount counts frames both rendered and dropped, waitFrameCount counts steps where the
     * pending frame was too early, and consecutiveDrops limits how many drops happen in a row.
     */
    private int frameCount = 0;
    private int waitFrameCount = 0;
    private int consecutiveDrops = 0;
    private int dropFrameCount = 0;
    private long unusedTimeUs = 0;

    /**
     * Decides what happens to one frame: end-of-stream frames are recycled, frames later than 30
     * ms are dropped, frames earlier than 30 ms are kept pending, and the rest are rendered.
     * Forced rendering after a seek or prepare skips both checks.
     */
    public void renderVideoFrame(FrameInfo frame) throws InterruptedException {
        if (frame.endOfStream) {
            pendingFrame = null;
            mDecoders.getVideoDecoder().recycleFrame(frame);
            return;
        }
        // Wait time in microseconds from the clock: negative means the frame is late, e.g. -45,000
        // is 45 ms late and gets dropped unless four drops in a row have already happened, in
        // which case it is rendered.
        long realTimeUs = mClockSync.getWaitTimeUs(frame.ptsUs);
        // drop a late frame, but never more than four in a row
        if (realTimeUs < -30 * 1000 && consecutiveDrops < 4 && !seekRenderForcely) {
            pendingFrame = null;
            consecutiveDrops++;
            dropFrameCount++;
            frameCount++;
            // A dropped frame still advances the position and counts toward frameCount.
            mCurrentPtsUs = frame.ptsUs;
            mDecoders.getVideoDecoder().dropFrame(frame);
            if (DebugConfig.isDebug()) {
                PlayerLog.e("KuPlayerTag", "renderVideoFrame: mDropFrameCount:" + dropFrameCount + " mFrameCount:" + frameCount + " waitingTime:" + realTimeUs + " pts:" + frame.ptsUs);
            }
            return;
        }
        consecutiveDrops = 0;
        // A frame due more than 30,000 µs ahead is left in pendingFrame and tried again on the
        // next loop step.
        if (realTimeUs > 30 * 1000 && !seekRenderForcely) {
            waitFrameCount++;
            if (DebugConfig.isDebug() && waitFrameCount % 500 == 0) {
                PlayerLog.i("KuPlayerTag", "renderVideoFrame: mWaitFrameCount:" + waitFrameCount + " mFrameCount:" + frameCount + " waitingTime:" + realTimeUs);
            }
            return;
        }
        pendingFrame = null;
        mCurrentPtsUs = frame.ptsUs;
        frameCount++;
        // Rendering goes through the decoder set with null as the second argument; then the drop
        // run and the forced-render flag are both reset.
        mDecoders.renderVideoFrame(frame, null);
        consecutiveDrops = 0;
        seekRenderForcely = false;
    }

    /**
     * A decoded frame not yet shown; it belongs to the video decoder and is recycled or dropped
     * back to it before a seek, a source switch or a release.
     */
    private FrameInfo pendingFrame;

    @Override
    public void resetSourceInfo(int index, SourceInfo sourceInfo) {
    }

    /**
     * Ignores null and the source already playing; otherwise prepares the decoders for a switch
     * and queues the source on the playback thread.
     */
    @Override
    public void startSource(SourceInfo sourceInfo) {
        if (sourceInfo == null) {
            PlayerLog.i("KuPlayerTag", "start sourceInfo is null ");
            return;
        }
        if (sourceInfo.equals(mCurSourceInfo)) {
            PlayerLog.e("KuPlayerTag", "start play the same sourceInfo return. sourceInfo:" + sourceInfo + " mCurSourceInfo:" + mCurSourceInfo);
            return;
        }
        PlayerLog.i("KuPlayerTag", "start " + sourceInfo);

        if (mDecoders != null) {
            mDecoders.prepareSwitch();
        }
        PlayerLog.i("KuPlayerTag", "playInternal: mPlaybackThread:" + mPlaybackThread);
        if (mPlaybackThread != null)
            mPlaybackThread.requestStartSource(sourceInfo);
    }

    @Override
    public void seekFlush() {
        PlayerLog.i("KuPlayerTag", "seekFlush");
        // Ignored once a release has started; otherwise the loader does the flushing.
        if (currentState == State.RELEASING || currentState == State.RELEASED) {
            return;
        }
        if (loader != null) {
            loader.seekFlush();
        }
    }

    /**
     * Finds the PlayInfo to stop: the current one (cancelling the next loop step) or the one the
     * loader holds for that source, which may be null, and queues it on the playback thread, where
     * stopPlayInfo ignores null.
     */
    @Override
    public void stopSource(SourceInfo sourceInfo) {
        if (sourceInfo == null) {
            PlayerLog.e("KuPlayerTag", "stop return,sourceInfo is null");
            return;
        }
        PlayerLog.e("KuPlayerTag", "stop sourceInfo:" + sourceInfo);
        if (mPlaybackThread == null) return;
        PlayInfo playInfo = null;
        if (sourceInfo.equals(mCurSourceInfo)) {
            if (mPlaybackThread != null) {
                mPlaybackThread.removeMessage(4);
            }
            playInfo = currentPlayInfo;
        } else {
            if (loader != null)
                playInfo = loader.getPlayInfo(sourceInfo);
        }
        mPlaybackThread.requestStopPlayInfo(playInfo);
    }

    /**
     * When the PlayInfo is the current one, the current PlayInfo (only while a thread exists) and
     * the current source are cleared; in every case its decoder is removed from the set and the
     * PlayInfo is released.
     */
    @Override
    public void stopPlayInfo(PlayInfo playInfo) {
        if (playInfo == null) {
            return;
        }
        PlayerLog.e("KuPlayerTag", "stopInternal:" + playInfo);
        if (playInfo.equals(currentPlayInfo)) {
            if (mPlaybackThread != null) {
                mPlaybackThread.removeMessage(4);
                currentPlayInfo = null;
            }
            mCurSourceInfo = null;
        }
        if (mDecoders != null) {
            mDecoders.removeVideoDecoder(playInfo.mVideoDecoder);
        }
        playInfo.release();
    }

    /**
     * Replaces the current source: it drops the pending frame, releases the current PlayInfo,
     * resets the decoders and, when the loader has a PlayInfo for the new source and the decoder
     * swap succeeds, adopts it, runs prepareReal, restarts the clock at the first frame and posts
     * an immediate loop step.
     */
    @Override
    public void switchSource(SourceInfo sourceInfo) {
        // isSwapingVideoDecoder blocks a second switch while one is in progress, and the same
        // source is not switched to again.
        if (isSwapingVideoDecoder || sourceInfo == null) {
            PlayerLog.e("KuPlayerTag", "playInternal: mIsSwapingVideoDecoder:" + isSwapingVideoDecoder + " sourceInfo:" + sourceInfo);
            return;
        }
        PlayerLog.i("KuPlayerTag", "playInternal: mWaitFrameCount:" + waitFrameCount + " mFrameCount:" + frameCount);
        PlayerLog.i("KuPlayerTag", "playInternal: mDropFrameCount:" + dropFrameCount + " mFrameCount:" + frameCount);
        if (sourceInfo.equals(mCurSourceInfo)) {
            PlayerLog.e("KuPlayerTag", "playInternal play the same sourceInfo return. sourceInfo:" + sourceInfo + " mCurSourceInfo:" + mCurSourceInfo);
            return;
        }
        resetFrameCounters();
        if (mPlaybackThread != null) {
            // All queued thread messages are cleared before the old source is torn down.
            mPlaybackThread.removeAllMessages();
        }
        if (pendingFrame != null) {
            if (mDecoders.getVideoDecoder() != null) {
                mDecoders.getVideoDecoder().dropFrame(pendingFrame);
                pendingFrame = null;
            }
        }

        if (currentPlayInfo != null) {
            // Message 223 is sent for the outgoing source before its PlayInfo is released.
            mHandler.sendMessage(mHandler.obtainMessage(223, mCurSourceInfo));
            if (mDecoders.getVideoDecoder() != null) {
                mDecoders.removeVideoDecoder(currentPlayInfo.mVideoDecoder);
            }
            currentPlayInfo.release();
            currentPlayInfo = null;
            mCurSourceInfo = null;
        }

        if (mDecoders != null) {
            mDecoders.reset();
        }
        nextPlayInfo = loader.getPlayInfo(sourceInfo);
        if (nextPlayInfo != null) {
            isSwapingVideoDecoder = true;
            PlayerLog.i("KuPlayerTag", "start sourceInfo:" + sourceInfo + " mNextPlayInfo:" + nextPlayInfo);
            if (audioSink != null)
                audioSink.flush(true);
            // Only a successful swap makes the new PlayInfo current; when it fails, audio is still
            // restarted and a loop step posted, but no PlayInfo is current and loopInternal
            // returns at once.
            if (mDecoders.swapVideoDecoder(nextPlayInfo)) {
                PlayerLog.i("KuPlayerTag", "start  swapVideoDecoder success:  sourceInfo:" + sourceInfo + " mNextPlayInfo:" + nextPlayInfo);
                currentPlayInfo = nextPlayInfo;
                // The PlayInfo's first decoded frame becomes the pending frame, and the PlayInfo's
                // reference is cleared so only pendingFrame refers to it.
                pendingFrame = currentPlayInfo.mFirstVideoFrameInfo;
                currentPlayInfo.mFirstVideoFrameInfo = null;
                mCurSourceInfo = sourceInfo;
                nextPlayInfo = null;
                try {
                    prepareReal();
                } catch (IOException e) {
                    e.printStackTrace();
                    SVCrashUtils.getInstance().sendCrashToBugTree(e, "kswitchSource#failed: cannot decode stream(s)");
                    // The flag is cleared here because the return skips the clear at the end of
                    // the method.
                    isSwapingVideoDecoder = false;
                    releaseInternal();
                    return;
                }
                // Starting the clock at the first frame's time makes that frame due now, so the
                // first render neither drops nor waits.
                mClockSync.startAt(mCurrentPtsUs);
                if (pendingFrame != null) {
                    PlayerLog.i("KuPlayerTag", " playInternal: mVideoFrameInfo ptsUs:" + pendingFrame.ptsUs);

                }
            }
            if (audioSink != null) {
                audioSink.play();
            }
            if (mRenderer != null) {
                // The renderer is told to render the next frame regardless.
                mRenderer.setForceRender(true);
            }
            if (mPlaybackThread != null) {
                mPlaybackThread.removeMessage(4);
                mPlaybackThread.postMessage(4, 0L);
            }
        }
        isSwapingVideoDecoder = false;
    }


    /**
     * When true, the next playInternal seeks back to 0 through composeSeek and flushes the
     * decoders before playing.
     */
    private boolean needFlushAudio;


    private boolean useMediaCodec = true;

    /**
     * When the transition index equals the current sequence index, seeks within the current
     * decoder and renders the found frame with its unity time, marked to be shown. Otherwise it
     * removes and releases the current and next PlayInfos together with their decoders.
     */
    private void composeSeek(TransitionPts transitionPts) throws IOException {
        if (currentPlayInfo != null && transitionPts.videoIndex == currentPlayInfo.mSequenceIndex) {
            PlayerLog.e("KuPlayerTag", "composeiteSeek: transitionPts.videoIndex == mCurrentPlayInfo.mSequenceIndex" + getCurrentPlayInfoString());
            FrameInfo frameInfo = mDecoders.seekTo(transitionPts.ptsUs);
            if (frameInfo != null) {
                frameInfo.sourceIndex = currentPlayInfo.mSequenceIndex;
                frameInfo.unityPtsUs = PtsUtils.toUnityPts(frameInfo.ptsUs, null, currentPlayInfo.mSequenceIndex);
                frameInfo.needShowImage = true;
                mDecoders.getVideoDecoder().renderFrame(frameInfo);
            }
        } else {

            PlayerLog.e("KuPlayerTag", "composeiteSeek: transitionPts.videoIndex " + transitionPts.videoIndex + getCurrentPlayInfoString());
            int index = 0;
            if (currentPlayInfo != null) {
                index = currentPlayInfo.mSequenceIndex;
                mDecoders.removeVideoDecoder(currentPlayInfo.mVideoDecoder);
                currentPlayInfo.release();
                PlayerLog.e("KuPlayerTag", "composeiteSeek: mCurrentPlayInfo " + currentPlayInfo);
                currentPlayInfo = null;
            }

            if (nextPlayInfo != null) {
                mDecoders.removeVideoDecoder(nextPlayInfo.mVideoDecoder);
                nextPlayInfo.release();
                nextPlayInfo = null;

            }
            if (currentPlayInfo != null) {
                mDecoders.swapVideoDecoder(currentPlayInfo);
                mDecoders.setMinPts(currentPlayInfo.mVideoMinPTS,currentPlayInfo.mAudioMinPTS);
                FrameInfo frameInfo = mDecoders.seekTo(transitionPts.ptsUs);
                if (frameInfo != null) {
                    frameInfo.unityPtsUs = PtsUtils.toUnityPts(frameInfo.ptsUs, null, currentPlayInfo.mSequenceIndex);
                    frameInfo.needShowImage = true;
                    frameInfo.sourceIndex = currentPlayInfo.mSequenceIndex;
                    mDecoders.getVideoDecoder().renderFrame(frameInfo);
                }
            }
        }
    }

    @Override
    public void setAudioMute(boolean mute) {
        // Has no effect without an audio sink, and unlike the volume the mute setting is not
        // stored for a sink created later.
        if (audioSink != null) {
            audioSink.setMute(mute);
        }
    }


    /**
     * The handler exists from the constructor, so this and the listener setters below can be
     * called before prepare.
     */
    @Override
    public void setOnBufferingUpdateListener(IVideoPlayer.BufferingListener bufferingListener) {
        if (mHandler != null)
            mHandler.setBufferingListener(bufferingListener);
    }

    @Override
    public void setPlayerCallback(IPlayerCallback playerCallback) {
        // Cleared at the end of releaseResources.
        this.playerCallback = playerCallback;
}

    @Override
    public void setOnStoppedListener(IVideoPlayer.OnStoppedListener listener) {
        if (mHandler != null)
            mHandler.setStoppedListener(listener);
    }

    @Override
    public void setOnFirstFrameRenderListener(IVideoPlayer.FirstFrameRenderListener listener) {
    }


    @Override
    public void setOnFirstFrameDemuxListener(IVideoPlayer.FirstFrameDemuxListener listener) {
    }

    @Override
    public void setOnSwapDecoderListener(ISwapDecoderListener listener) {
        if (mHandler != null)
            mHandler.setSwapDecoderListener(listener);
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnPreparedListener(IVideoPlayer.PreparedListener listener) {
        if (mHandler != null) {
            mHandler.setPreparedListener(listener);
        }
    }


    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnCompletionListener(IVideoPlayer.CompletionListener listener) {
        if (mHandler != null)
            mHandler.setCompletionListener(listener);
    }


    /**
     * Register a callback to be invoked when a seek operation starts.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnSeekListener(SeekListener listener) {
        if (mHandler != null)
            mHandler.setSeekListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(IVideoPlayer.SeekCompleteListener listener) {
        if (mHandler != null)
            mHandler.setSeekCompleteListener(listener);
    }


    /**
     * Register a callback to be invoked when the video size is known or
     * updated.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        if (mHandler != null)
            mHandler.setVideoSizeChangedListener(listener);
    }

    /**
     * Register a callback to be invoked when rendering starts.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnRenderStartListener(RenderStartListener listener) {
        if (mHandler != null)
            mHandler.setRenderStartListener(listener);
    }

    @Override
    public void setOnFrameDemuxStartListener(FrameDemuxStartListener listener) {
        if (mHandler != null) {
            mHandler.setFrameDemuxStartListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(IVideoPlayer.ErrorListener listener) {
        if (mHandler != null)
            mHandler.setErrorListener(listener);
    }

    /**
     * Register a callback to be invoked when an info/warning is available.
     *
     * @param listener the callback that will be run
     */
    @Override
    public void setOnInfoListener(IVideoPlayer.InfoListener listener) {
        if (mHandler != null)
            mHandler.setInfoListener(listener);
    }
    /**
     * Handles each source's error once: a repeat for the same index is ignored until prepareAsync
     * resets the index. arg1 5 is sent to SVCrashUtils only; any other arg1 is posted to the
     * handler as event 5 carrying arg1 and arg2.
     */
    private void dealError(int what, SourceInfo sourceInfo, int arg1, int arg2) {
        PlayerLog.e("KuPlayerTag", "dealError what\uff1a" + what + " " +
                "arg1: " + arg1 + " arg2:" + arg2);
        if (sourceInfo == null) return;
        if (sourceInfo.index == errorSourceIndex) return;
        errorSourceIndex = sourceInfo.index;
        if (5 == arg1) {
            SVCrashUtils.getInstance().sendCrashToBugTree(new IOException("ERROR_CREATE_FORMAT_CONTEXT"), "S-error create format context ");
        } else {
            postEvent(5, sourceInfo, arg1, arg2);
        }

    }

    /**
     * Receives events from the loader and decoders: events without a source are dropped, 5 goes to
     * dealError, 11 and 12 are passed to the handler, 6 is ignored and anything else is logged.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onEvent(int what, SourceInfo sourceInfo, int arg1, int arg2) {
            if (sourceInfo != null) {
                PlayerLog.i("KuPlayerTag", "onEventCallback what:" + what + " arg1:" + arg1 + " arg2:" + arg2 + " sourceInfo\uff1a" + sourceInfo);
            } else {
                PlayerLog.e("KuPlayerTag", "onEventCallback what:" + what + " sourceInfo\uff1anull" + " arg1:" + arg1 + " arg2:" + arg2);
                return;
            }
            if (what == 5) {
                dealError(what, sourceInfo, arg1, arg2);
            } else if (what == 11) {
                if (mHandler != null) {
                    mHandler.dispatchSourceEvent(sourceInfo, arg1, arg2);
                }
            } else if (what == 12) {
                if (mHandler != null) {
                    mHandler.dispatchSourceProgress(sourceInfo, arg1);
                }
            } else if (what != 6) {
                PlayerLog.e("KuPlayerTag", "Unknown message arg1: " + arg1 + " arg2:" + arg2);
            }
        }
    };
    /**
     * Null unless assigned elsewhere; releaseInternal unregisters it from the MediaDownload proxy
     * when it is set.
     */
    DownLoadProgressListener downloadListener = null;

    @Override
    public void setIsUseMediacodec(boolean isUseMediacodec) {
        this.useMediaCodec = isUseMediacodec;
    }

    private Context appContext;
    /**
     * The handler is bound to the main looper, so listener callbacks arrive on the main thread;
     * only the application context is kept, not the one passed in.
     */
    public KuPlayer(Context context) {
        // Overrides the time-based id from the field initializer.
        kuPlayerId = hashCode();
        firstFrameRendered = false;
        mPlaybackThread = null;
        mHandler = new PlayerHandler(this, Looper.getMainLooper());
        mClockSync = new MediaClock();
        currentState = State.IDLE;
        appContext = context.getApplicationContext();


    }

    /**
     * Shared clock: started by playInternal and switchSource, given its speed by setPlaybackSpeed,
     * and read by renderVideoFrame for each frame's wait time.
     */
    private MediaClock mClockSync;

    @Override
    public void setOnReleaseListener(ReleaseListener listener) {
        // Called near the end of releaseResources, before the playback thread is destroyed.
        this.mListener = listener;
    }

    /**
     * Negative speeds throw, while 0 is accepted; only the clock is updated here, and the audio
     * sink picks up the new speed on the next playInternal.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        if (speed < 0) {
            throw new IllegalArgumentException("speed is negative:" + speed);
        }
        mClockSync.setSpeed(speed);
    }

    /**
     * Target period of one loopInternal step in milliseconds, from which each step subtracts the
     * time it took.
     */
    private long loopDelayMs = 10;
}
