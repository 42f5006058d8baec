package com.zaltatro.framework.common.utils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * The quality tags of a song row: SQ (super, lossless) and HQ (highest, 320 kbps). A song's
 * stored quality level decides; without one its bit rate does. A local song is judged by its file.
 */
public final class MusicQualityUtils {

    private MusicQualityUtils() {
    }

    private static QualityLevel level(int quality, long bitrate) {
        QualityLevel level = QualityLevel.fromValue(quality);
        if (level == QualityLevel.QUALITY_NONE) {
            level = QualityLevel.fromBitrate((int) Math.min(bitrate, Integer.MAX_VALUE));
        }
        return level;
    }

    private static QualityLevel level(KGMusic music) {
        if (music == null) {
            return QualityLevel.QUALITY_NONE;
        }
        if (music instanceof LocalMusic) {
            KGFile file = ((LocalMusic) music).getKGFile();
            if (file != null) {
                QualityLevel fileLevel = level(file.getQuality(), file.getBitrate());
                if (fileLevel != QualityLevel.QUALITY_NONE) {
                    return fileLevel;
                }
            }
        }
        return level(music.getQuality(), music.getBitrate());
    }

    private static QualityLevel level(KGSong song) {
        return song == null ? QualityLevel.QUALITY_NONE : level(song.getQuality(), song.getBitrate());
    }

    /** Lossless (SQ). */
    public static boolean isSuperQuality(KGMusic music) {
        return level(music) == QualityLevel.QUALITY_SUPER;
    }

    public static boolean isSqQuality(KGMusic music) {
        return isSuperQuality(music);
    }

    public static boolean isLossless(KGMusic music) {
        return isSuperQuality(music);
    }

    /** 320 kbps (HQ), below lossless. */
    public static boolean isHighQuality(KGMusic music) {
        return level(music) == QualityLevel.QUALITY_HIGHEST;
    }

    public static boolean isHqQuality(KGMusic music) {
        return isHighQuality(music);
    }

    public static boolean isFormatSQ(KGSong song) {
        return level(song) == QualityLevel.QUALITY_SUPER;
    }

    public static boolean isHighMusic(KGSong song) {
        return level(song) == QualityLevel.QUALITY_HIGHEST;
    }
}
