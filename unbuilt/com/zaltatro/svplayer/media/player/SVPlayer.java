/*
 * Plays one media source by pairing a video decoder and an audio decoder with a SurfaceRenderer,
 * an AudioTrackOutput and a MediaClock. Public calls check the State machine and hand work to a
 * PlaybackThread built with this player, while prepareInternal, playInternal, seekInternal,
 * loopInternal and destroy do the decoding, rendering and teardown. Each loopInternal pass renders
 * or holds the pending video frame against the clock, decodes more data, lets the clock follow the
 * audio position, and queues message 4 on the playback thread for the next pass unless paused.
 * Results reach listeners as numbered messages through a PlayerHandler on the main looper.
 * setDataSource must come before prepare or prepareAsync, and start, pause and seekTo after.
 */
package com.zaltatro.svplayer.media.player;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.DebugConfig;
import com.zaltatro.svplayer.DecoderEventCallback;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.ReleaseListener;
import com.zaltatro.svplayer.SVCrashUtils;
import com.zaltatro.svplayer.api.IPlayerCallback;
import com.zaltatro.svplayer.api.ISwapDecoderListener;
import com.zaltatro.svplayer.api.MediaDownload;
import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.media.codec.FrameInfo;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.common.DefaultMediaSource;
import com.zaltatro.svplayer.media.player.decoder.AudioTrackOutput;
import com.zaltatro.svplayer.media.player.decoder.DecoderSet;
import com.zaltatro.svplayer.media.player.loader.LoadSourceInfoListener;
import com.zaltatro.svplayer.media.player.decoder.PlayInfoFactory;
import com.zaltatro.svplayer.media.player.decoder.SVAudioDecoder;
import com.zaltatro.svplayer.media.player.decoder.SVVideoDecoder;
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

public class SVPlayer implements IVideoPlayer,PlayerCore {
    static final String TAG ="SVPlayerTag";

    /**
     * Read and written from both the caller's thread and the playback thread, hence volatile;
     * apart from the constructor, only setState writes it, and it logs each change by ordinal.
     */
    private volatile State mCurrentState;

    public SVPlayer(Context context){
        // Field initializers run before this body, so the System.currentTimeMillis() value in
        // mPlayerId's declaration is replaced by hashCode() here.
        mPlayerId = hashCode();
        mReleased = false;
        mPlaybackThread = null;
        // Built on the main looper, so messages posted to it from the playback thread are handled
        // on the main thread.
        mEventHandler = new PlayerHandler(this, Looper.getMainLooper());
        mMediaClock = new MediaClock();
        mCurrentState = State.IDLE;
        // stop saves and restores this context around release, which otherwise clears it.
        this.mContext = context.getApplicationContext();
    }
    @Override
    public void setSVPlayerViedID(long id){
        mViewId = id;
    }
    /**
     * Declaration order matters: getDuration treats ordinals up to PREPARING as not ready, and
     * several getters and requestSeek compare against RELEASING, so adding or moving a value
     * shifts those checks.
     */
    public enum State {
        IDLE,             //对象建立之后为IDLE状态
        INITIALIZED,      //setDataSource后为INITIALIZED状态
        PREPARING,        //调用prepareAsync后为PREPARING状态 (异步)
        PREPARED,         //prepareAsync成功后为PREPARED状态
        STOPPED,          //调用stop方法后为STOPPED状态
        /**
         * Set by release while teardown runs; prepareInternal and prepareReal stop early when they
         * see it.
         */
        RELEASING,
        RELEASED,         //调用release后会处于RELEASED状态，标示播放器已被主动释放
        ERROR,            //播放器会被某种原因回收、或解析出错后会处于出错状态
    }

    /**
     * Stays -1 until setSVPlayerViedID; it only appears in log strings.
     */
    private long mViewId = -1;
    public long mPlayerId = System.currentTimeMillis();

    private Context mContext;
    private boolean mAutoStart = true;
    /**
     * Also tells the SurfaceRenderer whether a path was given; setDataSource(DataSource) leaves it
     * empty.
     */
    private String mSourcePath = "";
    /**
     * Stored even before a renderer exists so prepareInternal can hand it to the SurfaceRenderer
     * it creates.
     */
    private Surface mSurface = null;
    private PlaybackThread mPlaybackThread = null;
    private long mUnusedOffset = 0;
    /**
     * True from requestSeek until seekInternal finds no newer seek queued; while true,
     * getCurrentPosition reports mSeekTargetUs.
     */
    private boolean mSeeking = false;

    /**
     * Microseconds. A seek requested before the playback thread exists is only stored here, and
     * prepareInternal applies it when positive; it keeps its value, so a prepare after stop seeks
     * to it again.
     */
    private long mSeekTargetUs;
    private PlayerHandler mEventHandler = null;
    private AudioTrackOutput mAudioOutput = null;
    private DecoderSet mDecoders = null;
    /**
     * Latch so an error is reported once; dealError and the prepareInternal handlers set it, while
     * setDataSource and prepareAsync clear it.
     */
    private volatile boolean mErrorOccurred = false;
    /**
     * prepare waits on mPrepareLock until prepareInternal notifies it after its try block; release
     * waits up to 2000 ms on mReleaseLock for destroy to notify it.
     */
    private Object mPrepareLock = new Object();
    private Object mReleaseLock = new Object();
    private SurfaceRenderer mVideoOutput = null;
    private IPlayerCallback mPlayerCallback;

    /**
     * Counts frames held back as early; resetFrameCounters leaves it, so it accumulates across
     * runs.
     */
    private long mWaitTotal = 0;

    /**
     * Surface size and fit mode go to the renderer both in setSurface and when prepareReal sets
     * the video size.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mFitMode = 3;

    private int mSourceIndex = 0;


    /**
     * Extractors, formats and track indexes of the source being played; prepareInternal replaces
     * it, releasing the previous one, and destroy releases it. While null, loopInternal returns
     * without queuing another pass.
     */
    PlayInfo mCurrentPlayInfo;
    /**
     * Both are only released and cleared in destroy here.
     */
    PlayInfo mPendingPlayInfo;
    PlayInfoFactory mPlayInfoFactory;
    /**
     * The decoded video frame not yet shown. Whoever clears it hands it back to the video decoder
     * by render, release or dismiss, as renderVideoFrame, seekInternal and destroy do.
     */
    private FrameInfo mPendingFrame;
    /**
     * When true, renderVideoFrame shows the next frame at once, skipping the drop and wait checks;
     * prepareReal and each seek set it so the first frame appears whatever the clock says, and a
     * render clears it.
     */
    private boolean mFrameNeedsSync = true;

    /**
     * True stops loopInternal from queuing its next pass; the prepare paths start it true, start
     * clears it, and pause, release and completion set it.
     */
    private boolean mPaused = false;
    IMediaSource mMediaSource = null;
    private int mUnusedCount = 0;
    private DataSource mDataSource;
    /**
     * Float.MIN_VALUE marks that no volume was given, so prepareInternal only applies a volume the
     * caller set; setVolume records it even before an AudioTrackOutput exists.
     */
    private float mVolume = Float.MIN_VALUE;
    private String mUnusedText = null;
    /**
     * Hardware decoding is requested only when both this and the play info's useMediacodec are
     * true.
     */
    private boolean mUseMediacodec = true;
    /**
     * Copy of the clock speed taken at each playInternal and passed to the audio output.
     */
    private float mPlaybackSpeed = 1;

    /**
     * Makes sendRenderStartEvent send message 11 once for this player.
     */
    private boolean mStartNotified;
    /**
     * Per-run counters reset by playInternal and seekInternal: frames handled, frames held as
     * early, the current run of late drops, and total drops.
     */
    private int mFrameCount = 0;
    private int mWaitFrameCount = 0;
    /**
     * Caps back-to-back drops in renderVideoFrame at four.
     */
    private int mConsecutiveDropCount = 0;
    private int mDropFrameCount = 0;
    /**
     * Set by checkPlaybackCompleted; the next playInternal then rewinds to 0 and clears it, and
     * seekInternal clears it too.
     */
    private boolean mPlaybackCompleted;

    private boolean mUnusedFlag = false;
    private long mUnusedTimeout = 800;
    private ReleaseListener mReleaseListener;
    private boolean mReleased = false;
    /**
     * Only used in the debug log, to show the gap between loop passes.
     */
    private long mLastLoopTime = SystemClock.elapsedRealtime();
    /**
     * Presentation time in microseconds of the last frame rendered, dropped or sought to;
     * Long.MIN_VALUE until then, which playInternal and seekInternal map to 0 when starting the
     * clock.
     */
    private long mCurrentVideoPts = Long.MIN_VALUE;
    /**
     * Cache for getDuration; 0 means not yet computed, and each setDataSource resets it.
     */
    private long mDurationUs = 0;
    private SourceInfo mSourceInfo;
    StringBuilder mLoopLogBuilder = new StringBuilder();

    private boolean mUnusedEnabled = false;

    private void setState(State state){
        PlayerLog.i(TAG,"currentState " + mCurrentState.ordinal()+" -> "+state.ordinal()+" mSVPlayerID:"+mPlayerId);
        mCurrentState= state;
    }

    @Override
    public void setDataSource(String path, boolean startplay) throws IllegalStateException {
        if (mCurrentState != State.IDLE) {
            throw new IllegalStateException();
        }

        mSourcePath = path;
        mSourceIndex = 0;
        // Whichever setDataSource runs first creates the SourceInfo and the other reuses it; the
        // same object goes to the media source, the decoders and listener messages.
        if (mSourceInfo ==null){
            mSourceInfo =new SourceInfo();
        }
        mSourceInfo.mSourcePath = path;
        mSourceInfo.index = 0;
        PlayerLog.i(TAG,"setDataSource mSVPlayerID:"+mPlayerId +" "+path);
        // Handing mDecoderCallback to the media source routes its events through the switch in
        // that callback.
        mMediaSource = new DefaultMediaSource(mContext, mSourceInfo, startplay, mDecoderCallback);
        mDurationUs=0;
        mErrorOccurred=false;
        setState(State.INITIALIZED);
    }

    @Override
    public void setDataSource(DataSource dataSource){
        this.mDataSource=dataSource;
        if (mSourceInfo ==null){
            mSourceInfo =new SourceInfo();
        }
        if (mSourceInfo!=null){
            mSourceInfo.setDecoderType(dataSource.getDecoderType());
            mSourceInfo.setModuleId(dataSource.getModuleId());
        }
        mDurationUs=0;
        mErrorOccurred=false;
        if (mDataSource!=null){
            PlayerLog.i(TAG,"tongji setDataSource后 mDataSource:"+mDataSource+" mSourceInfo:"+mSourceInfo);
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) { 
        if (speed < 0) {
            throw new IllegalArgumentException("speed is negative:" + speed);
        }
        mMediaClock.setSpeed(speed);
    }
    
    @Override
    public void setDataSource(SourceInfo info, long time) {

    }

    @Override
    public void setDataSource(List<SourceInfo> sources, long index) throws IllegalStateException {

    }

    /**
     * Runs from prepareInternal once decoders exist: throws IOException when neither decoder could
     * be built, passes the play info's minimum PTS values to the decoders, posts the display size,
     * and decodes a first frame so it can be shown before start.
     */
    private void prepareReal() throws IOException, IllegalStateException{
        PlayerLog.i(TAG,"prepareReal start"+ getCurrentPlayInfoString());
        if (mDecoders.getDecoders().isEmpty()){
            throw new IOException("cannot decode any stream");
        }
        if (mCurrentPlayInfo!=null){
            mDecoders.setMinPts(mCurrentPlayInfo.mAudioMinPTS,mCurrentPlayInfo.mVideoMinPTS);
        }
        if (mDecoders.getVideoDecoder()!=null) {
            if (mDecoders.getVideoDecoder() instanceof VideoDecoderFormat) {
                VideoDecoderFormat videoFormat = (VideoDecoderFormat) mDecoders.getVideoDecoder();
                // 获取到视频宽高信息
                int videoWidth = videoFormat.getWidth();
                int videoHeight = videoFormat.getHeight();
                // 旋转角度不为0或180时交换宽高
                int rotationDegrees = videoFormat.getRotation();
                // Any positive rotation other than 180 swaps the sides, so a 1920x1080 stream
                // rotated 90 or 270 gives a 1080x1920 display size, while 0 and 180 keep it.
                if (rotationDegrees > 0 && rotationDegrees != 180) {
                    int x = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = x;
                }
                if (mVideoOutput != null) {
                    // Message 222 carries the rotated size and is sent only when a renderer exists
                    // to take it.
                    mVideoOutput.setVideoSize(videoWidth, videoHeight, mSurfaceWidth, mSurfaceHeight, mFitMode);
                    mEventHandler.sendMessage(mEventHandler.obtainMessage(222, videoWidth, videoHeight));
                }
            }
        }else {
            PlayerLog.e(TAG,"prepareReal mDecoders.getVideoDecoder() ==null"+ getCurrentPlayInfoString());
        }
        // A release begun on another thread while preparing skips the first-frame decode below.
        if (mCurrentState== State.RELEASING){
            return;
        }
        if (mDecoders.getVideoDecoder()!=null){
            // The first frame is decoded with true where the loop passes false; mFrameNeedsSync
            // then lets renderVideoFrame show it without clock checks.
            FrameInfo frameInfo =mDecoders.decodeFrame(true);
            if (frameInfo !=null){
                mPendingFrame =frameInfo;
                //开始解码第一帧渲染时
                sendRenderStartEvent();
                // Tags the frame with the play info's sequence index, the same value
                // getCurrentVideoIndex reports.
                mPendingFrame.sourceIndex=mCurrentPlayInfo.mSequenceIndex;
            }
            mFrameNeedsSync=true;
        }else {
            // Without video, whatever decodeFrame(false) returns is kept as mPendingFrame;
            // loopInternal only renders pending frames when a video decoder exists.
            mPendingFrame =mDecoders.decodeFrame(false);
        }
        PlayerLog.i(TAG,"prepareReal success"+ getCurrentPlayInfoString());
    }

    public SourceInfo getSourceInfo() {
        return mSourceInfo;
    }

    @Override
    public void prepareInternal(){
        PlayerLog.i(TAG,"prepareInternal"+ getCurrentPlayInfoString());
        if (mCurrentState== State.ERROR){
            PlayerLog.i(TAG,"prepareInternal ERROR"+ getCurrentPlayInfoString());
            return;
        }
        if (mCurrentState== State.RELEASING){
            return;
        }
        try {
            if (mVideoOutput == null) {
                // The third argument tells the renderer whether the path from
                // setDataSource(String) is empty.
                mVideoOutput = new SurfaceRenderer(mSurface,"" + mPlayerId, TextUtils.isEmpty(mSourcePath));


                // Each renderer tick replaces any queued message 10 with a new one carrying the
                // SourceInfo, so at most one waits; ticks before a play info exists are dropped.
                mVideoOutput.setPlaybackTickListener(new PlaybackTickListener() {
                    @Override
                    public void onTick() {
                        if (mEventHandler!=null) {
                            if (mCurrentPlayInfo==null){
                                return;
                            }
                            mEventHandler.removeMessages(10);
                            postEvent(10, getSourceInfo(), 1, 0);
                        }
                    }
                });

                mVideoOutput.setCallback(new NoopCallback() {});
            }
            // A new DecoderSet on every prepare; destroy stops and releases it.
            mDecoders = new DecoderSet();

            PlayInfo retPlayInfo = null,videoPlayInfo = null;

            if (null != mMediaSource) {
                // Both locals point to the same PlayInfo; it replaces mCurrentPlayInfo only when
                // creation returned non-null, and the old one is released first.
                videoPlayInfo = retPlayInfo = PlayInfoFactory.createPlayInfo(mMediaSource, 0, true, mCacheProgressListener);
                if (retPlayInfo != null) {
                    if(mCurrentPlayInfo!=null){
                        mCurrentPlayInfo.release();
                    }
                    mCurrentPlayInfo = retPlayInfo;
                }
            }

            SVVideoDecoder svVideoDecoder=null;
            if (mCurrentPlayInfo != null) {
                if (mCurrentPlayInfo.mVideoTrackIndex != -1) {
                    try {
                        svVideoDecoder = new SVVideoDecoder(
                                mCurrentPlayInfo.mVideoExtractor,
                                mCurrentPlayInfo.mVideoTrackIndex,
                                mVideoOutput, mCurrentPlayInfo.useMediacodec && mUseMediacodec,
                                mDecoderCallback,
                                mSourceInfo);
                        // The play info keeps a reference to its video decoder.
                        videoPlayInfo.mVideoDecoder = svVideoDecoder;
                        // Copies the decoder type, as mSourceInfo holds it after the decoder was
                        // built with it, back to the caller's DataSource.
                        if (mDataSource!=null && mSourceInfo!=null) {
                            mDataSource.setDecoderType(mSourceInfo.getDecoderType());
                            PlayerLog.i(TAG,"tongji SVVideoDecoder后 mDataSource:"+mDataSource+" mSourceInfo:"+mSourceInfo);
                        }
                    } catch (Exception e) {
                        PlayerLog.e(TAG, "cannot create video decoder: " + e.getMessage() + getCurrentPlayInfoString());
                        SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareInternal#cannot create video decoder");
                    }
                }
            }
            if(svVideoDecoder!=null) {
                mDecoders.addVideoDecoder(svVideoDecoder);
            }

            SVAudioDecoder svAudioDecoder= null;
            if (mCurrentPlayInfo!=null) {
                if (mCurrentPlayInfo.mAudioTrackIndex != -1) {
                    // Created before the decoder is attempted and kept even if building the
                    // decoder throws.
                    mAudioOutput = new AudioTrackOutput();
                    if (mAudioOutput != null && (mVolume != Float.MIN_VALUE)) {
                        mAudioOutput.setVolume(mVolume);
                    }
                    try {
                        svAudioDecoder = new SVAudioDecoder(mCurrentPlayInfo.mAudioExtractor,
                                mCurrentPlayInfo.mAudioTrackIndex,
                                mAudioOutput,
                                mDecoderCallback,
                                getSourceInfo());
                        mDecoders.addAudioDecoder(svAudioDecoder);
                    } catch (Exception e) {
                        PlayerLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
                        SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareInternal#cannot create audio decoder");
                    }
                }
            }

            prepareReal();
            //seek
            if (mSeekTargetUs > 0) {
                seekInternal(mSeekTargetUs);
            }
            // State is set before message 210 is sent, so anything handling that message on the
            // main thread already sees PREPARED.
            setState(State.PREPARED);
            mEventHandler.sendEmptyMessage(210);
        }catch (IOException e) {
            //已经出错了,则不再进行通知和异常上报
            if (!hasError()) {
                mErrorOccurred=true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareAsync#failed cannot decode stream(s)");
            }
            PlayerLog.e(TAG, "prepareAsync() failed: cannot decode stream(s)," + e.getMessage());
            // release runs here on the playback thread, so it calls destroy inline rather than
            // queuing a request and waiting on itself.
            release();
        } catch (IllegalStateException e) {
            //已经出错了,则不再进行通知和异常上报
            if (!hasError()){
                mErrorOccurred=true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareAsync#failed: something is in a wrong state");
            }
            PlayerLog.e(TAG, "prepareAsync() failed: something is in a wrong state," + e.getMessage());
            release();
        } catch (IllegalArgumentException e) {
            //已经出错了,则不再进行通知和异常上报
            if (!hasError()){
                mErrorOccurred=true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareAsync#failed: surface might be gone");
            }
            PlayerLog.e(TAG, "SV-prepareAsync() failed: surface might be gone," + e.getMessage());
            release();
        } catch (Throwable e) {
            //已经出错了,则不再进行通知和异常上报
            if (!hasError()){
                mErrorOccurred=true;
                SVCrashUtils.getInstance().sendCrashToBugTree(e,"prepareAsync#failed: all");
            }

            PlayerLog.e(TAG, "prepareAsync() failed: all," + e.getMessage());
            release();
        }

        // Notified after success or a caught failure, so a caller blocked in prepare returns;
        // after prepareAsync there is no waiter and the notify does nothing.
        synchronized (mPrepareLock) {
            mPrepareLock.notify();
        }
        PlayerLog.i(TAG,"prepareInternal success "+getCurrentPlayInfoString());
    }

    @Override
    public void prepare() throws IllegalStateException {
        if (mCurrentState== State.INITIALIZED ||mCurrentState== State.STOPPED){
            setState(State.PREPARING);
        } else {
            throw new IllegalStateException("prepare mCurrentState:"+mCurrentState);
        }
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this, "PBT-" + mPlayerId);
            mPlaybackCompleted = false;
            mPaused = true;
            mPlaybackThread.start();
            // requestPrepare is issued while holding the lock, so the playback thread cannot reach
            // its notify before this thread is in wait, which releases the lock.
            synchronized (mPrepareLock) {
                mPlaybackThread.requestPrepare();
                try {
                    mPrepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    PlayerLog.e(TAG, e.getMessage());
                    // An interrupt while waiting leaves the playback thread running but marks the
                    // player ERROR.
                    setState(State.ERROR);
                }
            }
        } else {
            PlayerLog.i(TAG, "prepare mPlaybackThread has existed");
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mCurrentState== State.INITIALIZED ||mCurrentState== State.STOPPED){
        } else {
            PlayerLog.i(TAG,"prepareAsync "+ getCurrentPlayInfoString()+" "+mSourcePath);
            throw new IllegalStateException("prepareAsync mCurrentState:"+mCurrentState+" mSVPlayerID:"+mPlayerId+" "+ mSourcePath);
        }
        PlayerLog.i(TAG,"prepareAsync "+ getCurrentPlayInfoString());
        mErrorOccurred=false;
        setState(State.PREPARING);
        if (mPlaybackThread == null) {
            mPlaybackThread = new PlaybackThread(this, "PBT-" + mPlayerId);
            mPlaybackCompleted = false;
            mPaused = true;
            mPlaybackThread.start();
            mPlaybackThread.requestPrepare();
        } else {
            PlayerLog.e(TAG, "prepareAsync mPlaybackThread has existed");
        }
    }

    @Override
    public boolean setSurface(Surface surface, int surfaceWidth, int surfaceHeight, int fitMode) {
        PlayerLog.i(TAG, " setSurface surface: " +  " surfaceWidth: " + surfaceWidth + " surfaceHeight: " + surfaceHeight + " fitMode：" + fitMode);
        mSurface = surface;
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        mFitMode = fitMode;

        if (mVideoOutput != null) {
            mVideoOutput.setSurface(mSurface, surfaceWidth, surfaceHeight, fitMode);
            return true;
        }
        return false;
    }


    @Override
    public void start() {
        PlayerLog.i(TAG, "EditPlayer start"+ getCurrentPlayInfoString());
        // Any state other than PREPARED moves the player to ERROR before throwing, so one wrong
        // call also fails every later call that needs PREPARED.
        if (mCurrentState != State.PREPARED) {
            State tmpstate = mCurrentState;
            setState(State.ERROR);
            PlayerLog.i(TAG, "EditPlayer start, currentState= " + tmpstate + ", PREPARED State is needed, so throw a exception");
            throw new IllegalStateException("start mCurrentState:"+tmpstate);
        }
        // Cleared before requestPlay so the loop started by playInternal keeps queuing its next
        // pass.
        mPaused = false;
        if (mPlaybackThread != null) {
            PlayerLog.i(TAG, "EditPlayer mPlaybackThread start"+ getCurrentPlayInfoString());
            mPlaybackThread.requestPlay();
        }
    }

    /**请确保在播放中调用*/
    @Override
    public void pause() {
        if (mCurrentState != State.PREPARED) {
            State tmpSate = mCurrentState;//为了在上报错误日志时保留有效信息
            setState(State.ERROR);
            PlayerLog.i(TAG,"EditPlayer pause, currentState=" + mCurrentState + ", PREPARED state is needed, so throw a exception!!");
            throw  new IllegalStateException("pause mCurrentState:"+tmpSate);
        }
        PlayerLog.i(TAG, "pause "+ getCurrentPlayInfoString());
        // Setting mPaused first stops loopInternal from queuing another pass even before the
        // playback thread handles requestPause.
        mPaused = true;
        if (mPlaybackThread != null) {
            mPlaybackThread.requestPause();
        }
    }

    /**
     * Takes microseconds. IDLE and RELEASING onward move to ERROR and throw. Message 220 goes out
     * first; the target is stored even when no playback thread exists yet, and prepareInternal
     * applies it later.
     */
    private void requestSeek(long time1) {
        if (mCurrentState == State.IDLE || mCurrentState.ordinal()>= State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            throw new IllegalStateException("seekTo mCurrentState:"+tmpState);
        }
        mSeeking = true;
        PlayerLog.i(TAG, "seekTo " + time1 +getCurrentPlayInfoString());
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(220);
        }
        mSeekTargetUs = time1;

        if (mPlaybackThread != null) {
            mPlaybackThread.requestSeek(mSeekTargetUs);
        }
    }

    @Override
    public void seekTo(int msec) {
        // Milliseconds become microseconds through a long multiply, so 1500 gives 1_500_000
        // without int overflow.
        requestSeek(msec * 1000L);
    }

    @Override
    public void stop() {
        PlayerLog.i(TAG, "stop "+ getCurrentPlayInfoString());
        if (mDecoders!=null) {
            mDecoders.stop();
        }
        Context context = mContext;
        DecoderEventCallback decoderCallback = mDecoderCallback;
        IMediaSource mediaSource = mMediaSource;
        release();
        mContext = context;
        mDecoderCallback = decoderCallback;
        mMediaSource = mediaSource;
        // STOPPED replaces the RELEASED state that release just set.
        setState(State.STOPPED);
        mEventHandler.sendEmptyMessage(223);
    }

    /**
     * 回收整个播放器,销毁pb thread 说明完全放弃对播放器的使用
     */
    public void release() {
        // Returns at once when a release is under way or done, so repeat calls, such as from
        // dealError after a failure, do nothing.
        PlayerLog.i(TAG, "release "+ getCurrentPlayInfoString());
        if (mCurrentState==State.RELEASING ||mCurrentState==State.RELEASED){
            return;
        }
        setState(State.RELEASING);

        if (mPlaybackThread != null) {
            // The lock covers stopping and requesting; the wait below releases it so destroy, on
            // the playback thread, can take it and notify.
            synchronized (mReleaseLock) {
                if (mDecoders!=null) {
                    mDecoders.stop();
                }
                // Drops queued messages so nothing queued runs ahead of the release request.
                mPlaybackThread.clearPendingMessages();
                if (!mPlaybackThread.isAlive()) {
                    return;
                }
                mPaused = true;// 提前退出loop 循环
                // On the playback thread itself, waiting would block the very thread that must do
                // the work, so destroy runs inline.
                if (Thread.currentThread() == mPlaybackThread) {
                    destroy();
                } else {
                    mPlaybackThread.requestRelease();
                    try {
                        // Bounded at 2000 ms; after that release goes on and marks the player
                        // RELEASED whether or not destroy has finished.
                        mReleaseLock.wait(2000);
                    } catch (InterruptedException e) {
                        PlayerLog.e(TAG, "66666 release end:"+e.toString()+ getCurrentPlayInfoString());
                        e.printStackTrace();
                    }
                }
            }
        }

        // Cleared last; stop restores these three afterwards.
        mContext=null;
        mDecoderCallback =null;
        mMediaSource = null;
        // Unregisters the listener that prepareInternal gave to PlayInfoFactory.
        MediaDownload.getProxy().unregisterCacheListener(mCacheProgressListener);

        setState(State.RELEASED);
        PlayerLog.i(TAG, "release end"+ getCurrentPlayInfoString());
    }


    @Override
    public long getDuration() {
        if (mCurrentState.ordinal()<= State.PREPARING.ordinal()|| mCurrentState.ordinal()>= State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            throw new IllegalStateException("getDuration mCurrentState:"+tmpState);
        }

        PlayInfo info = mCurrentPlayInfo;
        if (info == null) {
            return 0;
        }

        if (mDurationUs>0){
            return mDurationUs;
        }

        long videoduration = 0;
        long audioduration = 0;
        if ((-1 != info.mVideoTrackIndex) && (null != info.mVideoFormat) && (info.mVideoFormat.containsKey("durationUs"))) {
            videoduration = info.mVideoFormat.getLong("durationUs");
        }
        if ((-1 != info.mAudioTrackIndex) && (null != info.mAudioFormat) && (info.mAudioFormat.containsKey("durationUs"))) {
            audioduration = info.mAudioFormat.getLong("durationUs");
        }

        if (videoduration <= audioduration) {
            mDurationUs = audioduration;
        } else {
            mDurationUs = videoduration;
        }
        return mDurationUs;
    }

    @Override
    public long getCurrentPosition() {
        if (mCurrentState.ordinal()> State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            PlayerLog.e(TAG,"getCurrentPosition mCurrentState:"+tmpState);
            return 0;
        } else if (mSeeking) {
            return mSeekTargetUs;
        } else if (mAudioOutput != null && mAudioOutput.isPlaying()) {
            return mAudioOutput.getCurrentPts();
        } else if (mCurrentVideoPts > 0) {
            return mCurrentVideoPts;
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentVideoIndex() {
        if (mCurrentState.ordinal()> State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            throw new IllegalStateException("getCurrentPosition mCurrentState:"+tmpState);
        }
        if (mCurrentPlayInfo == null) {
            return 0;
        }

        return mCurrentPlayInfo.mSequenceIndex;
    }

    @Override
    public int getVideoWidth() {
        if (mCurrentState.ordinal()>=State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            throw new IllegalStateException("getVideoWidth mCurrentState:"+tmpState);
        }
        PlayInfo info = mCurrentPlayInfo;
        if (info == null) {
            return 0;
        }

        int width = 0;
        if (info.mVideoFormat != null) {
            width = mCurrentPlayInfo.mVideoFormat.getInteger("width");
        }
        return width;
    }

    @Override
    public int getVideoHeight() {
        if (mCurrentState.ordinal()>=State.RELEASING.ordinal()){
            State tmpState = mCurrentState;
            setState(State.ERROR);
            throw new IllegalStateException("getVideoHeight mCurrentState:"+tmpState);
        }
        PlayInfo info = mCurrentPlayInfo;
        if (info == null) {
            return 0;
        }

        int height = 0;
        if (info.mVideoFormat != null) {
            height = mCurrentPlayInfo.mVideoFormat.getInteger("height");
        }
        return height;
    }

    @Override
    public int getVideoRotation() {
        int rotation = 0;
        try {
            if (mCurrentPlayInfo!=null && mCurrentPlayInfo.mVideoFormat!=null &&
                    mCurrentPlayInfo.mVideoFormat.containsKey("rotation-degrees")) {
                rotation = mCurrentPlayInfo.mVideoFormat.getInteger("rotation-degrees");

            }
        } catch (Exception e) {
            PlayerLog.e(TAG, "get rotation-degrees fail");
        }

        if (rotation < 0) {
            rotation += 360;
        }
        rotation = rotation % 360;

        return rotation;
    }


    @Override
    public void playInternal() throws IOException, InterruptedException {
        PlayerLog.i(TAG, "playInternal"+ getCurrentPlayInfoString());
        // After completion, seekTo(0) returns a first frame as pending and mFrameNeedsSync lets it
        // show at once.
        if (mPlaybackCompleted) {
            mCurrentVideoPts = 0;
            mPendingFrame = mDecoders.seekTo(0L);
            mFrameNeedsSync = true;
            mPlaybackCompleted = false;
        }

        long videoPlayUs = mCurrentVideoPts == Long.MIN_VALUE ? 0 : mCurrentVideoPts;

        mMediaClock.startAt(videoPlayUs);
        mPlaybackSpeed = mMediaClock.getSpeed();

        if (mAudioOutput != null) {
            if (mPlaybackThread != null) {
                // Cancels a message 7 that pauseInternal(true) may have queued, so it does not
                // fire after playback resumes.
                mPlaybackThread.removePendingMessages(7);
            }
            mAudioOutput.setSpeed(mPlaybackSpeed);
        }

        if (mPlaybackThread != null) {
            // Removing a queued message 4 keeps a single loop chain, since loopInternal below
            // queues its own.
            mPlaybackThread.removePendingMessages(4);
        }

        resetFrameCounters();

        loopInternal();
    }

    private void sendRenderStartEvent() {
        if (!mStartNotified) {
            mStartNotified =true;
            //解码第一帧上报
            if (mEventHandler != null) {
                mEventHandler.removeMessages(11);
                mEventHandler.sendEmptyMessage(11);
            }
        }
    }

    @Override
    public void loopInternal() throws IOException, InterruptedException {
        if (mCurrentPlayInfo == null || mCurrentState ==State.RELEASING||mCurrentState ==State.RELEASED
                ||mCurrentState ==State.STOPPED ||mCurrentState ==State.ERROR) {
            PlayerLog.e(TAG, "loopInternal mCurrentState:" + mCurrentState + getCurrentPlayInfoString());
            return;
        }
        long loopStartTime = SystemClock.elapsedRealtime();

        long renderStartTime = 0;
        long decodeFrameStartTime = 0;
        long renderTime = 0;
        long decodeFramesTime = 0;
        long getOneFrameTime = 0;

        // renderVideoFrame renders, drops or holds the pending frame; the audio output is started
        // only after that, so audio begins in the same pass in which video first has a frame.
        if (mDecoders.getVideoDecoder() != null && mPendingFrame != null) {
            renderStartTime = SystemClock.elapsedRealtime();
            renderVideoFrame(mPendingFrame);
            renderTime = SystemClock.elapsedRealtime() - renderStartTime;
            if (mAudioOutput != null) {
                if (!mAudioOutput.isPlaying()) {
                    mAudioOutput.play();
                }
            }
        }
        // With a video decoder and no pending frame, decode one frame for the next pass;
        // otherwise, including audio-only sources or a frame still held as early, call
        // decodeFrames while decoding is not finished.
        if (mDecoders.getVideoDecoder() != null && mPendingFrame == null) {
            decodeFrameStartTime = SystemClock.elapsedRealtime();
            mPendingFrame = mDecoders.decodeFrame(false);
            if (mPendingFrame != null) {
                //已经获取到下一帧数据
                sendRenderStartEvent();
                mPendingFrame.sourceIndex = mCurrentPlayInfo.mSequenceIndex;
            }
            getOneFrameTime = SystemClock.elapsedRealtime() - decodeFrameStartTime;
        } else if (!mDecoders.isDecodeFinished()) {
            decodeFrameStartTime = SystemClock.elapsedRealtime();
            mDecoders.decodeFrames();
            decodeFramesTime = SystemClock.elapsedRealtime() - decodeFrameStartTime;
        }

        // Once the audio position passes AudioTrackOutput.PTS_THRESHOLD_US the clock follows it,
        // so renderVideoFrame measures frames against the audio.
        if (mAudioOutput != null && mAudioOutput.isPlaying()) {
            long pts = mAudioOutput.getCurrentPts();
            if (pts > AudioTrackOutput.PTS_THRESHOLD_US) {
                mMediaClock.syncTo(pts);
            }
        }

        // A finished run returns before queuing another pass.
        if (checkPlaybackCompleted()) {
            return;
        }
        // Passes aim at a 10 ms period: a pass that took 3 ms queues the next in 7 ms, one that
        // took 12 ms queues it with 0 delay. While paused nothing is queued, which is how the loop
        // stops.
        long sleepTime = 10L;
        if (!mPaused) {
            sleepTime -= SystemClock.elapsedRealtime() - loopStartTime;
            if (sleepTime > 0) {
                if (mPlaybackThread != null) {
                    mPlaybackThread.sendPendingMessage(4, sleepTime);
                }

            } else {
                if (mPlaybackThread != null) {
                    mPlaybackThread.sendPendingMessage(4, 0L);
                }

            }
        }

        // Timing summary per pass, built in the reused mLoopLogBuilder, only when debug is
        // enabled.
        if (DebugConfig.isDebugEnabled()) {
            mLoopLogBuilder.setLength(0);
            mLoopLogBuilder.append("loopInternal ");
            mLoopLogBuilder.append(" loopTime:");
            mLoopLogBuilder.append(SystemClock.elapsedRealtime() - mLastLoopTime);
            mLoopLogBuilder.append(" loopInnerTime:");
            mLoopLogBuilder.append(SystemClock.elapsedRealtime() - loopStartTime);
            mLoopLogBuilder.append(" getOneFrameTime:");
            mLoopLogBuilder.append(getOneFrameTime);
            mLoopLogBuilder.append(" decodeFramesTime:");
            mLoopLogBuilder.append(decodeFramesTime);
            mLoopLogBuilder.append(" renderTime:");
            mLoopLogBuilder.append(renderTime);
            mLoopLogBuilder.append(" frameCount:");
            mLoopLogBuilder.append(mFrameCount);
            mLoopLogBuilder.append(" dropFrameCount:");
            mLoopLogBuilder.append(mDropFrameCount);
            mLoopLogBuilder.append(" waitFrameCount:");
            mLoopLogBuilder.append(mWaitFrameCount);
            mLoopLogBuilder.append(" delay:");
            mLoopLogBuilder.append(sleepTime);
            PlayerLog.i(TAG,mLoopLogBuilder.toString());
        }
        mLastLoopTime = SystemClock.elapsedRealtime();
    }

    /**
     * Ends a run only when an audio output exists, no frame is pending, the clock has reached the
     * duration and the decoders report end of stream; it then stops and resets audio, pauses,
     * sends message 3 and marks completion so the next playInternal rewinds. Without an audio
     * output it returns false.
     */
    private boolean checkPlaybackCompleted() throws IOException {
        if (mAudioOutput == null) {
            return false;
        }
        // getDuration's result is stored back into the same mDurationUs it caches.
        if (mPendingFrame == null && mMediaClock.getWaitTimeUs(mDurationUs=getDuration()) <= 0) {
            if (mDecoders.isEOS()) {
                PlayerLog.e(TAG, "tryDealVideoConnectPoint  playback completed: mCurrentVideoPresentationTimeUs:" + mCurrentVideoPts + " isEOS():" + mDecoders.isEOS());
                stopAudioOutput();
                mPaused = true;
                mEventHandler.sendEmptyMessage(3);
                mPlaybackCompleted = true;
                mConsecutiveDropCount = 0;
                return true;
            }
        }
        if (DebugConfig.isDebugEnabled()) {
            PlayerLog.i(TAG, "tryDealVideoConnectPoint  isEOS:" + mDecoders.isEOS() + " videoPTS:" + mCurrentVideoPts + " duration:" + getDuration());
        }
        return false;
    }


    @Override
    public void seekInternal(long time) throws IOException, InterruptedException {
        PlayerLog.i(TAG, "seekInteral:" + time);
        PlayerLog.i(TAG, "seekInternal: mDropFrameCount:" + mDropFrameCount + " mFrameCount:" + mFrameCount + " mWaitFrameCount:" + mWaitFrameCount);
        resetFrameCounters();

        // Stops the loop chain; playInternal at the end starts a new one when playing.
        mPlaybackThread.removePendingMessages(4);
        mPlaybackCompleted = false;
        if (mPendingFrame != null) {
            PlayerLog.i(TAG, "seekInternal: dismissFrame mVideoFrameInfo ptsUs:" + mPendingFrame.ptsUs);
            // The old frame returns to the decoder unshown, as it belongs to the position being
            // left.
            mDecoders.getVideoDecoder().dismissFrame(mPendingFrame);
            mPendingFrame = null;
        }

        if (mAudioOutput != null) {
            // Audio stays held during the seek; loopInternal starts it again with play() once a
            // frame has been handled.
            mAudioOutput.pause(true);
        }
        // Set before the seek so the clock and getCurrentPosition fall back to the target if no
        // frame comes back.
        mCurrentVideoPts = time;
        mPendingFrame = mDecoders.seekTo(time);
        mFrameNeedsSync=true;
        if (mPlaybackThread == null) {
            return;
        }


        // 还有新的seek请求待处理时跳过本次后续处理
        if (mPlaybackThread.hasPendingMessage(5)) {
            return;
        }

        // Cleared only when no newer seek is queued, so getCurrentPosition keeps returning the
        // newest target until the last seek gets here.
        mSeeking = false;

        if (mDecoders.getVideoDecoder() != null) {
            if (mPendingFrame == null) {
                mPendingFrame = mDecoders.decodeFrame(true);
            }

            if (mPendingFrame != null) {
                // Once PREPARED the frame is rendered at once, so even a paused player shows the
                // new position; during prepareInternal the state is PREPARING, so the frame stays
                // pending and mFrameNeedsSync lets the loop show it.
                if (mCurrentState== State.PREPARED){
                    mCurrentVideoPts = mPendingFrame.ptsUs;
                    mDecoders.getVideoDecoder().renderFrame(mPendingFrame);
                    mPendingFrame = null;
                }else {
                    mFrameNeedsSync = true;
                }
            }
        }

        // Long.MIN_VALUE means no PTS is known yet and starts the clock at 0.
        long video = mCurrentVideoPts == Long.MIN_VALUE ? 0 : mCurrentVideoPts;

        mMediaClock.startAt(video);
        PlayerLog.i(TAG, "seekInternal: mStandaloneMediaClock.startAt videoPts:" + video);

        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(221);
        }

        // Playback resumes only if it was running; a paused player stays on the shown frame.
        if (!mPaused) {
            playInternal();
        }

    }


    /**
     * Stops the loop chain. With force and audio present it queues message 7 after the buffered
     * audio plus output latency, in ms plus 1: 200_000 us buffered and 50_000 us latency give 251
     * ms. Without force the audio output pauses at once.
     */
    public void pauseInternal(boolean force) {
        if (mPlaybackThread == null) {
            return;
        }
        mPlaybackThread.removePendingMessages(4);

        // Only read for the debug log below.
        long videoPts = mDecoders.getDecodingPts();
        if (DebugConfig.isDebugEnabled()) {
            if (mAudioOutput != null) {
                PlayerLog.i(TAG, "pauseInternal pts videoDecodingPts:" + videoPts + " mMediaTime:" + mMediaClock.mediaTime + " videoPts:" + mCurrentVideoPts + " audioPts:" + mAudioOutput.getCurrentPts());
            }
        }
        if (mAudioOutput != null) {
            if (force) {
                mPlaybackThread.sendPendingMessage(7, (mAudioOutput.getBufferedDurationUs() + mAudioOutput.getLatencyUs()) / 1000L + 1);
            } else {
                mAudioOutput.pause(false);
            }
        }

    }

    /**
     * Used at completion: stops the loop chain, then stops the audio output and also resets it,
     * which pauseAudio does not.
     */
    public void stopAudioOutput() {
        if(mPlaybackThread!=null) {
            mPlaybackThread.removePendingMessages(4);
        }

        if (mAudioOutput != null) {
            mAudioOutput.stop();
            mAudioOutput.reset();
        }
    }

    @Override
    public void pausePlayback() {
        pauseInternal(false);
    }

    /**停止音频输出*/
    @Override
    public void pauseAudio(){
        // Stops audio without the reset that stopAudioOutput adds and leaves any queued loop pass
        // in place.
        if (mAudioOutput != null) {
            mAudioOutput.stop();
        }
    }


    @Override
    public void destroy() {
        PlayerLog.i(TAG, "releaseInternal begin"+getCurrentPlayInfoString());
        if (mPlaybackThread != null) {
            mPlaybackThread.clearPendingMessages();
        }
        if (mDecoders != null) {
            mDecoders.stop();
            // The pending frame belongs to the video decoder and must go back to it before
            // mDecoders.release.
            if (mPendingFrame != null && mDecoders.getVideoDecoder() != null) {
                mDecoders.getVideoDecoder().releaseFrame(mPendingFrame);
                mPendingFrame = null;
            }
        }
        if (mDecoders != null) {
            mDecoders.release();
        }

        if (mAudioOutput != null) {
            mAudioOutput.release();
        }

        if (mCurrentPlayInfo != null) {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(223, mSourceInfo));
            mCurrentPlayInfo.release();
            mCurrentPlayInfo = null;
        }

        if(mPendingPlayInfo!=null){
            mPendingPlayInfo.release();
            mPendingPlayInfo=null;
        }

        if (mPlayInfoFactory != null) {
            mPlayInfoFactory.release();
            mPlayInfoFactory = null;
        }

        if (mVideoOutput != null) {
            mVideoOutput.release();
            // Detaching the tick listener and callback leaves the renderer with no reference back
            // to this player.
            mVideoOutput.setPlaybackTickListener(null);
            mVideoOutput.setCallback(null);
            mVideoOutput = null;
        }
        mSurface = null;
        PlayerLog.i(TAG, "PlaybackThread destroyed");

        // Fires before the playback thread is shut down, on the thread running destroy.
        if (mReleaseListener != null) {
            mReleaseListener.onRelease();
        }

        if (mPlaybackThread != null) {
            mPlaybackThread.clearPendingMessages();
            // mPlaybackThread becomes null, so the next prepare or prepareAsync starts a new
            // thread.
            mPlaybackThread.shutdown();
            mPlaybackThread = null;
        }
        mPlayerCallback = null;

        mMediaSource = null;
        synchronized (mReleaseLock) {
            PlayerLog.i(TAG, "releaseInternal mReleaseSyncLock notify");
            mReleaseLock.notify();
        }
    }

    /**
     * Decides the fate of one decoded frame from the clock's wait time for its PTS: below -30000
     * us it is dropped, above 30000 us it stays pending for a later pass, otherwise it is
     * rendered. mFrameNeedsSync bypasses both checks.
     */
    public void renderVideoFrame(FrameInfo angleFrameInfo) throws InterruptedException {
        // An end-of-stream frame is dismissed without recording a PTS.
        if (angleFrameInfo.endOfStream) {
            mPendingFrame = null;
            mDecoders.getVideoDecoder().dismissFrame(angleFrameInfo);
            mPendingFrame = null;
            return;
        }

        long waitingTime = mMediaClock.getWaitTimeUs(angleFrameInfo.ptsUs);

        // A wait of -40000 us drops the frame, but only while fewer than four drops have happened
        // in a row; the fifth late frame in a row is rendered anyway, so the picture still updates
        // while decoding falls behind.
        if (waitingTime < -30000L && mConsecutiveDropCount < 4 && !mFrameNeedsSync) {
            mPendingFrame = null;
            mConsecutiveDropCount++;// 连续扔视频帧的控制位控制
            mDropFrameCount++;
            mFrameCount++;
            mCurrentVideoPts = angleFrameInfo.ptsUs;
            // Dropped frames still advance mCurrentVideoPts so the reported position keeps moving.
            mDecoders.getVideoDecoder().releaseFrame(angleFrameInfo);
            if (DebugConfig.isDebugEnabled() && mAudioOutput != null) {
                PlayerLog.e(TAG, "renderVideoFrame: mDropFrameCount:" + mDropFrameCount + " mFrameCount:" + mFrameCount +
                        " videoFrameInfo.ptsUs:" + angleFrameInfo.ptsUs + " mMediaTime:" + mMediaClock.mediaTime + " audioPts:" + mAudioOutput.getCurrentPts());
            }
            return;
        }

        // Any frame that is not dropped ends the run of drops.
        mConsecutiveDropCount = 0;// 清零

        //等待视频与音频（mMasterRenderClock）同步
        if (waitingTime > 30000L && !mFrameNeedsSync) {
            mWaitFrameCount++;
            mWaitTotal++;
            if (DebugConfig.isDebugEnabled() && mWaitFrameCount % 100 == 0) {
                if (mAudioOutput != null) {
                    PlayerLog.i(TAG, "renderVideoFrame: mWaitFrameCount:" + mWaitFrameCount + " mFrameCount:" + mFrameCount + " waitingTime:" + waitingTime + " videoFrameInfo.ptsUs"
                            + angleFrameInfo.ptsUs + " mMediaTime:" + mMediaClock.mediaTime + " audioPts:" + mAudioOutput.getCurrentPts());
                }
            }
            // mPendingFrame is left set, so the next loop pass retries this frame instead of
            // decoding another.
            return;
        }

        if (DebugConfig.isDebugEnabled() && mAudioOutput != null) {
            PlayerLog.i(TAG, "renderVideoFrame: mDropFrameCount:" + mDropFrameCount + " mFrameCount:" + mFrameCount +
                    " videoFrameInfo.ptsUs" + angleFrameInfo.ptsUs + " mMediaTime:" + mMediaClock.mediaTime + " audioPts:" + mAudioOutput.getCurrentPts());
        }

        mPendingFrame = null;
        mCurrentVideoPts = angleFrameInfo.ptsUs;

        // Rendered through the DecoderSet; mFrameNeedsSync clears only after an actual render.
        mDecoders.renderFrame(angleFrameInfo, null);
        mFrameNeedsSync = false;
        mFrameCount++;
    }


    /**
     * Wraps arg1, arg2 and the SourceInfo in one message to the main-looper handler.
     */
    public void postEvent(int which, SourceInfo sourceInfo, int arg1, int arg2) {
        mEventHandler.sendMessage(mEventHandler.obtainMessage(which, arg1, arg2, sourceInfo));
    }



    /**
     * Receives events from the media source and decoders; a missing SourceInfo is replaced by the
     * player's. Code 5 goes to dealError, 11 and 12 go to the PlayerHandler's demux notifications,
     * 6 is ignored and any other code is logged.
     */
    private DecoderEventCallback mDecoderCallback =new DecoderEventCallback() {
        @Override
        public void onEvent(int what, SourceInfo sourceInfo, int arg1, int arg2) {
            PlayerLog.i(TAG,"onEventCallback what:"+what+" sourceInfo："+sourceInfo+" arg1:"+arg1+" arg2:"+arg2);
            if (sourceInfo==null){
                sourceInfo = getSourceInfo();
            }

            switch (what) {
                case 6:
                    break;
                case 5:
                    dealError(what, sourceInfo, arg1, arg2);
                    break;
                case 11:
                    if (mEventHandler != null) {
                        mEventHandler.notifyFrameDemuxStart(sourceInfo, arg1, arg2);
                    }
                    break;
                case 12:
                    if (mEventHandler != null) {
                        mEventHandler.notifyFrameDemuxSuccess(sourceInfo, arg1);
                    }
                    break;
                default:
                    PlayerLog.e(TAG, "Unknown message arg1: "+arg1+" arg2:"+arg2);
                    break;
            }
        }
    };

    @Override
    public void setAudioMute(boolean on) {
        if (mAudioOutput != null) {
            mAudioOutput.setMute(on);
        }
    }

    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        // Listeners live on the PlayerHandler created in the constructor, so they can be set in
        // any state.
        if (mEventHandler != null) {
            mEventHandler.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnSeekListener(SeekListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnSeekListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setOnRenderStartListener(RenderStartListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnRenderStartListener(listener);
        }
    }

    @Override
    public void setOnFirstFrameRenderListener(FirstFrameRenderListener listener) {

    }

    @Override
    public void setOnFirstFrameDemuxListener(FirstFrameDemuxListener listener) {

    }

    @Override
    public void setOnFrameDemuxStartListener(FrameDemuxStartListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnFrameDemuxStartListener(listener);
        }
    }


    @Override
    public void setOnErrorListener(ErrorListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(InfoListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnInfoListener(listener);
        }
    }

    @Override
    public int getPlayState() {
        return 0;
    }

    @Override
    public void seekTo(int msec, int mode) {
        requestSeek(msec * 1000L);
    }

    @Override
    public void releaseSurface() {
        // Only the renderer's surface is released; mSurface keeps its reference.
        if (mVideoOutput != null) {
            mVideoOutput.releaseSurface();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
    }

    @Override
    public void setVolume(float volume) {
        if (mAudioOutput != null) {
            mAudioOutput.setVolume(volume);
        }
        mVolume = volume;
    }

    @Override
    public long getBitRate() {
        // Read from the video extractor; 0 when there is none.
        if (mCurrentPlayInfo != null && mCurrentPlayInfo.mVideoExtractor != null) {
            return mCurrentPlayInfo.mVideoExtractor.getBitRate();
        }

        return 0;
    }


    @Override
    public String getComment() {
        // null when there is no video extractor.
        if (mCurrentPlayInfo != null && mCurrentPlayInfo.mVideoExtractor != null) {
            return mCurrentPlayInfo.mVideoExtractor.getComment();
        }

        return null;
    }

    @Override
    public void setOnBufferingUpdateListener(BufferingListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnStoppedListener(OnStoppedListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnStoppedListener(listener);
        }
    }

    @Override
    public void setOnSwapDecoderListener(ISwapDecoderListener listener) {
        if (mEventHandler != null) {
            mEventHandler.setOnSwapDecoderListener(listener);
        }
    }

    /**
     * Assigned in the constructor; playInternal and seekInternal restart it at the video PTS,
     * loopInternal syncs it to audio, and renderVideoFrame and checkPlaybackCompleted measure
     * against it.
     */
    private MediaClock mMediaClock;

    /**
     * Acts on the first error only: sets ERROR, then for arg1 5 sends an IOException to
     * SVCrashUtils instead of posting message 5, and otherwise posts message 5 with the arguments.
     * Every arg1 except 31 and 20 also releases the player.
     */
    private void dealError(int what, SourceInfo sourceInfo, int arg1, int arg2) {
        //已经出错了,则不再进行通知和异常上报
        if (mErrorOccurred){
            return;
        }
        mErrorOccurred = true;
        PlayerLog.e(TAG, "dealError what：" + what + " sourceInfo："+ " arg1: " + arg1  + " arg2:" + arg2);
        setState(State.ERROR);
        if (5 == arg1) {
            SVCrashUtils.getInstance().sendCrashToBugTree(
                    new IOException("ERROR_CREATE_FORMAT_CONTEXT"), " averr:" + arg2 + " S-error create format context ");
        } else {
            postEvent(5, sourceInfo, arg1, arg2);
        }
        if (31 != arg1 && 20 != arg1) {
            release();
        }
    }

    private void resetFrameCounters() {
        // mWaitTotal is not among these and keeps counting across runs.
        mFrameCount = 0;
        mWaitFrameCount = 0;
        mConsecutiveDropCount = 0;
        mDropFrameCount = 0;
    }

    @Override
    public void setIsUseMediacodec(boolean isUseMediacodec) {
        // Takes effect at the next prepareInternal, when the video decoder is built.
        this.mUseMediacodec = isUseMediacodec;
    }

    @Override
    public void setOnReleaseListener(ReleaseListener releaseListener) {
        // Called near the end of destroy, before the playback thread shuts down.
        mReleaseListener = releaseListener;
    }

    @Override
    public void setPlayerCallback(IPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }


    @Override
    public String getCurrentPlayInfoString() {
        if (DebugConfig.isDebugEnabled()) {
            String sp2;
            if (mCurrentPlayInfo!=null){
                sp2 = "  mCurPlayInfo:"+(mCurrentPlayInfo==null?"":mCurrentPlayInfo);
            }else {
                sp2 = mMediaSource!=null?"  path:"+ mMediaSource.getSourcePath():" ";
            }
            return " mSVPlayerViewId:" + mViewId +
                    "  mSVPlayerID:" + mPlayerId +
                    sp2;
        }
        return " mSVPlayerViewId:" + mViewId +
                "  mSVPlayerID:" + mPlayerId;
    }

    @Override
    public boolean hasError() {
        // Reads the volatile latch, so callers on other threads see an error set on the playback
        // thread.
        return mErrorOccurred;
    }

    @Override
    @Deprecated
    public void onSourceInfoChanged(SourceInfo prepare) {}

    @Override
    @Deprecated
    public void onPlayInfoChanged(PlayInfo retPlayInfo) {}

    @Override
    public void resetSourceInfo(int index, SourceInfo info) {}

    @Override
    public void setLoadSourceInfoCallback(LoadSourceInfoListener callback) {

    }


    @Override
    public void onPlaybackEvent(int what) {}

    @Override
    public void setClockPts(long pts) {
    }



    /**
     * Passed to PlayInfoFactory.createPlayInfo and unregistered from the MediaDownload proxy in
     * release; progress reports are ignored.
     */
    DownLoadProgressListener mCacheProgressListener = new DownLoadProgressListener() {
        @Override
        public void onProgress(String url, int cachePercentage, float downloadSpeed) {
        }
    };

}
