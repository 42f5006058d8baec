/*
 * Decides whether a song-directional banner targets the current playback item. It checks whether
 * any of the banner's target strings occurs as a substring of the song, singer, album or radio
 * fields. Each field type the banner enables is tried in a fixed order, and the first hit returns
 * true. A banner may enable several field types.
 */
package com.zaltatro.android.app.player.toppop.banner;

import com.zaltatro.android.ads.model.bean.PlayerBannerResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 导向性选择器
 */

public class SongDirector {

    /**
     * 匹配指定歌曲
     */
    public static boolean matchesSongDirect(PlayerAdSelecter.SongRelatedInfo relatedInfo,
                                            PlayerBannerResult.PlayerBannerBean playerBannerBean) {

        // Null playback info never matches.
        if (relatedInfo == null) {
            if (DebugLog.enabled)
                DebugLog.info("SongDirector", "songRelatedInfo null");
            return false;
        }

        if (!playerBannerBean.isSongDirectional()) {
            if (DebugLog.enabled)
                DebugLog.info("SongDirector", "not SongDirectional");
            return false;
        }

        // A directional banner with no targets matches nothing.
        List<String> availableTargetList = playerBannerBean.getTarget_set();
        if (availableTargetList == null || availableTargetList.isEmpty()) {
            if (DebugLog.enabled)
                DebugLog.info("SongDirector", "getTarget_set empty");
            return false;
        }


        // Substring match, case-sensitive: the target "Love" matches the song name "Love Story",
        // but "love" does not.
        if (playerBannerBean.isSongNameDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                // A missing field on the playback info skips this target instead of failing; the
                // other branches do the same.
                if (relatedInfo.getSongName() == null) {
                    continue;
                }
                if (relatedInfo.getSongName().contains(s))
                    return true;
            }
        }

        if (playerBannerBean.isSongHashDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                if (relatedInfo.getSongHash() == null) {
                    continue;
                }
                // The hash is the only field compared case-insensitively: the target "ABC" matches
                // the hash "xxabcxx".
                if (relatedInfo.getSongHash().toLowerCase().contains(s.toLowerCase()))
                    return true;
            }
        }


        if (playerBannerBean.isSingerNameDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                if (relatedInfo.getSingerName() == null) {
                    continue;
                }
                if (relatedInfo.getSingerName().contains(s))
                    return true;
            }
        }

        if (playerBannerBean.isSingerIDDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                if (relatedInfo.getSingerId() == null) {
                    continue;
                }
                // The singer id is matched as text with contains, not by equality.
                if (relatedInfo.getSingerId().contains(s))
                    return true;
            }
        }


        if (playerBannerBean.isAlbumNameDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                if (relatedInfo.getAlbumName() == null) {
                    continue;
                }
                if (relatedInfo.getAlbumName().contains(s))
                    return true;
            }
        }

        if (playerBannerBean.isAlbumIdDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                // Numeric ids are checked only when positive and are matched as decimal text, so
                // the target "12" matches album id 3120.
                if (!(relatedInfo.getAlbumId() > 0)) {
                    continue;
                }
                if ((String.valueOf(relatedInfo.getAlbumId())).contains(s))
                    return true;
            }
        }

        if (playerBannerBean.isRadioNameDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                if (relatedInfo.getRadioName() == null) {
                    continue;
                }
                if (relatedInfo.getRadioName().contains(s))
                    return true;
            }
        }

        if (playerBannerBean.isRadioIDDirect()) {
            for (String s : availableTargetList) {
                if (s == null) {
                    continue;
                }
                // The radio id follows the same rule as the album id: it must be positive and is
                // matched as a substring of its decimal text.
                if (!(relatedInfo.getRadioId() > 0)) {
                    continue;
                }
                if ((String.valueOf(relatedInfo.getRadioId())).contains(s)) {
                    return true;
                }
            }
        }


        // No enabled field type produced a match.
        return false;
    }

}
