/*
 * Encodes rendered frames in software: an ImageReader receives RGBA frames from the input surface,
 * and onImageAvailable, running on the supplied handler's thread, copies each frame into a pooled
 * byte array and posts it to a processing thread. That thread converts the pixels to I420 in the
 * encoder's YUV array, returns the array to the pool and encodes with a millisecond timestamp. It
 * also delivers the codec format, flushes at end of stream and releases everything on stop.
 * configure must run first, since it starts the thread, fills the pool and creates the reader.
 */
package com.zaltatro.shortvideo.media.process.mediacodec.codec;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.shortvideo.media.process.IMediaFormatChangedCallback;
import com.zaltatro.shortvideo.media.record.IEncoderDataCallback;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;
import com.zaltatro.shortvideo.media.utils.YuvUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class SoftEncoder implements ImageReader.OnImageAvailableListener, IVideoEncoder {
    private static final String TAG = "SoftEncoder";

    /**
     * Pool size; when every array is waiting to be encoded, new frames are dropped and
     * hasFreeInputBuffer reports false.
     */
    public static final int INPUT_BUFFER_NUMBER = 4;

    public static ReadListener sReadListener;

    private final X264EncoderTrans mEncoder;
    private ImageReader mImageReader;
    private Handler mGlSwapHandler;
    private SoftEncodeProcessThread mProcessThread;
    private int width;
    private int height;
    private volatile boolean mEncodeWhenReady;
    private IMediaFormatChangedCallback mFormatChangedCallback;
    private long i420CostTime = 0;
    private long encodeCostTime = 0;
    /**
     * Shared between the reader-callback thread, which takes arrays, and the processing thread,
     * which returns them, hence the concurrent queue.
     */
    private final Queue<byte[]> inputBuffers = new ConcurrentLinkedQueue<>();

    public SoftEncoder(Handler glSwapHandler) {
        mEncoder = new X264EncoderTrans();
        this.mGlSwapHandler = glSwapHandler;
    }

    @Override
    public void setMediaFormatChangedCallback(IMediaFormatChangedCallback callback) {
        this.mFormatChangedCallback = callback;
    }

    @Override
    public void configure(String mime, VideoStreamFormat format) {
        mProcessThread = new SoftEncodeProcessThread("soft_encode_proc_thread");
        mProcessThread.start();

        width = format.width;
        height = format.height;
        // init buffers
        for (int i = 0; i < INPUT_BUFFER_NUMBER; i++) {
            // Four bytes per RGBA pixel, so a 720x1280 frame needs 3,686,400 bytes per array.
            byte[] bytes = new byte[format.width * format.height * 4];
            inputBuffers.add(bytes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // At most two images can be held at once; onImageAvailable closes each one after
            // copying so the reader can keep producing.
            mImageReader = ImageReader.newInstance(format.width, format.height, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(this, mGlSwapHandler);
        }
        mEncoder.initialized(format);

        byte[] sps = new byte[256];
        byte[] pps = new byte[256];

        // Both lengths come packed in one long, with the SPS length in the high 32 bits and the
        // PPS length in the low 32: (20 << 32) | 8 gives spslen 20 and ppslen 8. Each must fit the
        // 256-byte arrays for the copies below.
        long spsPpsLength = mEncoder.getFormatInfo(sps, pps);
        int spslen = (int) (spsPpsLength >> 32);
        int ppslen = (int) spsPpsLength;

        ByteBuffer spsBuf = ByteBuffer.allocate(spslen);
        ByteBuffer ppsBuf = ByteBuffer.allocate(ppslen);
        ((Buffer) spsBuf).position(0);
        spsBuf.put(sps, 0, spslen);
        ((Buffer) ppsBuf).position(0);
        ppsBuf.put(pps, 0, ppslen);

        MediaFormat fmt = new MediaFormat();
        // csd-0 and csd-1 are the MediaFormat keys for codec-specific data, holding the SPS and
        // PPS respectively.
        fmt.setByteBuffer("csd-0", spsBuf);
        fmt.setByteBuffer("csd-1", ppsBuf);
        mProcessThread.mHandler.sendMessage(mProcessThread.mHandler.obtainMessage(SoftEncodeProcessThread.MEDIA_FORMAT_CHANGED, fmt));
    }

    @Override
    public Surface createInputSurface() {
        return mImageReader.getSurface();
    }

    @Override
    public void setEncodedDataCallback(IEncoderDataCallback callback) {
        mEncoder.setEncoderDataCallback(callback);
    }

    @Override
    public void signalEndOfInputStream() {
        if (null != mProcessThread && null != mProcessThread.mHandler) {
            mProcessThread.mHandler.sendEmptyMessage(SoftEncodeProcessThread.END_OF_STREAM);
        }
    }

    @Override
    public void handleSyncFrame() {

    }

    @Override
    public void start() {
        // Only raises the flag; frames are driven by the reader callback, and queued ones are
        // encoded only while it is set.
        mEncodeWhenReady = true;
    }

    @Override
    public void stop() {
        // Messages run in order, so frames queued before RELEASE are handled first but skip
        // encoding because the flag is already cleared.
        mEncodeWhenReady = false;
        if (null != mProcessThread) {
            mProcessThread.mHandler.sendEmptyMessage(SoftEncodeProcessThread.RELEASE);
        }
    }

    public interface ReadListener {
        void onPixelRead(Bitmap bitmap);
    }

    private class SoftEncodeProcessThread extends HandlerThread implements Handler.Callback {
        public static final int ENCODE = 0;
        public static final int END_OF_STREAM = 1;
        public static final int RELEASE = 2;
        public static final int MEDIA_FORMAT_CHANGED = 3;

        private static final String TAG = "SoftEncodeProcessThread";
        private Handler mHandler;

        public SoftEncodeProcessThread(String name) {
            super(name);
        }

        /**
         * HandlerThread.getLooper waits until the started thread has prepared its looper, so
         * mHandler is ready once start returns.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ENCODE:
                    if (mEncodeWhenReady) {
                        EncodeInfo info = (EncodeInfo) msg.obj;
                        long startI420 = System.currentTimeMillis();
                        // The RGBA array goes back to the pool right after conversion: its pixels
                        // now live in the encoder's YUV array, and the reader callback may refill
                        // it while encode runs.
                        YuvUtils.rgbaToI420(info.content, mEncoder.getYUVArray(), width, height);
                        i420CostTime += (System.currentTimeMillis() - startI420);
                        inputBuffers.add(info.content);
                        long startEncode = System.currentTimeMillis();
                        mEncoder.encode(info.timestamp);
                        encodeCostTime += (System.currentTimeMillis() - startEncode);
                    }
                    break;
                case END_OF_STREAM:
                    mEncoder.flushEncoder();
                    break;
                // Releases the encoder, closes the reader and empties the pool, then quits this
                // looper, so no further messages are handled.
                case RELEASE:
                    mEncoder.release();
                    mImageReader.close();
                    inputBuffers.clear();
                    quit();
                    break;
                case MEDIA_FORMAT_CHANGED:
                    if (null != mFormatChangedCallback) {
                        mFormatChangedCallback.onVideoFormatChanged((MediaFormat) msg.obj);
                    }
                    break;
            }
            return true;
        }
    }

    private static class EncodeInfo {
        public EncodeInfo(byte[] content, long timestamp) {
            this.content = content;
            this.timestamp = timestamp;
        }

        byte[] content;
        long timestamp;
    }

    // image reader

    private long imageReaderCost = 0;

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        if (null == image) {
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        long timestamp = image.getTimestamp();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be wider than the pixels they hold. With width 720, pixel stride 4 and row
        // stride 2944, each row copies 2880 bytes and skips 64 bytes of padding, so the array
        // receives tightly packed rows.
        int rowPadding = rowStride - pixelStride * imageWidth;
        byte[] bytes = inputBuffers.poll();
        // An empty pool means every array is still queued for encoding, so this frame is dropped.
        if (null == bytes) {
            Log.d(TAG, "onImageAvailable: inputBuffers is empty");
            return;
        }
        int offset = 0;
        long startImageReader = System.currentTimeMillis();
        while (buffer.hasRemaining()) {
            buffer.get(bytes, offset, imageWidth * pixelStride);
            ((Buffer) buffer).position(buffer.position() + rowPadding);
            offset = offset + imageWidth * pixelStride;
        }
        imageReaderCost += (System.currentTimeMillis() - startImageReader);
        image.close();
        // Image timestamps are in nanoseconds; dividing by 1,000,000 hands the encoder
        // milliseconds.
        encodeYUV(bytes, timestamp / 1000000);
    }

    @Override
    public boolean hasFreeInputBuffer() {
        return !inputBuffers.isEmpty();
    }

    /**
     * Hands the filled array to the processing thread, which owns it until it puts it back into
     * the pool.
     */
    private void encodeYUV(byte[] bytes, long timestamp) {
        EncodeInfo encodeInfo = new EncodeInfo(bytes, timestamp);
        Message message = mProcessThread.mHandler.obtainMessage(SoftEncodeProcessThread.ENCODE, encodeInfo);
        mProcessThread.mHandler.sendMessage(message);
    }
}
