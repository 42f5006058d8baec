package com.zaltatro.android.app.lyrics_video.export;

import com.zaltatro.android.app.lyrics_video.player.LyricsClip;
import com.zaltatro.android.splash.commission.encode.CommissionEncodeThread;

/**
 * Exports a lyric video on its own thread, as the commission export does: after start(), the
 * handler takes the audio path (3), the output path (6) and the frame source (7), then 0 starts
 * encoding. The listener hears the progress (0 video, 2 audio) and, at the end, whether the video
 * is ready.
 */
public class VideoExporter extends CommissionEncodeThread {

    /** Hears the export: its progress by step, and whether the video was written. */
    public interface ExportListener extends CommissionEncodeThread.EncodeListener {
        void onRenderReady(boolean success);

        @Override
        default void onFinished(boolean success) {
            onRenderReady(success);
        }
    }

    public VideoExporter() {
        super();
    }

    /** The section of the song to export; sent as message 4, so call after start(). */
    public void setSegment(LyricsClip segment) {
        setPlayer(segment);
    }
}
