/*
 * Wraps a VideoEncoderCore so that frames given as OpenGL textures are drawn onto the encoder's
 * input surface on a dedicated HandlerThread. The constructor configures the encoder and starts
 * that thread. create() then posts the shared EGLContext, and the thread builds its own EGL core,
 * window surface and full-screen quad, after which isReady() reports true. start() starts the
 * encoder directly on the caller's thread. encode() queues at most one pending frame, and stop()
 * queues a final encode(true, -1) call followed by a full release. The GL objects are created and
 * drawn with on the handler thread, whose messages run in the order they were sent.
 */
package com.zaltatro.shortvideo.media.record.codec;

import android.annotation.TargetApi;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.record.gles.FullFrameRect;
import com.zaltatro.shortvideo.media.record.gles.Texture2dProgram;
import com.zaltatro.shortvideo.media.record.gles.WindowSurface;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardVideoEncoderWrapper implements IVideoEncoder {
    public static final String TAG = HardVideoEncoderWrapper.class.getSimpleName();

    public static final int MSG_EGL_CREATE = 0;
    public static final int MSG_VIDEO_ENCODE = 1;
    public static final int MSG_STOP_ENCODE = 2;

    /**
     * Starts at -1, so any positive first timestamp passes the ordering check in encode();
     * afterwards it holds the timestamp of the last queued frame.
     */
    private long mLastEncoderTimestamp;
    private EncoderHandler mHandler = null;
    private VideoEncoderCore mEncoder = null;
    private WindowSurface mInputWindowSurface = null;
    private EglCore mEglCore = null;
    private FullFrameRect mFullScreen = null;
    /**
     * Set on the handler thread once the EGL objects exist and cleared on release; it is atomic
     * because callers read it from other threads through isReady().
     */
    private AtomicBoolean mGlReady = new AtomicBoolean(false);
    private IEncoderListener mEncoderListener = null;
    /**
     * Becomes false only when encoder configuration in the constructor throws, and nothing sets it
     * back to true.
     */
    private boolean mInitStaus = true;

    /**
     * Carries one frame from the caller's thread to the handler thread. The transform array is
     * kept by reference, so its contents are read only when the frame is drawn.
     */
    public static class DataInfo {
        public int mTextureID;
        public float[] mTransform;
        public long mTimestamp;

        DataInfo(int textureID, float[] transform, long timestamp) {
            mTextureID = textureID;
            mTransform = transform;
            mTimestamp = timestamp;
        }
    }

    public HardVideoEncoderWrapper(VideoStreamFormat videoStreamFormat, IEncoderDataCallback encoderDataCallback,
            IEncoderListener encoderListener) {
        SVLog.i(TAG, "HardVideoEncoderWrapper new instance in");
        mLastEncoderTimestamp = -1;
        mEncoderListener = encoderListener;
        mEncoder = new VideoEncoderCore();
        mEncoder.setEncoderDataCallback(encoderDataCallback);
        // The handler thread starts only after initialized() succeeds. On failure mHandler stays
        // null, the encoder is released and the listener gets error code 11.
        try {
            mEncoder.initialized(videoStreamFormat);
            mHandler = getEncoderHandler();
        } catch (Exception e) {
            mInitStaus = false;
            mEncoder.release();
            if(mEncoderListener != null) {
                mEncoderListener.onError(11);
            }
            SVLog.e(TAG, "HardVideoEncoderWrapper failed create video encoder," + e.getMessage());
        }
        SVLog.i(TAG, "HardVideoEncoderWrapper new instance end");
    }

    /**
     * Lazily creates the HandlerThread and its handler. The thread is named after the class and
     * runs until handleReleaseEncoder() quits its looper.
     */
    private EncoderHandler getEncoderHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mHandler = new EncoderHandler(this, handlerThread.getLooper());
        }
        return mHandler;
    }

    @Override
    public boolean getInitStatus() {
        return mInitStaus;
    }

    public IEncoderListener getEncoderListener() {
        return mEncoderListener;
    }

    @Override
    public long getFormatInfo(byte[] sps, byte[] pps) {
        return mEncoder.getFormatInfo(sps, pps);
    }

    @Override
    public boolean isReady() {
        return mGlReady.get();
    }

    @Override
    public synchronized void create(EGLContext eglContext) {
        SVLog.i(TAG, "HardVideoEncoderWrapper create in");
        if (isReady()) {
            return;
        }
        // Any earlier create request still queued is dropped, so only the newest context is bound;
        // the ready check on the handler thread makes a duplicate harmless.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_EGL_CREATE);
            mHandler.obtainMessage(MSG_EGL_CREATE, eglContext).sendToTarget();
        }
        SVLog.i(TAG, "HardVideoEncoderWrapper create end");
    }

    @Override
    public synchronized void start() {
        SVLog.i(TAG, "HardVideoEncoderWrapper start in" + " mEncoder: " + mEncoder);
        if (mEncoder != null) {
            mEncoder.start();
        }
        SVLog.i(TAG, "HardVideoEncoderWrapper start end");
    }

    @Override
    public void encode(int textureID, float[] transform, long timestamp) {
        // Frames need a nonzero timestamp that is strictly greater than the last queued one. If
        // the last queued timestamp is 100, a frame at 100 or 90 is rejected, while one at 150
        // goes on to canEncode().
        if (timestamp == 0 || transform == null || (timestamp <= mLastEncoderTimestamp) || mEncoder == null) {
            SVLog.e(TAG, "HardVideoEncoderWrapper can't encode video data, param is error!"
                        + " timestamp: " + timestamp + " mLastEncoderTimestamp: " + mLastEncoderTimestamp);
            return;
        }
        // A frame still waiting on the handler thread is discarded in favour of the new one, so a
        // slow encoder drops frames instead of building a backlog.
        if (mHandler.hasMessages(MSG_VIDEO_ENCODE)) {
            SVLog.e(TAG, "HardVideoEncoderWrapper remove msg MSG_VIDEO_ENCODE");
            mHandler.removeMessages(MSG_VIDEO_ENCODE);
        }
        if (mEncoder.canEncode(timestamp)) {
            mHandler.obtainMessage(MSG_VIDEO_ENCODE, new DataInfo(textureID, transform, timestamp)).sendToTarget();
            // Recorded only for queued frames, so a frame refused by canEncode() does not advance
            // the ordering baseline.
            mLastEncoderTimestamp = timestamp;
        } else {
            SVLog.i(TAG, "HardVideoEncoderWrapper can not encode,timestamp:" + timestamp);
        }
    }

    @Override
    public synchronized void stop() {
        if (mHandler != null) {
            // Queued behind any pending frame, so that frame is encoded before the stop and
            // release run.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_ENCODE));
        }
    }

    private class EncoderHandler extends Handler {
        private WeakReference<HardVideoEncoderWrapper> mWeakReference;

        public EncoderHandler(HardVideoEncoderWrapper videoEncoderWrapper, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<>(videoEncoderWrapper);
        }

        @Override
        @TargetApi(17)
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            // If the wrapper has been collected, pending work is dropped and the looper is quit so
            // the thread ends.
            HardVideoEncoderWrapper videoEncoderWrapper = mWeakReference.get();
            if (videoEncoderWrapper == null) {
                removeCallbacksAndMessages(null);
                getLooper().quit();
                return;
            }
            IEncoderListener encoderListener = videoEncoderWrapper.getEncoderListener();
            switch (what) {
                case MSG_EGL_CREATE:
                    if (videoEncoderWrapper.isReady()) {
                        return;
                    }
                    videoEncoderWrapper.handleBindEncoder((EGLContext) obj);
                    // The flag is set only after binding, so isReady() returning true implies the
                    // surface and quad exist.
                    videoEncoderWrapper.mGlReady.getAndSet(true);
                    removeMessages(MSG_EGL_CREATE);
                    break;

                case MSG_VIDEO_ENCODE:
                    try {
                        videoEncoderWrapper.handleEncodeData((DataInfo) obj);
                    } catch (IllegalStateException e) {
                        // After a failed frame, any newer queued frame is discarded and the
                        // listener gets code 12.
                        removeMessages(MSG_VIDEO_ENCODE);
                        SVLog.e(TAG, " handleEncodeData error:" + e.getMessage());
                        encoderListener.onError(12);
                    }
                    break;

                case MSG_STOP_ENCODE:
                    try {
                        videoEncoderWrapper.handleStopEncoder();
                    } catch (IllegalStateException e) {
                        SVLog.e(TAG, " HardVideoEncoderWrapper handleStopEncoder error:" + e.getMessage());
                        encoderListener.onError(12);
                    } finally {
                        // Release runs in finally, so the resources and the thread are freed even
                        // when the final encode throws.
                        try {
                            videoEncoderWrapper.handleReleaseEncoder();
                        } catch (IllegalStateException e) {
                            SVLog.e(TAG, "HardVideoEncoderWrapper handleReleaseEncoder error:" + e.getMessage());
                            encoderListener.onError(12);
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private void handleBindEncoder(EGLContext eglContext) {
        SVLog.i(TAG, "HardVideoEncoderWrapper handleBindEncoder in");
        // Binding happens once, so a later create message after the EGL core exists does nothing.
        // The window surface wraps the encoder's input surface and is made current on this thread,
        // which is why every later draw must also run here.
        if (mEglCore == null) {
            // flag 1 requests a recordable EGL config for the encoder surface
            mEglCore = new EglCore(eglContext, 1);
            mInputWindowSurface = new WindowSurface(mEglCore, mEncoder.getInputSurface(), true);
            mInputWindowSurface.makeCurrent();
            mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D), false);
        }
        SVLog.i(TAG, "HardVideoEncoderWrapper handleBindEncoder end" + " mEglCore: " + mEglCore);
    }

    private void handleEncodeData(DataInfo dataInfo) {
        SVLog.i(TAG, "HardVideoEncoderWrapper handleEncodeData in");
        // The texture is drawn with its transform onto the encoder surface. The presentation time
        // must be set before swapBuffers so the submitted frame carries it, and only then are
        // handleSyncFrame() and encode() run on the encoder with that timestamp.
        mFullScreen.drawFrame(dataInfo.mTextureID, dataInfo.mTransform);
        mInputWindowSurface.setPresentationTime(dataInfo.mTimestamp);
        mInputWindowSurface.swapBuffers();
        mEncoder.handleSyncFrame();
        mEncoder.encode(false, dataInfo.mTimestamp);
        SVLog.i(TAG, "HardVideoEncoderWrapper handleEncodeData end");
    }

    private void handleStopEncoder() {
        SVLog.i(TAG, "HardVideoEncoderWrapper handleStopEncoder in" + " mEncoder: " + mEncoder);
        if (mEncoder != null) {
            // The true flag with a timestamp of -1 marks this as the final call, and no frame
            // timestamp is passed.
            mEncoder.encode(true, -1);
        }
        SVLog.i(TAG, "HardVideoEncoderWrapper handleStopEncoder end");
    }

    /**
     * Releases the surface and quad before the EGL core they were built on, and nulls each field
     * so a repeat call skips them. It then clears the queue and quits the handler thread, so no
     * message sent afterwards is handled.
     */
    public synchronized void handleReleaseEncoder() {
        SVLog.i(TAG, "HardVideoEncoderWrapper releaseEncoder in");
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        mGlReady.getAndSet(false);
        SVLog.i(TAG, "HardVideoEncoderWrapper releaseEncoder end");
    }
}
