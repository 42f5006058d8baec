/*
 * Transcodes an ordered list of video clips and pictures into one AVC video stream, plus a second
 * stream without burned-in lyrics when lyric editing is enabled. Each source is decoded, retimed
 * onto a continuous output timeline, rendered through a filter group with OpenGL, and drawn into
 * the input surfaces of the encoders. init must run before start: it picks the target size and
 * bitrate, creates the encoders and the audio transcoder, starts the worker threads and blocks
 * until the GL thread has built EGL, the filters, MediaLoad and the decoder surface. start posts
 * initOneVideo to the MultiVideoThread, which readies one source and queues a frame-loop message
 * on ProcessGLThread. The loop renders and encodes frames until the section ends; GL_FINISH then
 * waits for that section's audio and either schedules the next source or finalizes. Cancel and
 * failure paths tear down GL state on the GL thread, release the rest on the MultiVideoThread and
 * report through IProcessCallback.
 */
package com.zaltatro.shortvideo.media.process;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.LyricAnalysisParam;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessStateCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.codec.IDecoderListener;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractorNative;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.json.PictureTemplateJsonParam;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.process.decoder.MediaLoad;
import com.zaltatro.shortvideo.media.process.decoder.PictureDecoder;
import com.zaltatro.shortvideo.media.process.decoder.VideoDecoder;
import com.zaltatro.shortvideo.media.process.mediacodec.codec.HardEncoder;
import com.zaltatro.shortvideo.media.process.mediacodec.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.process.mediacodec.codec.SoftEncoder;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;
import com.zaltatro.shortvideo.media.record.muxer.ISVMediaMuxer;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.shortvideo.media.utils.JsonRootBean;
import com.zaltatro.shortvideo.media.utils.Rgb;
import com.zaltatro.shortvideo.media.utils.Stickers;
import com.zaltatro.svapm.ApmReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Work runs on three threads: the caller's thread for init and cancel, ProcessGLThread for every
 * EGL and encoder call, and MultiVideoThread for per-source setup and final release. Fields
 * written on one thread and read on another are guarded by SYNC, mFrameSyncObject, mEncoderLock or
 * a volatile flag. The class also receives muxer and encoded-data callbacks from the encoders.
 */
@TargetApi(17)
public class MediaProcess implements MediaProcessFormatChangedImpl.FormatChangedImplCb, IEncoderDataCallback {

    public static final String TAG = MediaProcess.class.getSimpleName();

    /**
     * input param
     */
    private List<SourceInfo> mSourceInfoList = null;
    private VideoProcessParam mVideoProcessParam = null;
    //仅用于歌词编辑
    private VideoProcessParam mVideoProcessParam2 = null;
    private AudioProcessParam mAudioProcessParam = null;
    private String mDestPath = null;//合成后的视频保存路径 1
    private String mDestPath2 = null;//有编辑歌词时的合成路径 2
    private boolean mIsNeedAudio = true;
    private TranscodingEffectParam mTranscodingEffectParam;

    //format info
    private FormatInfo mFormatInfo = null;
    private int mSourceInfoListSize = 0;
    private int mMediaType = -1;
    private IProcessCallback mCallback = null;
    private long mCostTime = 0;
    private int mFrameCount = 0;
    private long mTotalVideoDurationMs = 0;
    private boolean mIsAllSuccess = false;
    /**
     * Set by cancel while the GL thread is alive and cleared at the end of release. The GL thread
     * checks it before each frame and in the GL_FINISH audio wait, so one write stops both the
     * frame loop and the wait.
     */
    private volatile boolean isCancel = false;

    /**
     * decoder
     */
    private FfmpegExtractorNative mExtractor = null;
    private IDecoder mDecoder = null;

    /**
     * media size
     */
    private int mTargetVideoWidth = 0;// width;
    private int mTargetVideoHeight = 0;// height;

    /**
     * audio transcode
     */
    private AtomicInteger mAudioStartCountDown = new AtomicInteger();

    /**
     * gl
     */
    private float[] transformMatrix = new float[16];
    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    private IEglHelper mEglHelper = null;
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
    private EGLSurface mEGLSurface;
    private EGLSurface mEGLSurface1;
    private boolean mbEGLFlag = false;

    /**
     * decoder/encoder style
     */
    private boolean mbUserHardwareDecoder = true;

    /**
     * surface for hard decoder
     */
    private int mDecoderTxtId = -1;
    private SurfaceTexture mDecoderSurfaceTexture = null;
    private Surface mDecoderSurface = null;
    private boolean mbHasDecoderSurfaceInit = false;
    /**
     * Monitor shared by onFrameAvailable, which runs on the thread that created the
     * SurfaceTexture, and awaitNewImage, which runs on the GL thread; it guards mFrameAvailable
     * and mFrameAvailableCount.
     */
    private final Object mFrameSyncObject = new Object();
    /**
     * Set to true when a decoded frame reaches the SurfaceTexture and cleared by awaitNewImage
     * before it latches the frame, so each render consumes exactly one signalled frame.
     */
    private boolean mFrameAvailable = false;
    private int mFrameAvailableCount = 0;
    private Handler mFrameAvailableHandler = null;
    /**
     * init blocks on mInitReady and the GL thread blocks on this object until the
     * FrameAvailableThread has built the SurfaceTexture and Surface, so the decoder surface exists
     * before any source is started.
     */
    private final Object mInitReadyDecoderSurface = new Object();

    /**
     * EffectFilter
     */
    private TranscodingFilterGroupManager mTranscodingFilterGroupManager = null;

    /**
     * gl thread
     */
    private final Object mInitReady = new Object();
    /**
     * Owns the EGL context and the encoders' input surfaces; every render, swap and encoder
     * end-of-stream call is made from its looper.
     */
    private ProcessGLThread mProcessGLThread = null;

    /**
     * MultiVideoThread
     */
    private Handler mMultiVideoHandler = null;

    /**
     * Monitor for the per-section audio handshake: the audio callbacks notify it and GL_FINISH
     * waits on it until mAudioSingleSuccess is true or isCancel is set.
     */
    private final Object SYNC = new Object();
    private TextureInfo mTextureInfo = null;
    /**
     * Output-timeline timestamp in milliseconds of the last encoded frame. It is compared with
     * mCountTotalDurationMs to detect the end of a section.
     */
    private long mLastVideoPtsMs = 0;
    /**
     * Gap between the last two encoded output timestamps. It is added to mLastVideoPtsMs to
     * predict the next frame, and is capped at 40 ms when a section closes.
     */
    private long mVideoPtsIntervalMs = 0;
    /**
     * Output time at which the current section begins, so each section continues where the
     * previous one stopped instead of restarting at zero.
     */
    private long mPrevWriteSectionsDurationMs = 0;
    private int mSourceIndex = 0;
    /**
     * Source index of the last frame sent to the encoders; when it differs from mSourceIndex, the
     * next frame asks both encoders for a sync frame so each new source starts on one.
     */
    private int mPrivSourceIndex = 0;
    private long mSectionStartPtsMs = 0;
    private long mSectionEndPtsMs = 0;
    /**
     * Synthetic timestamp for picture sections, which have no decoder; it advances 40,000 µs per
     * rendered frame, giving 25 frames per second, and is reset when the section closes.
     */
    private long mSectionPicPtsUs = 0;
    /**
     * Source timestamp of the first kept frame in a section that starts after zero; it is
     * subtracted so the trimmed section starts at mPrevWriteSectionsDurationMs. It stays 0 for
     * sections starting at zero.
     */
    private long mCutFirstFramePtsMs = 0;
    private boolean bGetCutFirstTime = false;
    /**
     * Running sum of section durations up to and including the current one, so it marks where the
     * current section ends on the output timeline rather than the duration of that section alone.
     */
    private long mCountTotalDurationMs = 0;
    private long mCurrentWritePtsMs = 0;
    private boolean mAudioSingleSuccess = false;
    /**
     * Accumulated in encoderDataCallback2 and used with mTotalPtsUs in release for the bitrate
     * reported to ApmReporter.
     */
    private long mTotalFileSize = 0;
    private long mTotalPtsUs = 0;

    //卡拉歌词参数
    private LyricAnalysisParam mLyricAnalysisParam = null;
    //是否需要编辑卡拉歌词
    private boolean mEditLyricParamValid = false;

    //VideoStreamFormat
    private VideoStreamFormat mVideoStreamFormat = null;

    /**
     * VideoEncoder
     */
    private boolean mbUseHardwareEncoder = true;
    /**
     * Serializes encoder creation in init against the GL thread's end-of-stream, sync-frame and
     * null-out calls, so an encoder is not cleared while another thread is calling it.
     */
    private final Object mEncoderLock = new Object();
    private IVideoEncoder mEncoder = null;
    private IVideoEncoder mEncoder2 = null;
    private boolean mbHasEncoderInit = false;

    /**
     * MediaMuxer
     */
    private ISVMediaMuxer mMediaMuxer = null;
    private ISVMediaMuxer mMediaMuxer2 = null;
    private AudioFFTranscode mAudioFFTranscode = null;

    private MediaLoad mMediaLoad = null;

    /**
     * Next source timestamp, in microseconds, that a frame must reach to be kept by dropFrames. It
     * is seeded from the first frame of each section.
     */
    private long mStandardPtsUs = 0;
    private boolean mGetFirstStanardPts = false;
    private boolean mIsNeedDropFrames = true;
    private boolean mIsNeedFillFrames = false;
    private int mFillFramesCount = 0;
    private boolean mIsNeedScale = true;

    private String mApmBusiness = "general";

    /**
     * Only stores the inputs and sums the source durations; nothing is decoded or allocated until
     * init. mCostTime starts here, so the reported cost covers init and all processing.
     */
    public MediaProcess(List<SourceInfo> sourceInfoList, String directPath1, String directPath2, LyricAnalysisParam lyricAnalysisParam) {
        this.mSourceInfoList = sourceInfoList;
        this.mDestPath = directPath1;
        this.mDestPath2 = directPath2;
        this.mLyricAnalysisParam = lyricAnalysisParam;
        this.mCostTime = System.currentTimeMillis();
        mSourceInfoListSize = sourceInfoList.size();
        // getTotalDurationUs returns microseconds; dividing by 1000 gives the millisecond total
        // used for the progress percentage and by the audio transcoder.
        mTotalVideoDurationMs = TransitionTimeUtils.getTotalDurationUs(sourceInfoList) / 1000;
        SVLog.i(TAG, "mTotalDurationMs is " + mTotalVideoDurationMs);
        SVLog.i(TAG, "sourceInfoList: " + sourceInfoList.toString());
        for (int i = 0; i < mSourceInfoListSize; i++) {
            SVLog.i(TAG, " i: " + i + " --->");
            SVLog.i(TAG, "mDurationMS: " + sourceInfoList.get(i).mDurationS * 1000f);
        }
        SVLog.i(TAG, "mSourceInfoListSize: " + mSourceInfoListSize + " mDestPath: " + mDestPath);
        SVLog.i(TAG, "mDestPath2: " + mDestPath2);
    }

    /**
     * Empty or null values keep the default "general" tag. Call it before init so the state report
     * in init uses the chosen tag.
     */
    public void setBusiness(String business) {
        Log.d(TAG, "setBusiness() called with: business = [" + business + "]");
        if(!TextUtils.isEmpty(business)) {
            this.mApmBusiness = business;
        }
    }

    public void setCallback(IProcessCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Must run before start. It returns early after reporting a failure when a source file is
     * missing or probing fails; otherwise it returns only after the GL thread has finished
     * initInternal. setCallback should be called first, because the failure checks report only
     * through an existing callback.
     */
    public void init(TranscodingEffectParam transcodingEffectParam, VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam) {
        SVLog.i(TAG, "MediaProcess init");
        this.mTranscodingEffectParam = transcodingEffectParam;
        this.mIsNeedAudio = videoProcessParam.isNeedAudio;
        this.mbUserHardwareDecoder = videoProcessParam.useHardwareDecoder;
        this.mbUseHardwareEncoder = videoProcessParam.useHardwareEncoder;

        this.mIsNeedDropFrames = videoProcessParam.isNeedDropFrames;
        this.mIsNeedFillFrames = videoProcessParam.isNeedFillFrames;
        this.mIsNeedScale = videoProcessParam.isNeedScale;

        mVideoProcessParam = videoProcessParam;
        // Both fields refer to the same object, so both encoders' format handlers see the same
        // processing settings.
        mVideoProcessParam2 = videoProcessParam;

        mAudioProcessParam = audioProcessParam;

        mTranscodingFilterGroupManager = new TranscodingFilterGroupManager(mLyricAnalysisParam);
        // Enables the second encoder and surface only when lyrics are shown, there is at least one
        // dynamic lyric node, and a second destination path exists; later code uses this flag as
        // the test for whether mEncoder2 and mEGLSurface1 exist.
        this.mEditLyricParamValid = transcodingEffectParam.lyricIsShow && transcodingEffectParam.dynamicLyricParamNodeList != null && transcodingEffectParam.dynamicLyricParamNodeList.size() > 0 && mDestPath2!=null;

        SVLog.i(TAG, "mIsNeedAudio: " + mIsNeedAudio + " mbUserHardwareDecoder: " + mbUserHardwareDecoder
                + " mbUseHardwareEncoder: " + mbUseHardwareEncoder);

        if (transcodingEffectParam.sharpenParam != null) {
            SVLog.i(TAG, "transcodingEffectParam sharpenParam intensity: " + transcodingEffectParam.sharpenParam.intensity);
        } else {
            SVLog.i(TAG, "transcodingEffectParam sharpenParam is null!");
        }

        ApmReporter.reportState1(mApmBusiness);

        // An explicit target size is used only when both dimensions are positive. Sources of type
        // 2 are skipped by the existence check. The early return sits inside the callback check,
        // so without a callback init continues after a missing file.
        if (videoProcessParam.targetVideoWidth > 0 && videoProcessParam.targetVideoHeight > 0) {
            mTargetVideoWidth = videoProcessParam.targetVideoWidth;
            mTargetVideoHeight = videoProcessParam.targetVideoHeight;
            for (int i = 0; i < mSourceInfoListSize; i++) {
                if (!FileUtils.isFileExist(mSourceInfoList.get(i).mSourcePath)) {
                    if (mSourceInfoList.get(i).meidaType != 2) {
                        if (mCallback != null) {
                            SVLog.e(TAG, "mSourceInfoList index file is not exist i: " + i);
                            invokeCallback(13);
                            ApmReporter.reportPosition(mApmBusiness, "E4", "01", 0);
                            return;
                        }
                    }
                }
            }
        } else if (mSourceInfoList.get(0).meidaType != 2) {
            // Without an explicit size, the first source's probed dimensions become the target. If
            // the first source is of type 2, neither branch runs and the target stays 0 x 0.
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mSourceInfoList.get(0).mSourcePath);
            if (mediaInfo != null) {
                mTargetVideoWidth = mediaInfo.width;
                mTargetVideoHeight = mediaInfo.height;
                SVLog.i(TAG, "Single Video mTargetVideoWidth is " + mTargetVideoWidth + " mTargetVideoHeight is: " + mTargetVideoHeight);
            } else {
                if (mCallback != null) {
                    SVLog.e(TAG, "MediaProcess init mediainfo is null");
                    invokeCallback(13);
                    ApmReporter.reportPosition(mApmBusiness, "E4", "01", 0);
                    return;
                }
            }
        }

        //audio
        if (mIsNeedAudio) {
            // One audio transcoder serves both outputs. It receives each section's extractor and
            // time window from initOneVideo.
            mAudioFFTranscode = new AudioFFTranscode(this.mAudioProcessParam, this.mTotalVideoDurationMs);
            Log.d(TAG, "init: new AudioFFTranscode");
            // The counter starts at the number of outputs, 1 or 2, and is handed to both
            // format-changed handlers below.
            if (TextUtils.isEmpty(this.mDestPath2)) {
                mAudioStartCountDown.set(1);
            } else {
                mAudioStartCountDown.set(2);
            }
            mAudioFFTranscode.setCallback(new IProcessCallback() {
                @Override
                public void onSuccess() {
                    SVLog.i(TAG, "audio onSuccess mSourceIndex: " + mSourceIndex);
                    // Marks the current section's audio as done and wakes the GL thread waiting in
                    // GL_FINISH. The flag is cleared again when initOneVideo readies the next
                    // source.
                    mAudioSingleSuccess = true;
                    synchronized (SYNC) {
                        SYNC.notify();
                    }
                }

                @Override
                public void onFail() {
                    SVLog.e(TAG, "audio onFail mSourceIndex: " + mSourceIndex);
                    // cancel is called before the notify, so the GL_FINISH waiter wakes with
                    // isCancel already set and stops instead of moving to the next source.
                    cancel();
                    synchronized (SYNC) {
                        SYNC.notify();
                    }
                    if (mCallback != null) {
                        mCallback.onFail();
                    }
                }

                @Override
                public void onCancel() {
                    SVLog.i(TAG, "onCancel");
                    // Runs release and the one-time onCancel on the MultiVideoThread, so teardown
                    // is ordered behind any pending per-source work on that thread; the callback
                    // is nulled so it cannot fire twice.
                    if (mMultiVideoHandler != null) {
                        mMultiVideoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                release();
                                if (mCallback != null) {
                                    mCallback.onCancel();
                                    mCallback = null;
                                }
                            }
                        });
                    }
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        }
        //gl
        mProcessGLThread = new ProcessGLThread("ProcessGLThread");
        // Starting the thread also creates its handler, which the encoders below need; no GL work
        // happens until mProcessGLThread.init is called.
        mProcessGLThread.start();

        mVideoStreamFormat = new VideoStreamFormat();
        mVideoStreamFormat.width = mTargetVideoWidth;
        mVideoStreamFormat.height = mTargetVideoHeight;
        mVideoStreamFormat.gopSize = 30;
        // Both dimensions must exceed 540 x 960 for the requested bitrate to be used. For example,
        // 720 x 1280 uses videoProcessParam.bitRate, while 540 x 960 or 720 x 960 falls back to
        // 3,000,000.
        if ((mTargetVideoWidth > 540) && (mTargetVideoHeight > 960)) {
            mVideoStreamFormat.bitRate = videoProcessParam.bitRate;
        } else {
            mVideoStreamFormat.bitRate = 3000000;
        }

        // Encoders are created and started here on the caller's thread. Their input surfaces are
        // taken later, on the GL thread, in eglSetup.
        synchronized (mEncoderLock) {
            //encoder1
            mEncoder = createEncoder(mbUseHardwareEncoder, mProcessGLThread.mHandler);

            // Type 0 tells onMuxerCreateSuccess to store the resulting muxer in mMediaMuxer. This
            // handler receives this object as its encoded-data callback, while the second handler
            // receives null.
            MediaProcessFormatChangedImpl encoderImpl = new MediaProcessFormatChangedImpl(0,
                    this, mDestPath, mVideoProcessParam, mEncoder, mAudioFFTranscode, mAudioStartCountDown, this);
            mEncoder.setMediaFormatChangedCallback(encoderImpl);
            mEncoder.configure(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoStreamFormat);
            mEncoder.start();
            SVLog.i(TAG, "MediaProcess createVideoEncoder1 success!");

            // The second encoder shares the stream format and audio transcoder but writes to
            // mDestPath2. Its handler uses type 1, which maps to mMediaMuxer2.
            if (mEditLyricParamValid) {
                //encoder2
                mEncoder2 = createEncoder(mbUseHardwareEncoder, mProcessGLThread.mHandler);
                MediaProcessFormatChangedImpl encoderImpl2 = new MediaProcessFormatChangedImpl(1,
                        this, mDestPath2, mVideoProcessParam2, mEncoder2, mAudioFFTranscode, mAudioStartCountDown, null);
                mEncoder2.setMediaFormatChangedCallback(encoderImpl2);
                mEncoder2.configure(MediaFormat.MIMETYPE_VIDEO_AVC, mVideoStreamFormat);
                mEncoder2.start();
                SVLog.i(TAG, "MediaProcess createVideoEncoder2 success!");
            }
            mbHasEncoderInit = true;
            SVLog.i(TAG, "MediaProcess createVideoEncoder success!");
        }
        SVLog.i(TAG, "mTargetVideoWidth: " + mTargetVideoWidth + " mTargetVideoHeight: " + mTargetVideoHeight + " mTotalVideoDurationMs: " + mTotalVideoDurationMs);
        // Runs initOneVideo and release. Keeping them off the GL thread lets per-source setup
        // proceed while the GL looper stays free for frame messages.
        if (mMultiVideoHandler == null) {
            HandlerThread handlerThread = new HandlerThread("MultiVideoThread");
            handlerThread.start();
            mMultiVideoHandler = new Handler(handlerThread.getLooper());
        }
        // A separate looper thread where the decoder SurfaceTexture is created; Android delivers
        // the frame-available callback on the creating thread's looper, so onFrameAvailable can
        // signal while the GL thread is blocked in awaitNewImage.
        if (mFrameAvailableHandler == null) {
            HandlerThread handlerThread = new HandlerThread("FrameAvailableThread");
            handlerThread.start();
            mFrameAvailableHandler = new Handler(handlerThread.getLooper());
        }
        // The message is sent while holding mInitReady, and initInternal must take the same
        // monitor to notify, so the notify cannot happen before this thread is waiting.
        synchronized (mInitReady) {
            if (mProcessGLThread != null) {
                mProcessGLThread.init();
            }
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hardware encoders report failures through the listener, forwarding the code to
     * invokeCallback. The software encoder receives the GL thread's handler instead.
     */
    private IVideoEncoder createEncoder(boolean mbUseHardwareEncoder, Handler glHandler) {
        //encoder
        if (mbUseHardwareEncoder) {
            return new HardEncoder(new IEncoderListener() {
                @Override
                public void onError(int errorCode) {
                    ApmReporter.reportPosition(mApmBusiness, "E4", "01", 3);
                    if (mCallback != null) {
                        SVLog.e(TAG, "MediaProcess createVideoEncoder1 failed");
                        invokeCallback(errorCode);
                    }
                }
            });
        } else {
            return new SoftEncoder(glHandler);
        }
    }
    /**
     * Runs on the MultiVideoThread. It frees the previous source's decoder and extractor, takes
     * the next prepared PlayInfo from MediaLoad, sets the section window and feeds the audio
     * transcoder. It then starts decoding and queues the first GL_PROCESS_FRAME. A null PlayInfo
     * ends processing with no further frame message.
     */
    private void initOneVideo() {
        if(mMediaLoad==null){
            SVLog.e(TAG, "initOneVideo error mMediaLoad is null");
            return;
        }
        SVLog.i(TAG, "initOneVideo index: " + mSourceIndex);
        mAudioSingleSuccess = false;
        // The previous section's decoder and extractor are released before the next ones are
        // taken, so only one source's decoder is alive at a time.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }

        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }

        MediaLoad.PlayInfo info = mMediaLoad.takePlayInfo();
        if (info == null) {
            return;
        }
        mMediaType = mSourceInfoList.get(mSourceIndex).meidaType;
        // The section window is in source time. For example, a clip with mStartTimeS 2.5 and
        // mDurationS 4 gives start 2500 ms and end 6500 ms.
        mSectionStartPtsMs = (long) (mSourceInfoList.get(mSourceIndex).mStartTimeS * 1000f);
        mSectionEndPtsMs = mSectionStartPtsMs + (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000f);
        // Adds this section's duration to the running total, so the end-of-section test compares
        // against the end of the output timeline so far.
        mCountTotalDurationMs += (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000f);

        SVLog.i(TAG, "mMediaType: " + mMediaType + " mSourceIndex: " + mSourceIndex + " mSectionStartPtsMs: " + mSectionStartPtsMs + " mSectionEndPtsMs: " + mSectionEndPtsMs);

        // Type 0 sources are decoded video. A missing decoder or extractor leaves the
        // corresponding field null, and the frame loop then has no frames to process.
        if (mMediaType == 0) {
            if (info.mMediaDecoder != null) {
                mDecoder = ((VideoDecoder) info.mMediaDecoder).getDecoder();
                mExtractor = ((VideoDecoder) info.mMediaDecoder).getExtractor();
            }
            if (mExtractor != null) {
                mFormatInfo = mExtractor.getmFormatInfo();
                // Without format info there is no size or rotation for rendering, so the job is
                // cancelled and code 2 is reported.
                if (mFormatInfo == null) {
                    ApmReporter.reportPosition(mApmBusiness, "E4", "01", 4);
                    cancel();
                    if(mCallback!=null){
                        invokeCallback(2);
                    }
                    SVLog.e(TAG, "mExtractor getmFormatInfo failed");
                    return;
                }
                // A single clip with a zero configured duration uses the probed duration instead,
                // so both the end-of-section test and the progress percentage have a real total.
                if (mSourceInfoListSize == 1) {
                    if (mCountTotalDurationMs == 0) {
                        mCountTotalDurationMs = mFormatInfo.vidoeDuration + 2; //加两毫秒，确保取到最后一帧
                        mTotalVideoDurationMs = mFormatInfo.vidoeDuration;
                        SVLog.i(TAG, "one video mTotalVideoDurationMs: " + mTotalVideoDurationMs);
                    }
                }
                // When audio is off, the extractor stops producing audio. When audio is on, the
                // same extractor and section window are handed to the audio transcoder, which cuts
                // the matching audio range.
                if (!mIsNeedAudio) {
                    mExtractor.disableAudio(true);
                } else {
                    if (mAudioFFTranscode != null) {
                        mAudioFFTranscode.setExtractor(mExtractor, mSectionStartPtsMs, mSectionEndPtsMs);
                    }
                }
            }
        } else if (mMediaType == 1 || mMediaType == 2) {
            // Picture sections give the audio transcoder no extractor, only the time window to
            // cover.
            if (mIsNeedAudio) {
                if (mAudioFFTranscode != null) {
                    mAudioFFTranscode.setExtractor(null, mSectionStartPtsMs, mSectionEndPtsMs);
                }
            }
            // Type 1 uses the texture that MediaLoad prepared; type 2 keeps the placeholder from
            // reInitPictureTexture or the last texture left in mTextureInfo.
            if (mMediaType == 1) {
                mTextureInfo = ((PictureDecoder) info.mMediaDecoder).getTextureInfo();
            }
        }
        if (mMediaType == 0) {
            SVLog.i(TAG, "mDecoderSurface is " + mDecoderSurface);
            //硬解和软解的处理类似
            if (mDecoder != null) {
                // The SurfaceTexture buffer must match the displayed orientation before the
                // decoder is bound to mDecoderSurface.
                setSurfaceSize(mFormatInfo, mDecoderSurfaceTexture);
                mDecoder.init(mExtractor, mFormatInfo, mDecoderSurface);
                mDecoder.start();
            }
            if (mExtractor != null) {
                mExtractor.start();
            }
        }

        // Starts the frame loop for this section; later iterations are requeued from
        // processFrameInternal itself.
        if (mProcessGLThread != null) {
            mProcessGLThread.processFrame();
        }
        SVLog.i(TAG, "initOneVideo out");
    }

    /**
     * Swaps width and height for 90 and 270 degree rotation, so a 1920 x 1080 stream rotated 90
     * degrees gets a 1080 x 1920 buffer.
     */
    private void setSurfaceSize(FormatInfo info, SurfaceTexture surfaceTexture){
        int srcdestVideoWidth = info.width;
        int srcdestVideoHeight = info.height;
        int rotate = info.rotateAngle;
        if(rotate == 90 || rotate == 270){
            int temp = srcdestVideoWidth;
            srcdestVideoWidth = srcdestVideoHeight;
            srcdestVideoHeight = temp;
        }
        surfaceTexture.setDefaultBufferSize(srcdestVideoWidth, srcdestVideoHeight);
    }

    /**
     * Requires a finished init; the MultiVideoThread handler does not exist before init, so start
     * does nothing before then.
     */
    public void start() {
        SVLog.i(TAG, "start");
        if (mMultiVideoHandler != null) {
            mMultiVideoHandler.post(new Runnable() {
                @Override
                public void run() {
                    initOneVideo();
                }
            });
        }
    }

    /**
     * When the GL thread is running, teardown happens asynchronously through GL_CANCEL and the
     * onCancel callback arrives later. When it has already quit, onCancel fires here at once, on
     * the calling thread.
     */
    public void cancel() {
        SVLog.i(TAG, "MediaProcess cancel in");
        if (mProcessGLThread != null && mProcessGLThread.isAlive()) {
            SVLog.i(TAG, "MediaProcess cancel glThread is alive");
            isCancel = true;
            mProcessGLThread.cancel();
        } else {
            SVLog.i(TAG, "MediaProcess cancel glThread is dead");
            if (mCallback != null) {
                mCallback.onCancel();
                mCallback = null;
            }
        }
        SVLog.i(TAG, "MediaProcess cancel end");
    }

    /**
     * Runs on the MultiVideoThread and frees the non-GL resources; EGL, surfaces and encoders are
     * freed earlier on the GL thread. Success is reported only when GL_FINISH set mIsAllSuccess,
     * and the callback is nulled afterwards so it fires at most once.
     */
    private void release() {
        SVLog.i(TAG, "MediaProcess release in");
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
            SVLog.i(TAG, "MediaProcess release clean decoder over");
        }

        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
            SVLog.i(TAG, "MediaProcess release clean extractor over");
        }
        // Pending messages are removed and the looper is quit. release itself runs as a message on
        // this thread, so the loop ends after the current task returns.
        if (mMultiVideoHandler != null) {
            mMultiVideoHandler.removeCallbacksAndMessages(null);
            mMultiVideoHandler.getLooper().quit();
            mMultiVideoHandler = null;
            SVLog.i(TAG, "MediaProcess release quit mMultiVideoHandler over");
        }
        if (mFrameAvailableHandler != null) {
            mFrameAvailableHandler.removeCallbacksAndMessages(null);
            mFrameAvailableHandler.getLooper().quit();
            mFrameAvailableHandler = null;
            SVLog.i(TAG, "MediaProcess release quit mFrameAvailableHandler over");
        }

        if (mAudioFFTranscode != null) {
            mAudioFFTranscode.release();
            mAudioFFTranscode = null;
            SVLog.i(TAG, "MediaProcess release mAudioFFTranscode over");
        }

        if (mMediaMuxer != null) {
            mMediaMuxer.release();
            mMediaMuxer = null;
            SVLog.i(TAG, "MediaProcess mMediaMuxer stop and release");
        }

        if (mMediaMuxer2 != null) {
            mMediaMuxer2.release();
            mMediaMuxer2 = null;
            SVLog.i(TAG, "MediaProcess mMediaMuxer2 stop and release");
        }

        if (mIsAllSuccess && mCallback != null) {
            SVLog.i(TAG, "MediaProcess mCallback the onSuccess to upper");
            // Total bytes times eight divided by the last output timestamp in seconds; for
            // example, 5,000,000 bytes over 10,000,000 µs gives 4,000,000.
            float videoBitRatekbps = (mTotalFileSize * 8) / (mTotalPtsUs / 1000000f);
            long costMs = System.currentTimeMillis() - mCostTime;
            ApmReporter.reportStateDetail(true, mApmBusiness, videoBitRatekbps, costMs);
            if (mCallback != null) {
                mCallback.onSuccess();
                mCallback = null;
            }
            mIsAllSuccess = false;
            SVLog.i(TAG, "MediaProcess All the Video or Pic are over, mbUserHardwareDecoder: " + mbUserHardwareDecoder
                    + " mbUseHardwareEncoder: " + mbUseHardwareEncoder + ", cost time: " + (System.currentTimeMillis() - mCostTime));
        }
        // Cleared so the flag does not affect a later run of this object.
        isCancel = false;
        SVLog.i(TAG, "MediaProcess release mFillFramesCount: " + mFillFramesCount);
        SVLog.i(TAG, "MediaProcess release out mFrameAvailableCount: " + mFrameAvailableCount);
    }

    /**
     * Creates an OpenGL ES 2 context and one EGL window surface per encoder from the encoders'
     * input surfaces; it must run on the GL thread after the encoders have been created and
     * started in init.
     */
    private void eglSetup() {
        if (mConfigChooser == null) {
            mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
        }
        if (mEglContextFactory == null) {
            mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
        }
        if (mEglWindowSurfaceFactory == null) {
            mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
        }
        mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);
        mEglContext = mEglHelper.start(mEglContext);
        Log.d(TAG, "eglSetup() create surface");
        // Window surface for the main output. encode draws into it and swaps, which hands each
        // frame to mEncoder.
        mEGLSurface = mEglHelper.createSurface(mEncoder.createInputSurface());
        if (mEditLyricParamValid) {
            mEGLSurface1 = mEglHelper.createSurface(mEncoder2.createInputSurface());
        }
    }

    private void makeCurrent() {
        if (mEglHelper != null) {
            mEglHelper.makeCurrent();
        }
    }

    /**
     * Returns null until eglSetup has run and again after releaseEGL resets the wrapper.
     */
    public EGLContext getEglContext() {
        if (mEglContext != EglContextWrapper.EGL_NO_CONTEXT_WRAPPER) {
            return mEglContext.getEglContext();
        }
        return null;
    }

    /**
     * Guarded by mbEGLFlag, so a repeated GL_INIT does not build a second context. The order
     * matters: MediaLoad receives getEglContext, which is only non-null after eglSetup.
     */
    private void initEGL() {
        SVLog.i(TAG, "initEGL in mbEGLFlag: " + mbEGLFlag);
        if (!mbEGLFlag) {
            eglSetup();
            //filter
            initFilterManager();
            // Decoder errors from MediaLoad cancel the job first and then forward the decoder's
            // own error code.
            mMediaLoad = new MediaLoad(getEglContext(), mSourceInfoList, mbUserHardwareDecoder, new IDecoderListener() {
                @Override
                public void onError(int errorCode) {
                    SVLog.e(TAG, "MediaProcess createVideoDecoder receive onError");
                    cancel();
                    ApmReporter.reportPosition(mApmBusiness, "E4", "01", 1);
                    if (mCallback != null) {
                        SVLog.e(TAG, "MediaProcess createVideoDecoder failed");
                        invokeCallback(errorCode);
                    }
                }
            }, mTargetVideoWidth, mTargetVideoHeight);
            mbEGLFlag = true;
        }
        SVLog.i(TAG, "initEGL end");
    }

    /**
     * Frees everything initEGL built: MediaLoad first, then both EGL surfaces and the context,
     * then the filter manager. Because the manager field is nulled, a later initEGL on this object
     * would fail in initFilterManager.
     */
    private void releaseEGL() {
        SVLog.i(TAG, "releaseEGL in mbEGLFlag: " + mbEGLFlag);
        if (mbEGLFlag) {
            if(mMediaLoad!=null){
                mMediaLoad.release();
                mMediaLoad = null;
            }
            if (mEglHelper != null) {
                mEglHelper.destroySurface(mEGLSurface);
                mEglHelper.destroySurface(mEGLSurface1);
                mEglHelper.finish();
            }
            mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            mConfigChooser = null;
            mEglContextFactory = null;
            mEglWindowSurfaceFactory = null;
            releaseFilterManager();
            mbEGLFlag = false;
        }
        SVLog.i(TAG, "releaseEGL end");
    }


    /**
     * Sources of type 2 get a fixed 720 x 1280 TextureInfo with id -2. The id -2 keeps it out of
     * releaseTexture in GL_FINISH and GL_CANCEL. Only the source at mSourceIndex is checked, which
     * during GL_INIT is the first source.
     */
    private void reInitPictureTexture() {
        if (2 == mSourceInfoList.get(mSourceIndex).meidaType) {
            mTextureInfo = new TextureInfo();
            mTextureInfo.mTextureWidth = 720;
            mTextureInfo.mTextureHeight = 1280;
            mTextureInfo.mTextureID = -2;
        }
    }

    /**
     * Creates the external OES texture on the GL thread, where the context is current, and builds
     * the SurfaceTexture and Surface on the FrameAvailableThread. It blocks until they exist, so
     * setSurfaceSize and the decoder find them ready.
     */
    private void createSurfaceForHardDecoder() {
        SVLog.i(TAG, "createSurfaceForHardDecoder in mbUserHardwareDecoder: " + mbUserHardwareDecoder
                + " mbHasDecoderSurfaceInit: " + mbHasDecoderSurfaceInit);
        if (!mbHasDecoderSurfaceInit) {
            mDecoderTxtId = OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            synchronized (mInitReadyDecoderSurface) {
                if (mFrameAvailableHandler != null) {
                    // The GL thread already holds mInitReadyDecoderSurface while posting, and the
                    // posted task must take the same monitor to notify, so the wakeup cannot be
                    // lost before wait.
                    mFrameAvailableHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDecoderSurfaceTexture = new SurfaceTexture(mDecoderTxtId);
                            mDecoderSurfaceTexture.setOnFrameAvailableListener(mProcessGLThread);
                            mDecoderSurface = new Surface(mDecoderSurfaceTexture);
                            synchronized (mInitReadyDecoderSurface) {
                                mInitReadyDecoderSurface.notify();
                            }
                        }
                    });
                }
                try {
                    mInitReadyDecoderSurface.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mbHasDecoderSurfaceInit = true;
        }
        SVLog.i(TAG, "createSurfaceForHardDecoder end");
    }

    private void releaseSurfaceForHardDecoder() {
        SVLog.i(TAG, "releaseSurfaceForHardDecoder in mbUserHardwareDecoder: "
                + mbUserHardwareDecoder
                + " mbHasDecoderSurfaceInit: " + mbHasDecoderSurfaceInit);
        if (mbHasDecoderSurfaceInit) {
            if (mDecoderTxtId != -1) {
                // The texture is deleted here on the GL thread, where the context is current; the
                // SurfaceTexture and Surface are released on their creating thread.
                OpenGlUtils.deleteTexture(mDecoderTxtId);
                mDecoderTxtId = -1;
            }
            if (mFrameAvailableHandler != null) {
                // Release is posted rather than waited for, so this method returns before the
                // Surface and SurfaceTexture are actually freed.
                mFrameAvailableHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDecoderSurface != null) {
                            mDecoderSurface.release();
                            mDecoderSurface = null;
                        }

                        if (mDecoderSurfaceTexture != null) {
                            mDecoderSurfaceTexture.release();
                            mDecoderSurfaceTexture = null;
                        }
                    }
                });
            }
            mbHasDecoderSurfaceInit = false;
        }
        SVLog.i(TAG, "releaseSurfaceForHardDecoder end");
    }

    /*****************
     * encoder
     ******************/

    private void releaseEncoder() {
        // Stops each encoder and clears its field under mEncoderLock, so another thread never sees
        // a half-cleared encoder. On the success path signalEncoderEndOfStreamInternal has already
        // run, so the encoders get end of stream before stop.
        Log.d(TAG, "releaseEncoder() called");
        if (mEncoder != null) {
            mEncoder.stop();
            synchronized (mEncoderLock) {
                mEncoder = null;
            }
        }
        if (mEncoder2 != null) {
            mEncoder2.stop();
            synchronized (mEncoderLock) {
                mEncoder2 = null;
            }
        }
    }

    /**
     * Called once, on the last GL_FINISH. mbHasEncoderInit is cleared after signalling, so a
     * second call does nothing.
     */
    private void signalEncoderEndOfStreamInternal() {
        SVLog.i(TAG, "MediaProcess stopVideoEncoder in mbHasEncoderInit: " + mbHasEncoderInit);
        if (mbHasEncoderInit) {
            synchronized (mEncoderLock) {
                if (mEncoder != null) {
                    mEncoder.signalEndOfInputStream();
                }
                if (mEncoder2 != null) {
                    mEncoder2.signalEndOfInputStream();
                }
            }
            mbHasEncoderInit = false;
        }
        SVLog.i(TAG, "MediaProcess stopVideoEncoder end");
    }

    /**
     * filter group
     */

    public PictureTemplateParam setPictureTemplateParam(String templateJsonfilePath, List<String> imgFilePathList) {
        // Returns null when no template path is given. Otherwise it builds the frame nodes and
        // frame rate from the template JSON and pairs them with the caller's image list.
        if (!TextUtils.isEmpty(templateJsonfilePath)) {
            PictureTemplateJsonParam pictureTemplateJsonParam = new PictureTemplateJsonParam(templateJsonfilePath);
            PictureTemplateParam pictureTemplateParam = new PictureTemplateParam();
            pictureTemplateParam.pictureTemplateFrameParamNodeList = pictureTemplateJsonParam.getPictureTemplateFrameParamNodeList();
            pictureTemplateParam.mFrameRate = pictureTemplateJsonParam.frameRate;
            pictureTemplateParam.pictureTemplateImgFilePathList = imgFilePathList;
            return pictureTemplateParam;
        } else {
            return null;
        }
    }


    /**
     * Builds background colours and per-frame sticker nodes from a template JSON and always passes
     * both lists to the filter manager, empty when either path is empty, there are no sources, or
     * the JSON cannot be read.
     */
    private void setTemplateParam(String templateJsonfileParentPath, String templateJsonfilePath) {
        //set backGround color and stickers
        List<GifBackParamNode> gifBackParamNodes = new ArrayList<GifBackParamNode>();
        List<AnimationParamNode> animationParamNodes = new ArrayList<AnimationParamNode>();
        if (!TextUtils.isEmpty(templateJsonfileParentPath) &&
                !TextUtils.isEmpty(templateJsonfilePath)) {
            if (null != mSourceInfoList && mSourceInfoList.size() > 0) {
                // Sum of source durations in milliseconds; it bounds how far the sticker timeline
                // runs.
                double audioDuration = 0;
                for (int i = 0; i < mSourceInfoList.size(); i++) {
                    audioDuration += mSourceInfoList.get(i).mDurationS * 1000f;
                }
                String jsonString = FileUtils.getFileString(templateJsonfilePath);
                if (!TextUtils.isEmpty(jsonString)) {
                    JsonRootBean jsonRootBean = GsonUtil.jsonToObj(jsonString, JsonRootBean.class);
                    if (null != jsonRootBean) {
                        List<Rgb> rgbList = jsonRootBean.getRgb();
                        if (null != rgbList && rgbList.size() > 0) {
                            for (int i = 0; i < rgbList.size(); i++) {
                                Rgb colorObject = rgbList.get(i);
                                if (null != colorObject) {
                                    GifBackParamNode gifBackParamNode = new GifBackParamNode();
                                    gifBackParamNode.RGB = new float[3];
                                    // Template channels are 0..255 and the filter expects 0..1, so
                                    // 255 becomes 1.0 and 128 becomes about 0.502.
                                    gifBackParamNode.RGB[0] = (float) colorObject.getR() / 255;
                                    gifBackParamNode.RGB[1] = (float) colorObject.getG() / 255;
                                    gifBackParamNode.RGB[2] = (float) colorObject.getB() / 255;
                                    gifBackParamNode.sourceIndex = colorObject.getVideoIndex();
                                    gifBackParamNodes.add(gifBackParamNode);
                                }
                            }
                        }
                        List<Stickers> stickersList = jsonRootBean.getStickers();
                        // Sticker frame times are integer milliseconds derived from this rate, so
                        // 25 gives 40 ms per frame and 30 gives 33 ms.
                        int mFrameRate = jsonRootBean.getFrameRate();

                        long duraltionMS = 1000 / mFrameRate;
                        long startTimeMS = 0;
                        long duraltionMS1 = duraltionMS;
                        // The sticker timeline runs five frame intervals past the total source
                        // duration; for example, 1000 ms at 25 fps gives 1200 ms.
                        double fixAudioDuraltion = audioDuration + 5 * duraltionMS;
                        if (null != stickersList && stickersList.size() > 0) {
                            String path = null;
                            // The timeline variables are declared outside the sticker loop, so
                            // each later sticker continues from where the previous one ended
                            // instead of restarting at zero.
                            int currentIndex = 1;
                            for (int j = 0; j < stickersList.size(); j++) {
                                Stickers stickersObject = stickersList.get(j);
                                // A sticker is used only with a positive image count, a base name,
                                // a file type and a cycle value of -1, -2 or a positive count.
                                if (null != stickersObject && stickersObject.getCount() > 0
                                        && null != stickersObject.getBaseName() && null != stickersObject.getType()
                                        && (-1 == stickersObject.getCycleNum() || -2 == stickersObject.getCycleNum()
                                        || stickersObject.getCycleNum() > 0)) {
                                    int cycleNum = 0;
                                    int index = 0;
                                    // Negative cycle values run until the timeline passes
                                    // fixAudioDuraltion, and positive values stop after that many
                                    // full passes. With 25 fps and a 1200 ms limit, nodes cover
                                    // 0-40, 40-80 and so on up to 1160-1200, giving 30 nodes for
                                    // an unbounded sticker.
                                    while (duraltionMS <= fixAudioDuraltion
                                            && (stickersObject.getCycleNum() <= 0
                                            || cycleNum < stickersObject.getCycleNum())) {
                                        AnimationParamNode animationParamNode = new AnimationParamNode();
                                        animationParamNode.startTime = startTimeMS;
                                        animationParamNode.endTime = duraltionMS1;
                                        // The image path is parent path + base name + index +
                                        // type. Because the parent path is prepended without a
                                        // separator, it must end with one.
                                        animationParamNode.path = templateJsonfileParentPath + stickersObject.getBaseName() + index + stickersObject.getType();
                                        // When an indexed image is missing, the node reuses the
                                        // last path that existed; if the very first image is
                                        // missing, the node's path is null.
                                        if (true == FileUtils.isFileExist(animationParamNode.path)) {
                                            path = animationParamNode.path;
                                        } else {
                                            animationParamNode.path = path;
                                        }
                                        index++;
                                        currentIndex++;
                                        // Recomputed from the frame count rather than accumulated,
                                        // so integer rounding does not drift; at 30 fps frame 3
                                        // ends at 100 ms, not 99.
                                        duraltionMS = currentIndex * 1000 / mFrameRate;
                                        // With cycle -2 the index is never reset, so every later
                                        // node is pointed at the final image and the sticker holds
                                        // on its last image. Other cycle values wrap to image 0
                                        // and count one more cycle.
                                        if (index >= stickersObject.getCount()) {
                                            if (-2 == stickersObject.getCycleNum()) {
                                                animationParamNode.path = templateJsonfileParentPath + stickersObject.getBaseName() + (stickersObject.getCount() - 1) + stickersObject.getType();
                                            } else {
                                                cycleNum++;
                                                index = 0;
                                            }
                                        }
                                        animationParamNodes.add(animationParamNode);
                                        // Slides the window forward so the next node starts
                                        // exactly where this one ended.
                                        startTimeMS = duraltionMS1;
                                        duraltionMS1 = duraltionMS;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodes);
        mTranscodingFilterGroupManager.setAnimationParam(animationParamNodes);
    }

    private void initFilterManager() {
        // An unpack alignment of 1 lets the filters upload pixel rows of any byte width without
        // row padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        //input texture
        if(!mIsNeedScale){
            // Without scaling, the filters take input at the target size; with scaling, input is
            // laid out at 720 x 1280 and output is rendered at the target size.
            mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), mTargetVideoWidth, mTargetVideoHeight,
                    mTargetVideoWidth, mTargetVideoHeight);
        } else {
            mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), 720, 1280, mTargetVideoWidth, mTargetVideoHeight);
        }
        //set filter group params
        mTranscodingFilterGroupManager.setTimeEffectParam(mTranscodingEffectParam.effectList);
        mTranscodingFilterGroupManager.setLookupParam(mTranscodingEffectParam.filterStyle, mTranscodingEffectParam.filterStrength);
        mTranscodingFilterGroupManager.setLyric(mTranscodingEffectParam.hasLyric, mTranscodingEffectParam.lyricPath, mTranscodingEffectParam.offset);
        mTranscodingFilterGroupManager.setWaterParam(mTranscodingEffectParam.hasWaterMark, mTranscodingEffectParam.waterPath, mTranscodingEffectParam.waterid);
        mTranscodingFilterGroupManager.setPictureParam(mTranscodingEffectParam.pictureParamNode);
        mTranscodingFilterGroupManager.setTranslateParam(mTranscodingEffectParam.translateParamNodeList);
        // Depends on mSourceInfoList and on the filter manager created in init.
        setTemplateParam(mTranscodingEffectParam.templateJsonfileParentPath, mTranscodingEffectParam.templateJsonfilePath);
        mTranscodingFilterGroupManager.setPictureDynamicParam(mTranscodingEffectParam.pictureDynamicParamNodeList);
        mTranscodingFilterGroupManager.setSplitScreenParam(mTranscodingEffectParam.splitScreenParamNodeList);
        mTranscodingFilterGroupManager.setDynamicLyricParam(mTranscodingEffectParam.dynamicLyricParam);
        mTranscodingFilterGroupManager.setCurveAnimationParam(mTranscodingEffectParam.curveAnimationParamNodeList);
        // A null result, when no picture template path is set, is passed to the manager as it is.
        PictureTemplateParam pictureTemplateParam = setPictureTemplateParam(mTranscodingEffectParam.pictureTemplateJsonfilePath, mTranscodingEffectParam.imgFilePathList);
        mTranscodingFilterGroupManager.setPictureTemplateParam(pictureTemplateParam);
        mTranscodingFilterGroupManager.setNozoomWatermarkParam(mTranscodingEffectParam.nozoomWatermarkParam);
        mTranscodingFilterGroupManager.setMagicTextParam(mTranscodingEffectParam.magicTextParam);
        mTranscodingFilterGroupManager.setMotionParam(mTranscodingEffectParam.motionParamNode);
        //细节歌词
        mTranscodingFilterGroupManager.setEditLyricFilterParam(
                mTranscodingEffectParam.lyricIsShow,
                mTranscodingEffectParam.dynamicLyricParamNodeList,
                mTranscodingEffectParam.lyricShowMode, mTranscodingEffectParam.lyricTypefaceFilePath,
                mTranscodingEffectParam.lyricMultiLineMode,
                mTranscodingEffectParam.lyricOffsetPts,
                mTranscodingEffectParam.lyricStartTime,
                mTranscodingEffectParam.lyricEndTime,
                mTranscodingEffectParam.lyricRectPosition,
                mTranscodingEffectParam.lyricRectLeft,
                mTranscodingEffectParam.lyricRectTop,
                mTranscodingEffectParam.lyricSourceIndexs,
                mTranscodingEffectParam.paint);
        mTranscodingFilterGroupManager.setMapFilterParam(mTranscodingEffectParam.mMapParam);
        mTranscodingFilterGroupManager.setHeartModeFilterParam(mTranscodingEffectParam.heartModeParam);
        mTranscodingFilterGroupManager.setSharpenFilterParam(mTranscodingEffectParam.sharpenParam);
        SVLog.i(TAG, "initFilterManager end");
    }

    /**
     * Destroys the filter group on the GL thread, where its GL objects were created, and drops the
     * reference.
     */
    private void releaseFilterManager() {
        SVLog.i(TAG, "releaseFilterManager in");
        if (mTranscodingFilterGroupManager != null) {
            mTranscodingFilterGroupManager.destroy();
            mTranscodingFilterGroupManager = null;
        }
        SVLog.i(TAG, "releaseFilterManager out");
    }

    /**
     * A HandlerThread whose looper runs all GL work as messages: GL_INIT builds state,
     * GL_PROCESS_FRAME renders one frame and requeues itself, GL_FINISH closes a section, and
     * GL_CANCEL tears everything down. It also acts as the SurfaceTexture frame listener, though
     * that callback runs on the FrameAvailableThread.
     */
    private class ProcessGLThread extends HandlerThread implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback {

        private static final int GL_INIT = 1;
        private static final int GL_PROCESS_FRAME = 2;
        private static final int GL_FINISH = 3;
        private static final int GL_CANCEL = 4;

        /**
         * Set by cancel so queued or late frame messages are ignored and finish does nothing after
         * cancellation. initInternal resets it to false.
         */
        private volatile boolean mIsReleased = false;
        /**
         * Created in start on this thread's looper and used for every message, including the
         * software encoder's.
         */
        private Handler mHandler = null;

        public ProcessGLThread(String name) {
            super(name);
        }

        /**
         * Returns true for every message, so no default handling applies; unknown codes are
         * ignored.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GL_INIT: {
                    SVLog.i(TAG, "GL_INIT");
                    initInternal();
                    break;
                }
                case GL_PROCESS_FRAME: {
                    // Frame messages that arrive after cancel are dropped.
                    if (!mIsReleased) {
                        processFrameInternal();
                    }
                    break;
                }
                case GL_FINISH: {
                    SVLog.i(TAG, "GL_FINISH mSourceIndex: " + mSourceIndex);
                    SVLog.i(TAG, "mIsNeedAudio: " + mIsNeedAudio + " mAudioSingleSuccess: " + mAudioSingleSuccess);
                    // The next source is not started until its audio section has also finished, so
                    // audio and video advance together. The while loop rechecks both flags after
                    // every wakeup.
                    if (mIsNeedAudio) {
                        synchronized (SYNC) {
                            while (!mAudioSingleSuccess && !isCancel) {
                                try {
                                    SYNC.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // On cancel the index is not advanced; GL_CANCEL, already queued by cancel,
                    // performs the teardown.
                    if (isCancel) {
                        break;
                    }
                    // Advanced here on the GL thread; initOneVideo, posted below, reads it on the
                    // MultiVideoThread to pick the next section.
                    mSourceIndex++;

                    // Only real textures from MediaLoad are returned. Ids -1 and -2 are skipped,
                    // and the type 2 placeholder is kept.
                    if (mTextureInfo != null && mTextureInfo.mTextureID != -1 && mTextureInfo.mTextureID != -2) {
                        mMediaLoad.releaseTexture(mTextureInfo);
                        mTextureInfo = null;
                    }
                    // After the last source the end of stream must be signalled before the
                    // encoders stop, so they can drain. EGL is released after the encoders because
                    // its surfaces wrap their input surfaces.
                    if (mSourceIndex >= mSourceInfoListSize) {
                        Log.d(TAG, "handleMessage: mSourceIndex:" + mSourceIndex + " mSourceInfoListSize:" + mSourceInfoListSize);
                        SVLog.i(TAG, "decode and gl finish");
                        releaseSurfaceForHardDecoder();
                        signalEncoderEndOfStreamInternal();
                        releaseEncoder();
                        releaseEGL();
                        // Set before release is posted so release sees it and reports success with
                        // the bitrate and cost.
                        mIsAllSuccess = true;
                        if (mMultiVideoHandler != null) {
                            mMultiVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    release();
                                }
                            });
                        }
                        // quit ends the looper after this message, so no later frame messages run.
                        interrupt();
                        quit();
                    } else {
                        // Per-source setup moves to the MultiVideoThread, which ends with
                        // processFrame and restarts the frame loop here.
                        mMultiVideoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initOneVideo();
                            }
                        });
                    }
                    SVLog.i(TAG, "GL_FINISH over mSourceIndex: " + mSourceIndex);
                    break;
                }
                case GL_CANCEL: {
                    SVLog.i(TAG, "GL_CANCEL");
                    // Same texture rule as GL_FINISH: only real MediaLoad textures are released.
                    if (mTextureInfo != null && mTextureInfo.mTextureID != -1
                            && mTextureInfo.mTextureID != -2) {
                        mMediaLoad.releaseTexture(mTextureInfo);
                        mTextureInfo = null;
                    }
                    releaseSurfaceForHardDecoder();
                    releaseEncoder();
                    releaseEGL();
                    // When an audio transcoder exists, its onCancel callback posts release and
                    // notifies the caller, so this branch only cancels the audio. Without audio,
                    // release and onCancel are posted here directly.
                    if (mAudioFFTranscode != null) {
                        mAudioFFTranscode.cancel();
                    } else {
                        if (mMultiVideoHandler != null) {
                            mMultiVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    release();
                                    if (mCallback != null) {
                                        mCallback.onCancel();
                                        mCallback = null;
                                    }
                                }
                            });
                        }
                    }
                    SVLog.i(TAG, "decode and gl cancel");
                    // The thread ends after teardown. The encoders, surfaces and EGL context
                    // cannot be used again.
                    interrupt();
                    quit();
                    break;
                }
            }
            return true;
        }

        /**
         * getLooper blocks until the new thread has prepared its looper, so mHandler exists as
         * soon as start returns.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        /**
         * Any pending GL_INIT is removed first so at most one is queued.
         */
        public void init() {
            if (mHandler != null) {
                mHandler.removeMessages(GL_INIT);
                mHandler.sendEmptyMessage(GL_INIT);
            }
        }

        /**
         * Called from initOneVideo on the MultiVideoThread; the message is handled later on this
         * thread.
         */
        public void processFrame() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }

        /**
         * All queued messages, including pending frames and GL_FINISH, are removed so GL_CANCEL is
         * handled next. The mIsReleased check makes repeated calls send GL_CANCEL only once.
         */
        public void cancel() {
            if (!mIsReleased) {
                mIsReleased = true;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_CANCEL);
                }
            }
        }

        /**
         * Clears the queued frame retries so GL_FINISH is handled next. After cancel it does
         * nothing, because GL_CANCEL owns teardown then.
         */
        private void finish() {
            if (!mIsReleased) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_FINISH);
                }
            }
        }

        /**
         * Builds EGL and the filters, then the placeholder texture for type 2, then the decoder
         * surface. Only after all three exists does it wake the caller of init, so start cannot
         * begin before the GL side is ready.
         */
        private void initInternal() {
            SVLog.i(TAG, "initInternal in");
            initEGL();
            //pic texture
            reInitPictureTexture();
            //init decoder surface
            createSurfaceForHardDecoder();
            // The notify must follow createSurfaceForHardDecoder, because init's caller may call
            // start right after init returns.
            synchronized (mInitReady) {
                mInitReady.notify();
            }
            mIsReleased = false;
            SVLog.i(TAG, "initInternal out");
        }

        /**
         * Handles at most one frame per message, then requeues itself. It waits for encoder input,
         * takes a decoded frame or a picture timestamp, decides whether the section has ended,
         * trims frames before the section start, and optionally drops or fills frames. It then
         * renders and encodes the frame at its output timestamp.
         */
        private void processFrameInternal() {
            if (isCancel) {
                return;
            }
            // A missing mEncoder2 counts as available, so the single-output case waits only for
            // mEncoder. The frame is held back until both encoders can take input.
            if (hasInputBufferAvailable(mEncoder) && hasInputBufferAvailable(mEncoder2)) {
                boolean bDecoderFrame = false;
                boolean bDecoderPicture = false;
                int decoderId = -1;
                FrameInfo info = null;
                // A return of -1 means no decoded frame is ready yet. Picture sections always have
                // a frame.
                if (mMediaType == 0 && mDecoder != null) {
                    decoderId = mDecoder.dequeueVideoFrame();
                    if (decoderId != -1) {
                        bDecoderFrame = true;
                    }
                } else if (mMediaType == 1 || mMediaType == 2) {
                    bDecoderPicture = true;
                }

                // Neither a video frame nor a picture is ready, so the loop is requeued and this
                // message ends.
                if (!bDecoderFrame && !bDecoderPicture) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageAtTime(GL_PROCESS_FRAME, 5);
                    }
                    return;
                }
                long ptsUs = 0;
                if (bDecoderFrame) {
                    info = mDecoder.getVideoFrame(decoderId);
                    if (info != null) {
                        ptsUs = info.ptsUs;
                    }
                } else if (bDecoderPicture) {
                    ptsUs = mSectionPicPtsUs;
                }
                // The section closes on decoder end of stream, or when the next predicted output
                // time would pass the running total. For example, with a 5000 ms total, last pts
                // 4980 and interval 40, 5020 > 5000 closes the section.
                if ((null != info && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        || (mLastVideoPtsMs + mVideoPtsIntervalMs > mCountTotalDurationMs)) { //最后一帧
                    int flags = 0;
                    if (null != info) {
                        flags = info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    SVLog.i(TAG, "processFrameInternal flags: " + flags + " the last frame mLastVideoPts: " + mLastVideoPtsMs
                            + " mVideoPtsInterval: " + mVideoPtsIntervalMs + " mCountTotalDurationMs: " + mCountTotalDurationMs);
                    long tempWriteVideoPtsMs = mLastVideoPtsMs;
                    // The interval is capped at 40 ms before it becomes the gap to the next
                    // section, so a long final gap does not add a long pause to the output.
                    if (mVideoPtsIntervalMs > 40) {
                        mVideoPtsIntervalMs = 40;
                    }
                    // The next section starts one interval after the last written frame. For
                    // example, last 4980 and interval 40 start the next section at 5020.
                    mPrevWriteSectionsDurationMs = tempWriteVideoPtsMs + mVideoPtsIntervalMs;
                    SVLog.i(TAG, "mSourceIndex: " + mSourceIndex + " mPrevWriteSectionsDurationMs: " + mPrevWriteSectionsDurationMs);
                    if (bDecoderFrame) {
                        mDecoder.releaseOutputBuffer(info, false);
                    }

                    // Resets the per-section trim, picture clock and drop state so the next
                    // section starts fresh.
                    bGetCutFirstTime = false;
                    mCutFirstFramePtsMs = 0;
                    /**
                     * record section start time
                     */
                    mSectionStartPtsMs = 0;
                    /**
                     * record section end time
                     */
                    mSectionEndPtsMs = 0;
                    mSectionPicPtsUs = 0;
                    mStandardPtsUs = 0;
                    mGetFirstStanardPts = false;
                    SVLog.i(TAG, "processFrameInternal end");
                    // Pending frame messages for the closed section are removed before GL_FINISH
                    // is queued.
                    mHandler.removeMessages(GL_PROCESS_FRAME);
                    finish();
                    return;
                }
                long writePtsMs = ptsUs / 1000;
                // Frames earlier than the section start are released without rendering. Their
                // timeline slot is not used.
                if (writePtsMs >= mSectionStartPtsMs) {
                    // Records the first kept frame's source time, only for sections not starting
                    // at zero, so that frame maps to the section's output start.
                    if (!bGetCutFirstTime && mSectionStartPtsMs > 0) {
                        mCutFirstFramePtsMs = writePtsMs;
                        bGetCutFirstTime = true;
                    }
                    if (bDecoderFrame) {
                        // A dropped frame has already had its buffer released in dropFrames, so
                        // the loop only requeues.
                        if (mIsNeedDropFrames) {
                            if (dropFrames(ptsUs, info)) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
                                }
                                return;
                            }
                        }
                    }
                    // Maps source time onto the output timeline. For example, if the first kept
                    // frame of a section starting at 3000 ms has pts 3010 and earlier sections end
                    // at 5020, then 3010 - 3010 + 5020 = 5020; a frame at 3050 becomes 5060.
                    mCurrentWritePtsMs = writePtsMs - mCutFirstFramePtsMs + mPrevWriteSectionsDurationMs;
                    SVLog.i(TAG, "write video pts: " + mCurrentWritePtsMs + " mFrameCount: " + mFrameCount++);
                    int textureId;
                    int textureType;
                    int width;
                    int height;
                    int flag;
                    boolean bOES = false;
                    int rotateAngle = 0;
                    // Pictures render their 2D texture with an identity transform. Video frames
                    // render the external OES texture with the SurfaceTexture's transform.
                    if (bDecoderPicture) {
                        textureId = mTextureInfo.mTextureID;
                        textureType = 1;
                        width = mTextureInfo.mTextureWidth;
                        height = mTextureInfo.mTextureHeight;
                        rotateAngle = mTextureInfo.mRotateAngle;
                        flag = 0;
                        Matrix.setIdentityM(transformMatrix, 0);
                    } else {
                        // Releasing with render=true sends the decoded frame to mDecoderSurface,
                        // and awaitNewImage then waits for it to be latched into mDecoderTxtId. If
                        // the wait fails, the frame is skipped and the loop moves on.
                        mDecoder.releaseOutputBuffer(info, true);
                        if (!awaitNewImage()) {
                            SVLog.i(TAG, "awaitNewImage failed, get next Image");
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
                            }
                            return;
                        }
                        textureId = mDecoderTxtId;
                        textureType = 0;
                        width = mFormatInfo.width;
                        height = mFormatInfo.height;
                        // The render size uses displayed orientation, matching setSurfaceSize, so
                        // a 90 degree 1920 x 1080 stream renders as 1080 x 1920.
                        if (mFormatInfo.rotateAngle == 90 || mFormatInfo.rotateAngle == 270) {
                            int temp = width;
                            width = height;
                            height = temp;
                        }
                        //update transformMatrix
                        mDecoderSurfaceTexture.getTransformMatrix(transformMatrix);
                        bOES = true;
                        flag = -1;
                    }
                    synchronized (mEncoderLock) {
                        // Runs once per source change. Both encoders get a sync frame, so each
                        // section in both outputs begins at one.
                        if (mPrivSourceIndex != mSourceIndex) {
                            if (mEncoder != null) {
                                mEncoder.handleSyncFrame();
                            }
                            if (mEncoder2 != null) {
                                mEncoder2.handleSyncFrame();
                            }
                            mPrivSourceIndex = mSourceIndex;
                        }
                    }

                    // Fill frames use the same texture and are inserted before the current frame,
                    // so they go out with earlier timestamps than it.
                    if (bDecoderFrame && mIsNeedFillFrames) {
                        fillFrames(textureId, textureType, width, height, bOES, flag, rotateAngle, mCurrentWritePtsMs, mLastVideoPtsMs);
                    }
                    encode(textureId, textureType, width, height, bOES, flag, rotateAngle, mCurrentWritePtsMs);
                    // The interval is measured before mLastVideoPtsMs is updated. It includes any
                    // filled gap, because the fill frames do not change mLastVideoPtsMs.
                    mVideoPtsIntervalMs = mCurrentWritePtsMs - mLastVideoPtsMs;
                    mLastVideoPtsMs = mCurrentWritePtsMs;
                    if (bDecoderPicture) {
                        // Advances the picture clock 40 ms, so a 3 s picture section gives about
                        // 75 frames before the end test closes it.
                        mSectionPicPtsUs += 40 * 1000;
                    }
                } else {
                    if (bDecoderFrame) {
                        // Trimmed frames are released without rendering and do not move the output
                        // timeline.
                        mDecoder.releaseOutputBuffer(info, false);
                        SVLog.i(TAG, "mCutRecordPtsMs is " + writePtsMs);
                    }
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
                }
            } else {
                if (mHandler != null) {
                    // No encoder input buffer is free, so the frame is not dequeued; the loop is
                    // requeued to try again.
                    mHandler.sendEmptyMessageAtTime(GL_PROCESS_FRAME, 2);
                }
            }
        }

        /**
         * Keeps a frame only once its pts reaches mStandardPtsUs, then raises the threshold by
         * 25,000 µs; earlier frames are released unrendered and reported as dropped. At 60 fps (0,
         * 16667, 33333, 50000, 66667 ...) frames 0, 33333 and 50000 are kept and 16667 and 66667
         * dropped, so the kept rate cannot average above one frame per 25 ms.
         */
        private boolean dropFrames(long ptsUs, FrameInfo info) {
            if (!mGetFirstStanardPts) {
                mStandardPtsUs = ptsUs;
                mGetFirstStanardPts = true;
            }
            boolean ret;
            if (ptsUs < mStandardPtsUs) {
                mDecoder.releaseOutputBuffer(info, false);
                ret = true;
            } else {
                mStandardPtsUs += 25000; //25fps
                ret = false;
            }
            return ret;
        }

        private void fillFrames(int textureId, int textureType, int width, int height, boolean bOES, int flag, int rotateAngle,
                                long mCurrentWritePtsMs, long mLastVideoPtsMs) {
            // Only gaps of 100 ms or more are filled. For example, a 200 ms gap gives 200 / 33 =
            // 6, minus one, so five copies at last + 33, 66, 99, 132 and 165 ms, followed by the
            // real frame at +200.
            long interval = mCurrentWritePtsMs - mLastVideoPtsMs;
            SVLog.i(TAG, "interval: " + interval);
            if (interval >= 100) {
                int count = (int) (interval / 33);
                count--;
                int i = 0;
                SVLog.i(TAG, "fillFrames: " + count);
                while (i < count) {
                    i++;
                    encode(textureId, textureType, width, height, bOES, flag, rotateAngle, mLastVideoPtsMs + i * 33);
                    mFillFramesCount++;
                }
            }
        }

        /**
         * Renders one frame into the main surface with lyrics following lyricIsShow. When lyric
         * editing is on, it renders the same frame again into the second surface with lyrics
         * hidden. Each swap hands the frame to the encoder behind that surface.
         */
        private void encode(int textureId, int textureType, int width, int height, boolean bOES, int flag, int rotateAngle, long writePtsMs) {
            mEglHelper.makeCurrent(mEGLSurface);
            mTranscodingFilterGroupManager.setLyricIsShow(mTranscodingEffectParam.lyricIsShow);//合成成品的歌词
            mTranscodingFilterGroupManager.render(textureId, textureType, width, height, bOES, flag, writePtsMs, mSourceIndex, rotateAngle, transformMatrix);
            // EGL presentation time is in nanoseconds, so milliseconds are multiplied by
            // 1,000,000; a 0 ms frame is sent as 1 ns instead of zero.
            mEglHelper.setPresentationTime(writePtsMs == 0 ? 1 : writePtsMs * 1000 * 1000);
            mEglHelper.swap();

            // The second pass uses the same texture and transform. Only the lyric visibility
            // differs between the two outputs.
            if (mEditLyricParamValid) {
                mEglHelper.makeCurrent(mEGLSurface1);
                mTranscodingFilterGroupManager.setLyricIsShow(false);//非合成成品的歌词
                mTranscodingFilterGroupManager.render(textureId, textureType, width, height, bOES, flag, writePtsMs, mSourceIndex, rotateAngle, transformMatrix);
                mEglHelper.setPresentationTime(writePtsMs != 0 ? writePtsMs * 1000 * 1000 : 1);
                mEglHelper.swap();
            }
        }

        /**
         * Called on the FrameAvailableThread. It sets the flag and wakes awaitNewImage; if the
         * previous frame was never consumed, the two signals merge into one, which is what the
         * error log marks.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (mFrameSyncObject) {
                if (mFrameAvailable) {
                    SVLog.e(TAG, "onFrameAvailable already set, frame could be dropped");
                }
                mFrameAvailable = true;
                mFrameSyncObject.notifyAll();
                mFrameAvailableCount++;
            }
        }

        /**
         * Runs on the GL thread and returns false on a 10 s timeout or interrupt, in which case
         * the caller skips the frame. On success it latches the newest decoded image into the OES
         * texture.
         */
        private boolean awaitNewImage() {
            synchronized (mFrameSyncObject) {
                while (!mFrameAvailable) {
                    try {
                        // Each wait is bounded to 10,000 ms. If the flag is still unset after one
                        // wait, the method gives up rather than looping again.
                        mFrameSyncObject.wait(10000);
                        if (!mFrameAvailable) {
                            SVLog.e(TAG, "awaitNewImage Surface frame wait timed out");
                            return false;
                        }
                    } catch (InterruptedException ie) {
                        SVLog.e(TAG, "awaitNewImage InterruptedException");
                        return false;
                    }
                }
                // Cleared under the monitor before latching, so the next frame signalled during
                // updateTexImage is not lost.
                mFrameAvailable = false;
            }
            // Must run on the GL thread with the context current, because it updates the texture
            // bound there.
            mDecoderSurfaceTexture.updateTexImage();
            return true;
        }
    }


    /**
     * A null encoder counts as ready, so an absent or already released second encoder never stalls
     * the frame loop.
     */
    private boolean hasInputBufferAvailable(IVideoEncoder encoder) {
        if (encoder == null) {
            return true;

        }
        return encoder.hasFreeInputBuffer();
    }

    /**
     * Called with encoded sample information. It keeps the running size and the latest timestamp
     * for the bitrate in release, and reports progress for video samples.
     */
    @Override
    public void encoderDataCallback2(ISVMediaMuxer.SampleType sampleType, byte[] buffer, int offset,
                                     int flags, boolean isSyncFrame, long videoPts, long extraParam) {
        mTotalFileSize += flags;
        mTotalPtsUs = videoPts;
        if (sampleType == ISVMediaMuxer.SampleType.VIDEO) {
            try {
                if (mTotalVideoDurationMs > 0) {
                    // Percent is output ms times 100 over the total ms; for example, 2,500,000 µs
                    // of a 10,000 ms job gives 2500 * 100 / 10000 = 25. The zero check above
                    // avoids division by zero when the total is unknown.
                    int percent = (int) (((mTotalPtsUs / 1000) * 100) / mTotalVideoDurationMs);
                    if (mCallback != null) {
                        mCallback.onProgress(percent);
                    }
                }
            } catch (Throwable e) {
                SVLog.e(TAG, "onProgress error:" + e.getMessage());
            }
        }
    }

    @Override
    public void encoderDataCallback(byte[] buffer, int offset, int length, int flags, int sampleType,
                                    boolean bKeyFrame, long videoPtsUs, long audioPtsUs) {

    }

    /**
     * Type 0 and 1 match the ids given to the two MediaProcessFormatChangedImpl instances in init;
     * release frees both stored muxers. Other values are ignored.
     */
    @Override
    public void onMuxerCreateSuccess(int type, ISVMediaMuxer muxer) {
        switch (type) {
            case 0:
                mMediaMuxer = muxer;
                break;
            case 1:
                mMediaMuxer2 = muxer;
                break;
        }
    }

    /**
     * Cancels the whole job first, then reports code 301 through invokeCallback.
     */
    @Override
    public void onMuxerCreateFailed() {
        ApmReporter.reportPosition(mApmBusiness, "E4", "01", 2);
        cancel();
        invokeCallback(301);
    }

    /**
     * Callers implementing IProcessStateCallback receive the specific error code; plain
     * IProcessCallback receivers get onFail without one. Nothing happens when no callback is set.
     */
    private void invokeCallback(int errorCode) {
        if (mCallback != null) {
            if (mCallback instanceof IProcessStateCallback) {
                ((IProcessStateCallback) mCallback).onFail(errorCode);
            } else {
                mCallback.onFail();
            }
        }
    }
}
