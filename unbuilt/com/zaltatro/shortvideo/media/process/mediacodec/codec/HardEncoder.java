/*
 * Wraps a hardware video encoder core so that encoding and teardown run on a dedicated
 * HandlerThread. configure builds and initializes the core on the caller's thread and reports
 * error 11 to the listener on failure; createInputSurface then exposes the core's input surface.
 * start raises the ready flag and posts a frame message that the thread keeps reposting, so encode
 * runs in a loop. signalEndOfInputStream posts an end-of-stream message and blocks until the
 * thread has flushed and released the core and set mGlEnd, then shuts the looper down. stop
 * instead posts a message that releases the core and quits.
 */
package com.zaltatro.shortvideo.media.process.mediacodec.codec;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.IMediaFormatChangedCallback;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.IEncoderListener;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class HardEncoder implements IVideoEncoder {
    public final static String TAG = HardEncoder.class.getSimpleName();

    /**
     * Written by start and stop on the caller's thread and read on the encode thread, hence
     * volatile; while false, frame messages stop reposting themselves.
     */
    private volatile boolean mEncodeWhenReady;
    private VideoEncoderCore mEncoder = null;

    private IEncoderListener mEncoderListener = null;
    private Handler mEncoderHandler = null;
    private HardEncodeThread mHardEncodeThread = null;
    private IMediaFormatChangedCallback mMediaFormatChangedCallback = null;

    /**
     * Set by the encode thread once end-of-stream handling finishes; signalEndOfInputStream spins
     * on it, and nothing here resets it.
     */
    private AtomicBoolean mGlEnd = new AtomicBoolean(false);
    private boolean mInitStatus = false;

    /**
     * The thread must be started before the Handler is built, because HandlerThread.getLooper
     * returns the looper only for a started thread; the thread is also the Handler's callback, so
     * messages go to HardEncodeThread.handleMessage.
     */
    public HardEncoder(IEncoderListener listener) {
        SVLog.i(TAG, "HardVideoEncoderWrapper new instance in");
        mEncoderListener = listener;
        mHardEncodeThread = new HardEncodeThread(TAG, this);
        mHardEncodeThread.start();
        mEncoderHandler = new Handler(mHardEncodeThread.getLooper(), mHardEncodeThread);
        SVLog.i(TAG, "HardVideoEncoderWrapper new instance end");

    }

    public void setMediaFormatChangedCallback(
            IMediaFormatChangedCallback callback) {
        this.mMediaFormatChangedCallback = callback;
    }

    public void handleSyncFrame() {
        if (null != mEncoder) {
            mEncoder.handleSyncFrame();
        }
    }

    @Override
    public void start() {
        mEncodeWhenReady = true;
        if (null != mEncoderHandler) {
            mEncoderHandler
                    .sendEmptyMessage(HardEncodeThread.MSG_FRAME_AVAILABLE);
        }
    }

    @Override
    public void stop() {
        // Clearing the flag stops the self-reposting loop, and removing queued frame messages
        // keeps them from running before MSG_STOP releases the core and quits the looper.
        mEncodeWhenReady = false;
        if (null != mEncoderHandler) {
            mEncoderHandler.removeMessages(HardEncodeThread.MSG_FRAME_AVAILABLE);
            mEncoderHandler.sendEmptyMessage(HardEncodeThread.MSG_STOP);
        }
    }

    /**
     * Shares this instance's monitor with signalEndOfInputStream, so configuring and ending the
     * stream cannot overlap. An exception and a false result are handled alike: the core is
     * dropped, leaving mEncoder null, and error 11 goes to the listener.
     */
    @Override
    public synchronized void configure(String format,
                                       VideoStreamFormat streamFormat) {

        SVLog.i(TAG, "HardVideoEncoderWrapper create in");
        mEncoder = new VideoEncoderCore();
        // setMediaFormatChangedCallback must be called before configure, since its value is handed
        // to the core only here.
        mEncoder.setMediaFormatChangedCallback(mMediaFormatChangedCallback);
        try {
            mInitStatus = mEncoder.initialized(format, streamFormat);
        } catch (Exception ie11) {
            mEncoder = null;
            if (null != mEncoderListener) {
                mEncoderListener.onError(11);
            }
            SVLog.e(TAG, "HardVideoEncoderWrapper failed create video encoder,"
                    + ie11.getMessage());
            return;
        }
        if (!mInitStatus) {
            mEncoder = null;
            if (null != mEncoderListener) {
                mEncoderListener.onError(11);
            }
            SVLog.e(TAG, "HardVideoEncoderWrapper failed create video encoder");
        } else {
            SVLog.i(TAG, "HardVideoEncoderWrapper create end");
        }
    }

    /**
     * Requires a successful configure; mEncoder is null otherwise and after end-of-stream
     * handling.
     */
    @Override
    public Surface createInputSurface() {
        return mEncoder.getInputSurface();
    }

    @Override
    public void setEncodedDataCallback(IEncoderDataCallback callback) {
        mEncoder.setEncoderDataCallback(callback);

    }

    /**
     * Blocks the calling thread until the encode thread has handled the end-of-stream message, so
     * it must not be called on that thread, which would then never set mGlEnd.
     */
    @Override
    public void signalEndOfInputStream() {
        synchronized (HardEncoder.this) {
            SVLog.i(TAG, "stop begin");
            // Pending frame messages are removed first so the end-of-stream message is not queued
            // behind more encode calls.
            mEncoderHandler
                    .removeMessages(HardEncodeThread.MSG_FRAME_AVAILABLE);
            mEncoderHandler.sendEmptyMessage(HardEncodeThread.MSG_SIGNAL_EOS);
            // Polls every 5 ms; an interrupt is printed and the wait continues, so the call
            // returns only after mGlEnd is set.
            while (!mGlEnd.get()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (null != mEncoderHandler) {
                mEncoderHandler.removeCallbacksAndMessages(null);
                mEncoderHandler.getLooper().quit();
            }

            SVLog.i(TAG, "stop end");
        }
    }

    /**
     * Input arrives through the encoder's surface rather than a buffer pool, so there is no
     * shortage to report.
     */
    @Override
    public boolean hasFreeInputBuffer() {
        return true;
    }

    /**
     * Runs the encode thread and handles every message posted through mEncoderHandler, reading and
     * writing the outer encoder's fields directly.
     */
    private class HardEncodeThread extends HandlerThread implements
            Handler.Callback {
        public final static int MSG_FRAME_AVAILABLE = 0;
        public final static int MSG_SIGNAL_EOS = 1;
        public final static int MSG_STOP = 2;

        private WeakReference<HardEncoder> mWeakEncoder;

        public HardEncodeThread(String name, HardEncoder wrapper) {
            super(name);
            mWeakEncoder = new WeakReference<HardEncoder>(wrapper);
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * Returning false lets the Handler fall through to its own handleMessage, which for a
         * plain Handler does nothing.
         */
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            HardEncoder wrapper = mWeakEncoder.get();
            if (null == wrapper) {
                SVLog.w(TAG, "HardEncodeThread handleMessage: encoder is null");
                mEncoderHandler.removeCallbacksAndMessages(null);
                getLooper().quit();
                return false;
            }
            switch (what) {
                case MSG_FRAME_AVAILABLE:

                    // Each frame message calls encode once and posts the next, so the loop
                    // continues until the flag is cleared, the core is gone, or it reports end of
                    // stream.
                    if (mEncodeWhenReady) {
                        if (null != mEncoder) {
                            if (!mEncoder.isEncodeEos()) {
                                mEncoder.encode();
                                mEncoderHandler
                                        .sendEmptyMessage(HardEncodeThread.MSG_FRAME_AVAILABLE);
                            }

                        }
                    }
                    break;
                case MSG_SIGNAL_EOS:
                    SVLog.i(TAG,
                            "HardVideoEncoderWrapper receive MSG_STOP_ENCODE");
                    // The input stream is signalled, the encoder flushed to drain remaining
                    // output, and only then the core released; a failure to signal is reported as
                    // error 12, but the flush and release still run.
                    if (null != mEncoder) {
                        SVLog.i(TAG,
                                "HardVideoEncoderWrapper MSG_STOP_ENCODE 1111");
                        try {
                            mEncoder.signalEndOfInputStream();
                        } catch (Exception ie) {
                            SVLog.e(TAG,
                                    "HardVideoEncoderWrapper signalEndOfInputStream Exception error: "
                                            + ie.getMessage());
                            ie.printStackTrace();
                            if (null != mEncoderListener) {
                                mEncoderListener
                                        .onError(12);
                            }
                        }
                        mEncoder.flushEncoder();

                        SVLog.i(TAG,
                                "HardVideoEncoderWrapper MSG_STOP_ENCODE 22222");
                        try {
                            mEncoder.release();
                        } catch (IllegalStateException ie) {
                            SVLog.e(TAG,
                                    "HardVideoEncoderWrapper release IllegalStateException error: "
                                            + ie.getMessage());
                            ie.printStackTrace();
                            // The core is nulled on a failed release and again just below, so
                            // later messages and handleSyncFrame see no core.
                            mEncoder = null;
                            if (null != mEncoderListener) {
                                mEncoderListener
                                        .onError(12);
                            }
                        }
                        SVLog.i(TAG,
                                "HardVideoEncoderWrapper MSG_STOP_ENCODE");
                        mEncoder = null;

                    }
                    // Set even when there was no core, so a caller blocked in
                    // signalEndOfInputStream is released in every case.
                    wrapper.mGlEnd.getAndSet(true);
                    SVLog.i(TAG, "HardVideoEncoderWrapper MSG_STOP_ENCODE");
                    break;
                // Releases without flushing and quits this thread's looper; a failed release is
                // logged and the core dropped, with no listener error.
                case MSG_STOP:
                    try {
                        if (null != mEncoder) {
                            mEncoder.release();
                        }
                    } catch (IllegalStateException ie) {
                        SVLog.e(TAG,
                                "HardVideoEncoderWrapper release IllegalStateException error: "
                                        + ie.getMessage());
                        ie.printStackTrace();
                        mEncoder = null;
                    }
                    quit();
                    Log.d(TAG, "handleMessage: quit");
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
            return false;
        }
    }
}
