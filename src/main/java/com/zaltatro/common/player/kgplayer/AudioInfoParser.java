package com.zaltatro.common.player.kgplayer;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.common.scan.AudioInfo;

import java.io.File;

/** Reads an audio file's length, MIME type, format and bit rate through MediaMetadataRetriever. */
public class AudioInfoParser {
    private static final AudioInfoParser INSTANCE = new AudioInfoParser();

    public static AudioInfoParser getInstance() {
        return INSTANCE;
    }

    /** Null when the path is empty, missing, or not a file that the platform can read. */
    public AudioInfo parse(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            AudioInfo info = new AudioInfo();
            info.setDuration(toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            info.setBitrate(toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
            info.setMimeType(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            int dot = path.lastIndexOf('.');
            info.setFormat(dot >= 0 ? path.substring(dot + 1).toLowerCase() : "");
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
