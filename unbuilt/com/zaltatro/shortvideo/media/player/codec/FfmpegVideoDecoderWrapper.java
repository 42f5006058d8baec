/*
 * Adapts an ffmpeg software decoder to the ICodec interface, which mirrors MediaCodec's
 * index-based buffer API: callers dequeue an input slot, fill and queue it, then dequeue decoded
 * frames and release them, optionally for rendering. Two BufferInfoPool instances hold compressed
 * input frames and decoded output frames. One HandlerThread runs decoding, end-of-stream draining,
 * flush, release, EGL setup and drawing as messages, so all GL calls happen on that thread.
 * mBufferLock guards the pools, the plane buffers and mMediaInfo, and callers of flush and release
 * wait on it until the worker finishes. configure must run before start: it creates the native
 * decoder, sizes the pools and blocks until EGL is ready.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.codec.BufferInfoPool;
import com.zaltatro.shortvideo.media.codec.FfmpegDecoder;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.mediacodec.ICodec;
import com.zaltatro.shortvideo.media.player.EGLBase;
import com.zaltatro.shortvideo.media.player.I420ToSurface;
import com.zaltatro.shortvideo.media.player.IFormatChangedCallback;
import com.zaltatro.shortvideo.media.player.MediaInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ffmpeg 软解
 */
public class FfmpegVideoDecoderWrapper implements ICodec {
    private static final String TAG = FfmpegVideoDecoderWrapper.class.getSimpleName();

    private MediaFormat mFormat;
    /**
     * Passed to both pools in configure as their first argument, alongside the byte size of one
     * I420 frame.
     */
    private static int BUFFER_POOL_SIZE = 4;
    private BufferInfoPool mInputFfmpegBufferPool;
    private BufferInfoPool mOutputFfmpegBufferPool;
    /**
     * Becomes true only in initInternal on the worker thread, and release clears it; flush does
     * nothing while it is false.
     */
    private boolean mConfigured;

    private FfmpegDecoderThread mFfmpegDecoderThread;
    private Object mReleaseLock;
    /**
     * Set by the first release call and never cleared; the decode, drain and render paths check it
     * so they stop once release has begun.
     */
    private boolean mReleasing;
    /**
     * Y, U and V planes of the most recent frame to draw. They are reallocated on each format
     * change, filled by renderFrame and read by renderFrameInternal.
     */
    private ByteBuffer mFrameData[] = new ByteBuffer[3];
    private final Object mBufferLock = new Object();
    /**
     * While true, decodeFrameInternal and flushVideo wait on mBufferLock before touching the
     * pools.
     */
    private boolean mPaused;
    private EGLBase mEglBase;
    private I420ToSurface mI420ToSurface;
    private MediaInfo mMediaInfo;
    private Surface mSurface;

    /**
     * configure waits on this monitor until initInternal has built the EGL surface and renderer on
     * the worker thread.
     */
    private final Object mInitReady = new Object();
    private FfmpegDecoder mFfmpegDecoder = new FfmpegDecoder();

    public FfmpegVideoDecoderWrapper() {
        // Sizes the plane buffers from the reported luma plane size, with each chroma plane a
        // quarter of it as in I420. For example, planeSize 921600 (1280x720) gives two 230400-byte
        // chroma planes. This callback relies on mI420ToSurface having already been created by
        // initInternal.
        mFfmpegDecoder.setCallback(new FfmpegDecoder.Callback() {
            @Override
            public void onFormatChanged(MediaInfo mediaInfo) {
                // A null report keeps the previous buffers and media info.
                if (mediaInfo == null) {
                    return;
                }
                int chromSize = mediaInfo.planeSize >> 2;
                // The buffers and mMediaInfo are replaced under the lock, so renderFrame never
                // copies into planes sized for a different format.
                synchronized (mBufferLock) {
                    //分配ByteBuffer
                    mFrameData[0] =
                            ByteBuffer.allocateDirect(mediaInfo.planeSize).order(ByteOrder.nativeOrder());
                    mFrameData[1] =
                            ByteBuffer.allocateDirect(chromSize).order(ByteOrder.nativeOrder());
                    mFrameData[2] =
                            ByteBuffer.allocateDirect(chromSize).order(ByteOrder.nativeOrder());
                    mI420ToSurface.updateVertexBuffer(mediaInfo);
                    mMediaInfo = mediaInfo;
                }
            }
        });
        // The thread is started here so its handler exists before configure posts GL_INIT.
        mFfmpegDecoderThread = new FfmpegDecoderThread(TAG);
        mFfmpegDecoderThread.start();
        mReleaseLock = new Object();
        mConfigured = false;
    }

    @Override
    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        mFormat = format;
        String mime = format.getString(MediaFormat.KEY_MIME);
        ByteBuffer csd0 = format.getByteBuffer("csd-0");
        ByteBuffer csd1 = format.getByteBuffer("csd-1");
        // Any MIME type other than AVC or HEVC matches neither case, so no decoder is created.
        switch (mime) {
            // For AVC, csd-0 and csd-1 carry SPS and PPS. They are copied back to back into one
            // direct buffer sized to their combined capacity, so a 24-byte csd-0 and an 8-byte
            // csd-1 give 32 bytes of extra data.
            case MediaFormat.MIMETYPE_VIDEO_AVC: {
                //H264|AVC
                ByteBuffer extraData = ByteBuffer.allocateDirect(csd0.capacity() + csd1.capacity());
                extraData.clear();
                extraData.put(csd0);
                extraData.put(csd1);
                format.setByteBuffer("extra-data", extraData);
                mFfmpegDecoder.create(6, format);
                break;
            }

            // HEVC parameter sets all arrive in csd-0, so only that buffer is copied.
            case MediaFormat.MIMETYPE_VIDEO_HEVC: {
                //H265|HEVC
                ByteBuffer extraData = ByteBuffer.allocateDirect(csd0.capacity());
                extraData.clear();
                extraData.put(csd0);
                format.setByteBuffer("extra-data", extraData);
                extraData.array();
                mFfmpegDecoder.create(7, format);
                break;
            }
        }

        // Each slot is sized for one I420 frame, width*height*3/2 bytes; 1280x720 gives 1382400.
        // This depends on mFormat having been assigned above.
        synchronized (mBufferLock) {
            mInputFfmpegBufferPool = new BufferInfoPool(BUFFER_POOL_SIZE, getVideoWidth() * getVideoHeight() * 3 / 2);
            mOutputFfmpegBufferPool = new BufferInfoPool(BUFFER_POOL_SIZE, getVideoWidth() * getVideoHeight() * 3 / 2);
        }

        mSurface = surface;

        // mInitReady is held while GL_INIT is posted. initInternal needs the same monitor to
        // notify, so the notify cannot run before wait has released it. If the wait is
        // interrupted, configure returns before EGL setup is known to be done.
        synchronized (mInitReady) {
            mFfmpegDecoderThread.init();
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads the rotation from the format, returning 0 if the key is absent or the read fails. A
     * negative angle is wrapped into range, so -90 becomes 270.
     */
    public int getVideoRotation(MediaFormat mediaFormat) {
        int result = 0;
        try {
            if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                result = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
            }
        } catch (Exception e) {

        }
        if (result < 0) {
            result += 360;
        }
        return result;
    }

    /**
     * Returns 0 until configure has stored a format; both pool sizes depend on this value.
     */
    public int getVideoWidth() {
        int width = 0;
        if (mFormat != null) {
            width = mFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
        return width;
    }

    public int getVideoHeight() {
        int height = 0;
        if (mFormat != null) {
            height = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        return height;
    }

    /**
     * Posts only the first decode message; decodeFrameInternal then keeps rescheduling itself.
     */
    @Override
    public void start() {
        if (mFfmpegDecoderThread != null) {
            mFfmpegDecoderThread.startDecode();
        }
    }

    /**
     * Clears queued work first, then posts MSG_STOP_DECODE_FRAME to drop any decode or drain
     * messages added after that point, then flushes both pools.
     */
    @Override
    public void stop() {
        if (mFfmpegDecoderThread != null) {
            mFfmpegDecoderThread.removeMessages();
            mFfmpegDecoderThread.stopDecode();
        }
        flush();
    }

    /**
     * Only the first call gets past this check, because mReleasing is never reset.
     */
    @Override
    public void release() {
        if (mReleasing) {
            return;
        }

        if (mFfmpegDecoderThread != null) {
            mFfmpegDecoderThread.removeMessages();
        }


        // Set before waiting so that decode and drain passes already queued on the worker return
        // without touching the pools being released.
        mReleasing = true;
        // The lock is held while MSG_RELEASE is posted, and releaseInternal must take the same
        // lock to notify. That ordering makes sure the notify arrives only after this wait has
        // begun.
        synchronized (mBufferLock) {
            if (mFfmpegDecoderThread != null) {
                mFfmpegDecoderThread.removeMessages();
                mFfmpegDecoderThread.release();
                try {
                    mBufferLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        mConfigured = false;
    }

    @Override
    @Deprecated
    public ByteBuffer[] getInputBuffers() {
        return null;
    }

    @Override
    @Deprecated
    public ByteBuffer[] getOutputBuffers() {
        return null;
    }

    /**
     * timeoutUs is ignored; the call returns at once with whatever index the pool hands out.
     */
    @Override
    public int dequeueInputBuffer(long timeoutUs) {
        synchronized (mBufferLock) {
            return mInputFfmpegBufferPool.dequeueUnusedByteBuffer();
        }
    }

    /**
     * The slot index is stored in the FrameInfo so the worker can return the slot to the pool
     * after decoding it.
     */
    @Override
    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        synchronized (mBufferLock) {
            FrameInfo frameInfo = mInputFfmpegBufferPool.getBuffer(index);
            frameInfo.index = index;
            frameInfo.ptsUs = presentationTimeUs;
            frameInfo.offset = offset;
            frameInfo.size = size;
            frameInfo.flags = flags;
            mInputFfmpegBufferPool.getBuffer(index).data.position(mInputFfmpegBufferPool.getBuffer(index).data.limit());
            mInputFfmpegBufferPool.queueUsedByteBuffer(index);
        }
    }

    /**
     * Returns -1 when no decoded frame is queued. The copied flags include the end-of-stream flag
     * that flushVideo sets on the last frame.
     */
    @Override
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        synchronized (mBufferLock) {
            int index = mOutputFfmpegBufferPool.dequeueUsedByteBuffer();
            if (index != -1) {
                FrameInfo outputFrameInfo = mOutputFfmpegBufferPool.getBuffer(index);
                info.offset = outputFrameInfo.offset;
                info.presentationTimeUs = outputFrameInfo.ptsUs;
                info.size = outputFrameInfo.size;
                info.flags = outputFrameInfo.flags;
                return index;
            }
            return -1;
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        return null;
    }

    @Override
    public void setFormatChangedCallback(IFormatChangedCallback callback) {

    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        synchronized (mBufferLock) {
            return mInputFfmpegBufferPool.getBuffer(index).data;
        }
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        synchronized (mBufferLock) {
            return mOutputFfmpegBufferPool.getBuffer(index).data;
        }
    }

    /**
     * A rendered frame goes to renderFrame, which copies its planes and returns the slot itself.
     * An unrendered frame, or any frame before the first format report, is returned to the pool
     * without drawing.
     */
    @Override
    public void releaseOutputBuffer(int index, boolean render) {
        synchronized (mBufferLock) {
            if (render && mMediaInfo != null) {
                FrameInfo frameInfo = mOutputFfmpegBufferPool.getBuffer(index);
                if (mFfmpegDecoderThread != null) {
                    mFfmpegDecoderThread.renderFrame(index, frameInfo);
                }
            } else {
                mOutputFfmpegBufferPool.queueUnusedByteBuffer(index);
            }
        }
    }

    /**
     * Does nothing until initInternal has run. Otherwise it posts MSG_FLUSH_BUFFER while holding
     * mBufferLock and waits until flushInternal has reset both pools and the decoder.
     */
    @Override
    public void flush() {
        if (!mConfigured) {
            return;
        }

        if (mFfmpegDecoderThread != null) {
            synchronized (mBufferLock) {
                mFfmpegDecoderThread.flush();
                try {
                    mBufferLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serialises all decoder and GL work on one looper thread, driven by the message codes below.
     */
    private class FfmpegDecoderThread extends HandlerThread implements Handler.Callback {
        public static final int MSG_DECODE_FRAME = 1;
        public static final int MSG_FLUSH_BUFFER = 2;
        public static final int MSG_STOP_DECODE_FRAME = 3;
        public static final int MSG_RELEASE = 4;
        public static final int MSG_FLUSH_VIDEO = 5;
        private static final int GL_INIT = 21;
        private static final int GL_RENDER_FRAME = 22;

        /**
         * Delay in milliseconds before a pass that found nothing to do is retried.
         */
        public static final int THEAD_WAIT_TIME = 10;
        private Handler mHandler;

        public FfmpegDecoderThread(String name) {
            super(name);
        }

        /**
         * HandlerThread.getLooper blocks until the looper exists, so mHandler is ready once start
         * returns.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE_FRAME:
                    decodeFrameInternal();
                    break;

                case MSG_STOP_DECODE_FRAME:
                    mHandler.removeMessages(MSG_DECODE_FRAME);
                    mHandler.removeMessages(MSG_FLUSH_VIDEO);
                    break;

                case MSG_FLUSH_BUFFER:
                    flushInternal();
                    break;

                case MSG_FLUSH_VIDEO:
                    flushVideo();
                    break;

                case MSG_RELEASE:
                    mHandler.removeMessages(MSG_DECODE_FRAME);
                    mHandler.removeMessages(MSG_FLUSH_VIDEO);
                    releaseInternal();
                    break;

                case GL_INIT:
                    initInternal();
                    break;

                case GL_RENDER_FRAME:
                    renderFrameInternal();
                    break;
            }
            return true;
        }

        public void flush() {
            mHandler.sendEmptyMessage(MSG_FLUSH_BUFFER);
        }

        /**
         * Runs on the worker thread. It empties both pools and flushes the native decoder under
         * the lock, then wakes the caller waiting in flush.
         */
        private void flushInternal() {
            synchronized (mBufferLock) {
                mPaused = true;
                //清空幀數據
                mInputFfmpegBufferPool.reset();
                mOutputFfmpegBufferPool.reset();
                mFfmpegDecoder.flush();
                mPaused = false;
                mBufferLock.notify();
            }
        }

        /**
         * GL objects are released first with the context current on this thread. Then the decoder
         * and pools are torn down under the lock and the waiting release caller is notified. Only
         * after that is the handler dropped and the looper quit.
         */
        private void releaseInternal() {
            if (mFfmpegDecoderThread != null) {
                mFfmpegDecoderThread.removeMessages();
            }

            if (mEglBase != null) {
                mEglBase.makeCurrent();
                if (mI420ToSurface != null) {
                    mI420ToSurface.release();
                }
                mEglBase.release();
            }

            synchronized (mBufferLock) {
                mPaused = true;
                mFfmpegDecoder.destroy();
                if (mInputFfmpegBufferPool != null) {
                    mInputFfmpegBufferPool.release();
                }
                mInputFfmpegBufferPool = null;
                if (mOutputFfmpegBufferPool != null) {
                    mOutputFfmpegBufferPool.release();
                }
                mOutputFfmpegBufferPool = null;
                mPaused = false;
                mBufferLock.notify();
            }

            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;

            if (mFfmpegDecoderThread != null) {
                mFfmpegDecoderThread.quitThread();
                mFfmpegDecoderThread = null;
            }
            System.gc();
        }

        /**
         * Each pass decodes one queued input into one free output slot and then reposts itself
         * immediately. If there is no input or no free output, it retries after THEAD_WAIT_TIME
         * instead.
         */
        private void decodeFrameInternal() {
            synchronized (mBufferLock) {
                try {
                    // The wait returns on the notify from flushInternal or releaseInternal; the
                    // mReleasing check afterwards stops the loop during release.
                    if (mPaused) {
                        mBufferLock.wait();
                    }
                    if (mReleasing) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mPaused) {
                    mHandler.sendEmptyMessageDelayed(MSG_DECODE_FRAME, THEAD_WAIT_TIME);
                    return;
                }
                if (mInputFfmpegBufferPool == null || mInputFfmpegBufferPool.getUsedBufferSize() <= 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_DECODE_FRAME, THEAD_WAIT_TIME);
                    return;
                }
                if (mOutputFfmpegBufferPool == null || mOutputFfmpegBufferPool.getUnusedBufferSize() <= 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_DECODE_FRAME, THEAD_WAIT_TIME);
                    return;
                }
                int inputIndex = mInputFfmpegBufferPool.dequeueUsedByteBuffer();
                int outputIndex = mOutputFfmpegBufferPool.dequeueUnusedByteBuffer();

                FrameInfo inputFrameInfo = mInputFfmpegBufferPool.getBuffer(inputIndex);
                FrameInfo outputFrameInfo = mOutputFfmpegBufferPool.getBuffer(outputIndex);

                // A positive result means a decoded frame was written to the output slot.
                int decodeResult = mFfmpegDecoder.decode(inputFrameInfo, outputFrameInfo);

                // When nothing was decoded, the output slot goes back to the free list. Both
                // branches return the input slot, and an end-of-stream input starts the drain loop
                // in flushVideo.
                if (decodeResult <= 0) {
                    mOutputFfmpegBufferPool.queueUnusedByteBuffer(outputIndex);
                    mInputFfmpegBufferPool.queueUnusedByteBuffer(inputFrameInfo.index);
                    if ((inputFrameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mHandler.sendEmptyMessage(MSG_FLUSH_VIDEO);
                    }
                } else {
                    mOutputFfmpegBufferPool.queueUsedByteBuffer(outputIndex);
                    if ((inputFrameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mInputFfmpegBufferPool.queueUnusedByteBuffer(inputFrameInfo.index);
                        mHandler.sendEmptyMessage(MSG_FLUSH_VIDEO);
                    } else {
                        mInputFfmpegBufferPool.queueUnusedByteBuffer(inputFrameInfo.index);
                    }
                }

                mHandler.sendEmptyMessage(MSG_DECODE_FRAME);
            }
        }

        /**
         * Drain passes since the last decoded frame; it is reset each time a frame is produced.
         */
        private int flushVideoCount = 0;

        /**
         * Drains the frames still held after end of stream, one per pass, 10 ms apart. It stops
         * when the decoder yields nothing or returns a frame flagged end-of-stream.
         */
        private void flushVideo() {
            if (mReleasing) {
                return;
            }

            FrameInfo outputFrameInfo = null;
            synchronized (mBufferLock) {
                try {
                    if (mPaused) {
                        mBufferLock.wait();
                    }
                    if (mReleasing) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int outputIndex = mOutputFfmpegBufferPool.dequeueUnusedByteBuffer();
                if (outputIndex != -1) {
                    outputFrameInfo = mOutputFfmpegBufferPool.getBuffer(outputIndex);
                    // A fresh, empty FrameInfo is passed in place of queued input, so each pass
                    // only collects output.
                    FrameInfo inputFrameInfo = new FrameInfo();
                    int decodeResult = mFfmpegDecoder.decode(inputFrameInfo, outputFrameInfo);
                    if (decodeResult <= 0) {
                        //没有解析出数据
                        //刷到文件的末尾
                        outputFrameInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        // The empty slot carries only the end-of-stream flag, which lets
                        // dequeueOutputBuffer report the end to the caller.
                        mOutputFfmpegBufferPool.queueUsedByteBuffer(outputIndex);
                        return;
                    } else {
                        int flags = outputFrameInfo.flags;
                        mOutputFfmpegBufferPool.queueUsedByteBuffer(outputIndex);
                        flushVideoCount = 0;
                        if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            return;
                        }
                        outputIndex = -1;
                    }
                }
                // When no output slot is free, each pass counts up. After 31 such passes, about
                // 310 ms at 10 ms each, the loop gives up instead of rescheduling.
                flushVideoCount++;
                if (flushVideoCount > 30) {
                    if (outputFrameInfo != null) {
                        outputFrameInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        mOutputFfmpegBufferPool.queueUsedByteBuffer(outputIndex);
                        flushVideoCount = 0;
                    }
                    return;
                }
                if (outputIndex != -1) {
                    mOutputFfmpegBufferPool.queueUnusedByteBuffer(outputIndex);
                }
                mHandler.sendEmptyMessageDelayed(MSG_FLUSH_VIDEO, THEAD_WAIT_TIME);
            }
        }

        public void release() {
            mHandler.sendEmptyMessage(MSG_RELEASE);
        }

        public void removeMessages() {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Interrupts the thread and then quits the looper, so no further messages are handled.
         */
        public void quitThread() {
            interrupt();
            quit();
        }

        public void startDecode() {
            mHandler.sendEmptyMessage(MSG_DECODE_FRAME);
        }

        public void stopDecode() {
            mHandler.sendEmptyMessage(MSG_STOP_DECODE_FRAME);
        }

        /**
         * Any pending GL_INIT is removed first, so only one initialisation is queued.
         */
        public void init() {
            mHandler.removeMessages(GL_INIT);
            mHandler.sendEmptyMessage(GL_INIT);
        }

        /**
         * Creates the EGL context on the worker thread so it stays current there for every later
         * draw. It then marks the wrapper configured and wakes configure.
         */
        private void initInternal() {
            //初始化EGL
            mEglBase = new EGLBase(mSurface);
            mEglBase.eglSetup();
            mEglBase.makeCurrent();

            //初始化i420ToSurface
            mI420ToSurface = new I420ToSurface(mEglBase.getSurfaceWidth(), mEglBase.getSurfaceHeight());
            mI420ToSurface.init();

            //plane quad 顯示角度
            int videoRotation = getVideoRotation(mFormat);
            mI420ToSurface.setRotateMode(videoRotation);

            mConfigured = true;

            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        /**
         * Runs on the caller's thread and copies the three planes by stepping the source limit
         * forward from its position. With planeSize 921600 at position 0, the limits become
         * 921600, 1152000 and 1382400. Because the data is copied first, the output slot can be
         * returned right away.
         */
        public void renderFrame(int frameIndex, FrameInfo frameInfo) {
            if (mReleasing) {
                return;
            }
            synchronized (mBufferLock) {
                // A draw still pending is dropped, so at most one GL_RENDER_FRAME is queued and it
                // draws the planes current when it runs.
                mHandler.removeMessages(GL_RENDER_FRAME);

                int initialPosition = frameInfo.data.position();
                int currentLimit = initialPosition + mMediaInfo.planeSize;
                frameInfo.data.limit(currentLimit);
                int planeSize = mMediaInfo.planeSize;
                mFrameData[0].clear();
                mFrameData[0].put(frameInfo.data).rewind();

                currentLimit += planeSize >> 2;
                frameInfo.data.limit(currentLimit);
                planeSize = planeSize >> 2;
                mFrameData[1].clear();
                mFrameData[1].put(frameInfo.data).rewind();

                currentLimit += planeSize;
                frameInfo.data.limit(currentLimit);
                mFrameData[2].clear();
                mFrameData[2].put(frameInfo.data).rewind();

                mHandler.sendEmptyMessage(GL_RENDER_FRAME);

                mOutputFfmpegBufferPool.queueUnusedByteBuffer(frameIndex);
            }
        }

        /**
         * Draws under the lock so a format change cannot replace mFrameData or mMediaInfo in the
         * middle of a draw; the swap then shows the frame on the Surface.
         */
        public void renderFrameInternal() {
            synchronized (mBufferLock) {
                mEglBase.makeCurrent();
                mI420ToSurface.drawFrame(mMediaInfo, mFrameData);
                mEglBase.eglSwapBuffers();
            }
        }
    }
}
