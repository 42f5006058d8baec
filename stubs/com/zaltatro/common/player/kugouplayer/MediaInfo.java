package com.zaltatro.common.player.kugouplayer;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

/**
 * Stand-in for the media probe of the native player library (libkgplayer), which can't be had: it
 * reads a media file's or address's tracks through Android's own MediaExtractor instead.
 */
public class MediaInfo {
    public int width;
    public int height;
    /** Milliseconds; 0 when the source doesn't tell. */
    public long duration;
    public boolean hasAudio;
    public boolean hasVideo;

    /** The tracks of the MV at the path or address; null when it can't be read. */
    public static MediaInfo getMvMediaInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaInfo info = new MediaInfo();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    info.duration = Math.max(info.duration, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
                if (mime != null && mime.startsWith("audio/")) {
                    info.hasAudio = true;
                } else if (mime != null && mime.startsWith("video/")) {
                    info.hasVideo = true;
                    info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    /** True when the video at the path has no audio track, or can't be read at all. */
    public static boolean CheckMVAudioTrackIsNull(String path) {
        MediaInfo info = getMvMediaInfo(path);
        return info == null || !info.hasAudio;
    }
}
