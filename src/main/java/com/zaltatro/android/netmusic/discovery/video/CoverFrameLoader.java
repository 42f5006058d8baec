package com.zaltatro.android.netmusic.discovery.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Takes evenly spaced frames out of a video, on a thread of its own, for the thumbnail strips and
 * the cover choice of the video editor. start(path, step, count) spreads count frames over the
 * video's length (the first at its start, the last at its end) and hands over every step-th of
 * them, scaled to the frame size when one is set, with its index; then it tells that it finished.
 * The pages name the steps in two ways, so each step has both names.
 */
public class CoverFrameLoader {

    /** Hears the frames of a run: each with its index, then the end of the run. */
    public interface FrameCallback {
        void onFrameExtracted(int index, Bitmap frame);

        void onExtractFinished();
    }

    /** FrameCallback under the cover page's names. */
    public interface FrameListener {
        void onFrameLoaded(int index, Bitmap frame);

        void onFinished();
    }

    private long durationMs;
    private int frameWidth;
    private int frameHeight;
    private boolean enabled = true;
    private FrameCallback callback;
    private volatile boolean released;
    private volatile Thread worker;

    /** The video's length in milliseconds; without it the frames are spread over the length the file tells. */
    public void setDuration(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setVideoDuration(long durationMs) {
        setDuration(durationMs);
    }

    /** The size the frames are scaled to; 0 keeps the video's own size. */
    public void setSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public void setFrameSize(int width, int height) {
        setSize(width, height);
    }

    /** A loader that is not enabled starts nothing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    public void setListener(final FrameListener listener) {
        setCallback(listener == null ? null : new FrameCallback() {
            @Override
            public void onFrameExtracted(int index, Bitmap frame) {
                listener.onFrameLoaded(index, frame);
            }

            @Override
            public void onExtractFinished() {
                listener.onFinished();
            }
        });
    }

    public void start(final String path, final int step, final int count) {
        if (!enabled || path == null || count <= 0) {
            return;
        }
        released = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                extract(path, Math.max(1, step), count);
            }
        }, "cover-frames");
        worker.start();
    }

    public void extractFrames(String path, int step, int count) {
        start(path, step, count);
    }

    /** Stops the run: no more frames are handed over. */
    public void release() {
        released = true;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private void extract(String path, int step, int count) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long length = durationMs;
            if (length <= 0) {
                String text = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                length = text == null ? 0 : Long.parseLong(text);
            }
            for (int index = 0; index < count && !released && worker == Thread.currentThread(); index += step) {
                long timeMs = count > 1 ? length * index / (count - 1) : 0;
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null && frameWidth > 0 && frameHeight > 0) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame, frameWidth, frameHeight, true);
                    if (scaled != frame) {
                        frame.recycle();
                    }
                    frame = scaled;
                }
                FrameCallback target = callback;
                if (target != null && !released && worker == Thread.currentThread()) {
                    target.onFrameExtracted(index, frame);
                }
            }
        } catch (Exception e) {
            // An unreadable file gives no frames; the run still ends.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        FrameCallback target = callback;
        if (target != null && !released && worker == Thread.currentThread()) {
            target.onExtractFinished();
        }
    }
}
