/*
 * Static helpers for the long-audio player: lyric checks on the shared lyric stat 41, matching
 * album info against the playing track, looking up a track's duration, and saving and restoring
 * the player background style in LongAudioPreference. For the saved style, any negative value
 * means nothing is saved, and clearSavedAvatarType writes -1.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.text.TextUtils;

import com.zaltatro.android.app.lyrics_video.util.LyricVideoChecker;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.longaudio.entity.AlbumInfo;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerStateUtils {
    public static boolean isLyricUsable(LyricData lyricData) {
        return lyricData != null
                && lyricData.getType() != 3
                && !isLyricEmpty(lyricData);
    }

    /**
     * Null lyric data counts as empty, so this method and isLyricUsable agree on null.
     */
    public static boolean isLyricEmpty(LyricData lyricData) {
        if (lyricData != null)
            return LyricVideoChecker.isEmptyLines(lyricData.getLines());
        return true;
    }

    /**
     * Requires a non-empty album name, running playback and an exact, case-sensitive match with
     * the current album name; a paused track from the same album returns false.
     */
    public static boolean isCurrentLongAudio(AlbumInfo info) {
        if (info == null || TextUtils.isEmpty(info.albumName))
            return false;
        if (!PlaybackServiceUtil.isPlaying())
            return false;
        String currentAlbumName = PlaybackServiceUtil.getCurrentAlbumName();
        if (TextUtils.isEmpty(currentAlbumName))
            return false;
        if (currentAlbumName.equals(info.albumName))
            return true;
        return false;
    }

    /**
     * Builds a debug string from the first row only and joins its cells without separators: a
     * first row {"a","b"} gives "firstRow:ab". Null data, no rows or an empty first row give an
     * empty string.
     */
    public static String describeFirstRow(LyricData lyricData) {
        if (lyricData == null)
            return "";
        String[][] lines = lyricData.getLines();
        if (!CollectionUtils.isNotEmpty(lines))
            return "";
        String[] firstRow = lines[0];
        if (!CollectionUtils.isNotEmpty(firstRow))
            return "";
        StringBuilder sb = new StringBuilder();
        sb.append("firstRow:");
        for (int i = 0; i < firstRow.length; i++) {
            sb.append(firstRow[i]);
        }
        return sb.toString();
    }

    /**
     * Prefers a duration parsed from the hash and falls back to the song's own duration, narrowed
     * to int, only when the parsed value is zero or negative. Returns 0 for a null song or when
     * neither source is positive.
     */
    public static int getDurationOf(KGMusicWrapper song) {
        if (song == null)
            return 0;
        int duration = 0;
        if (!TextUtils.isEmpty(song.getHash()))
            duration = AudioBookFormatter.parseDuration(song.getHash());
        if (duration <= 0 && song.getDuration() > 0)
            duration = (int) song.getDuration();
        return duration;
    }

    public static boolean isPlayingItem(AlbumInfo info, int index) {
        return info != null
                && info.hasAlbum()
                && info.getAlbumId() == index;
    }

    public static boolean isLyricAvailable() {
        return isLyricUsable(CommonStats.getInstance().getStat(41));
    }

    public static boolean isLongAudioWithoutLyric() {
        return LongAudioUtils.isLongAudioPlaying()
                && !isLyricAvailable();
    }

    public static boolean isSingleMode() {
        return 1 == PlayerSettings.blurLevel;
    }

    /**
     * Saves the current style only when nothing is saved yet, so the first saved style stays until
     * clearSavedAvatarType resets it. A null current style saves nothing.
     */
    public static void saveAvatarType() {
        final int saveEnterLbookModeAvatarType = LongAudioPreference.getInstance().getSaveEnterLbookModeAvatarType();
        if (saveEnterLbookModeAvatarType >= 0)//空值，因为合法的存储值从0开始
            return;
        final PlayStateHolder.BackgroundStyle style = PlayerSettings.getCurrentStyle();
        if (style != null) {
            LongAudioPreference.getInstance().setSaveEnterLbookModeAvatarType(style.value);
            if (DebugLog.isDebug)
                DebugLog.log("gehu.playerAvatar", "savePlayerAvatarType:" + style.styleName);
        }
    }

    public static void clearSavedAvatarType() {
        LongAudioPreference.getInstance().setSaveEnterLbookModeAvatarType(-1);
    }

    /**
     * Maps the stored value back to a style, and a stored -1 is passed through unchanged, so
     * callers can check hasSavedAvatarType first.
     */
    public static PlayStateHolder.BackgroundStyle restoreAvatarType() {
        final PlayStateHolder.BackgroundStyle style = PlayStateHolder.getBackgroundStyle(LongAudioPreference.getInstance().getSaveEnterLbookModeAvatarType());
        if (DebugLog.isDebug)
            DebugLog.log("gehu.playerAvatar", "restorePlayerAvatarType:" + style.styleName);
        return style;
    }

    public static boolean hasSavedAvatarType() {
        return LongAudioPreference.getInstance().getSaveEnterLbookModeAvatarType() >= 0;
    }
}
