/*
 * Wraps one MediaMetadataRetriever to read a media file's duration and video size and to grab
 * frames. loadMediaInfo must be called before getFrame, and release frees the retriever.
 */
package com.zaltatro.android.splash.commission.encode;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zaltatro.common.utils.DebugLog;

public class MediaRetrieverHelper {
    private MediaMetadataRetriever retriever;
    private String dataSource;

    public MediaRetrieverHelper() {
        retriever = new MediaMetadataRetriever();
    }

    public MediaBaseInfo loadMediaInfo(String path) {
        this.dataSource = path;
        // setDataSource sits outside the try below, so an unreadable path throws to the caller.
        retriever.setDataSource(dataSource);
        return extractMediaInfo();
    }

    private MediaBaseInfo extractMediaInfo() {
        MediaBaseInfo info = new MediaBaseInfo();
        try {
            String durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String weightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Parsed in the order duration, height, width. For an audio-only file the height is
            // missing, so parseInt fails, the duration is kept, and both sizes stay 0.
            info.durationMs = Long.parseLong(durationMs);
            info.height = Integer.parseInt(heightStr);
            info.width = Integer.parseInt(weightStr);
        } catch (Exception e) {
            DebugLog.error("MediaRetriverHelper", "MediaMetadataRetriever exception " + e);
        }
        return info;
    }

    public Bitmap getFrame(long frameTime) {
        // frameTime is in microseconds, as getFrameAtTime expects.
        return retriever.getFrameAtTime(frameTime);
    }

    public void release() {
        if (retriever != null) {
            try {
                // Errors during release are ignored.
                retriever.release();
            } catch (Exception ex) {
            }
        }
    }

    public static class MediaBaseInfo {
        public long durationMs = 0;
        public int width = 0;
        public int height = 0;

        @Override
        public String toString() {
            return "MediaBaseInfo{" +
                    "durationMs=" + durationMs +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
