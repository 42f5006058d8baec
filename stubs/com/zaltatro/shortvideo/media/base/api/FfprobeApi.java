/* Part of the stand-in for the short-video SDK's FFmpeg steps (com.zaltatro.shortvideo.media.base),
 * whose native library no package registry serves: the probe hands on to Android's own
 * MediaExtractor, which reads the same stream facts. */
package com.zaltatro.shortvideo.media.base.api;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

public class FfprobeApi {
    private FfprobeApi() {
    }

    /** The streams of the file at path; null when it can't be read. */
    public static MediaInfo getMediaInfo(String path) {
        if (path == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaInfo info = new MediaInfo();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && info.width == 0) {
                    info.width = format.getInteger(MediaFormat.KEY_WIDTH);
                    info.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        info.video_duration = format.getLong(MediaFormat.KEY_DURATION) / 1000000.0;
                    }
                } else if (mime.startsWith("audio/") && info.audio_codec_name == null) {
                    info.audio_codec_name = mime;
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            extractor.release();
        }
    }
}
