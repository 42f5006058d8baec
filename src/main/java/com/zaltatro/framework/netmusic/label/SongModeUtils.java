/*
 * Sorts a KGSong into two groups by its numeric song type, 1–2 and 3–5, and matches the group
 * against an integer mode read from ConfigManager. The mode is read again on every call, either to
 * answer a yes/no hit or to replace a code.
 */
package com.zaltatro.framework.netmusic.label;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

/**
 * @ClassName: SongModeUtils
 * @Description: 歌曲标志
 */
public class SongModeUtils {
    public static boolean isNormalSong(KGSong song)
    {
        return ((song.getSongType() == 1) || (song.getSongType() == 2));
    }

    public static boolean isVipSong(KGSong song) {
        return ((song.getSongType() == 3) || (song.getSongType() == 4) || (song.getSongType() == 5));
    }

    // 根据配置的模式判断歌曲类型是否命中
    public static boolean isPlayable(KGSong song) {
        int SongPlayType = ConfigManager.getInstance().getInt(AppConstants.SONG_TYPE_MODE, -1);
        boolean bl = false;
        // A missing setting reads as -1. Any mode other than 0, 1 or 2 leaves the result false.
        if (SongPlayType == 0) {
            bl = ((isNormalSong(song)) || (isVipSong(song)));
        } else if (SongPlayType == 1)
            bl = isVipSong(song);
        else if (SongPlayType == 2) {
            bl = isNormalSong(song);
        }
        return bl;
    }

    // 命中配置的模式时返回对应的代码，否则返回传入的代码
    public static int getPlayModeCode(KGSong song, int modeCode) {
        int SongPlayType = ConfigManager.getInstance().getInt(AppConstants.SONG_TYPE_MODE, -1);
        int mqCode = modeCode;
        // The three checks are independent, but the config value can equal only one mode, so at
        // most one replacement applies. For example, mode 1 with type 4 returns 5, while mode 1
        // with type 1 returns modeCode unchanged.
        if ((SongPlayType == 0) && ((isNormalSong(song)) || (isVipSong(song)))) {
            mqCode = 4;
        }

        if ((SongPlayType == 1) && (isVipSong(song))) {
            mqCode = 5;
        }

        if ((SongPlayType == 2) && (isNormalSong(song))) {
            mqCode = 6;
        }

        return mqCode;
    }
}
