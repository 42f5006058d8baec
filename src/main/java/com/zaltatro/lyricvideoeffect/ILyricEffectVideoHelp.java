package com.zaltatro.lyricvideoeffect;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.framework.lyric.LyricData;

/**
 * Writes a lyric effect video to a file: the short-video plug-in's LyricEffectVideoHelp, which the
 * app creates by class name once the plug-in is loaded.
 */
public interface ILyricEffectVideoHelp {
    /**
     * Renders durationMs of audioPath from startMs with the lyrics in the material's mode and
     * folder, the QR code bitmap stamped on it, at width x height, into outputPath.
     */
    void saveVideo(Context context, String audioPath, int startMs, LyricData lyricData, int mode,
                   String materialDir, long durationMs, int compoundMode, Bitmap qrCode, int width,
                   int height, String outputPath, ICompoundVideoListener listener);
}
