package com.zaltatro.android.app.eq.data;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Answers, from what the player already knows, whether a song (by its mix id) is one the user may
 * not use now: the current song's own fee info decides. A song the player doesn't hold counts as
 * restricted.
 */
public class EqPresetManager {

    private static final EqPresetManager INSTANCE = new EqPresetManager();

    public static EqPresetManager getInstance() {
        return INSTANCE;
    }

    public boolean isRestricted(long mixId) {
        KGSong song = PlaybackServiceUtil.getCurKGSong();
        if (song == null || song.getMixId() != mixId) {
            return true;
        }
        return MusicFeeUtils.isRestricted(song.getFeeInfo());
    }
}
