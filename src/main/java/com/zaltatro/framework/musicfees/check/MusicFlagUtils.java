package com.zaltatro.framework.musicfees.check;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

import org.json.JSONObject;

/**
 * Reads the marks that a song row shows beside its name from the song's flag info: the fee JSON
 * that the song list delivered with it, whose trans_param says whether the song belongs to the
 * advanced music pack and whether it is free for a limited time. No flag info, or text that is no
 * such JSON, shows no mark.
 */
public class MusicFlagUtils {

    /** The song carries the music-pack mark (trans_param musicpack_advance 1). */
    public static boolean hasMusicFlag(String flagInfo) {
        return MusicFeeUtils.isAdvanceMusicPack(transParamOf(flagInfo));
    }

    /** The song is free for a limited time (trans_param limited_free 1). */
    public static boolean isLimitedFree(String flagInfo) {
        MusicTransParamEnenty transParam = transParamOf(flagInfo);
        return transParam != null && MusicFeeUtils.isFlagOne(transParam.getLimitedFree());
    }

    private static MusicTransParamEnenty transParamOf(String flagInfo) {
        if (TextUtils.isEmpty(flagInfo)) {
            return null;
        }
        try {
            return MusicFeeUtils.parseTransParam(new JSONObject(flagInfo));
        } catch (Exception e) {
            return null;
        }
    }
}
