/*
 * Prepares song search results for display. highlightEmTags wraps the text outside one
 * `<em>…</em>` pair in a font tag of the secondary skin color, and formatDuration renders a length
 * in milliseconds. decorateSongList and applyThemeColors walk each SongGroup's main song and its
 * sub-songs. Each song gets the headline and secondary colors, highlighted strings from
 * StringUtils.highlight, and tag-stripped plain strings. applyThemeColors goes through formatSong,
 * which also appends the original name and fills the styled song name, plain file-with-original
 * and plain mix text. decorateSongList builds a sub-song's mix text from the album only.
 */
package com.zaltatro.android.netmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.entity.SongGroup;

import java.util.ArrayList;

/**
 * 格式化歌曲文本、裁剪标签、高亮处理等
 */
public class SongTextFormatter {

    /**
     * Only the first `<em>` and first `</em>` are located. The em tags themselves stay in the
     * result.
     */
    public static String highlightEmTags(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        StringBuilder builder = new StringBuilder(fileName);
        int hilightColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        String emStr = "<em>";
        String emEnd = "</em>";
        int em = builder.indexOf(emStr);
        int em_end = builder.indexOf(emEnd);
        // Returns the text unchanged when the closing tag comes before the opening one, when there
        // is an opening tag with no closing tag, or when there is a closing tag with no opening
        // tag.
        if (em > em_end || (em == -1 && em_end != -1) || (em == 0 && em_end == builder.length())) {
            return builder.toString();
        }
        // Without any em tags the whole string gets the secondary color.
        if (em == -1 && em_end == -1) {
            builder.insert(builder.length(), "</font>");
            builder.insert(0, "<font color=" + hilightColor + ">");
        } else if (em == 0) {
            builder.insert(builder.length(), "</font>");
            builder.insert(em_end + 5, "<font color=" + hilightColor + ">");
        } else if (em_end == builder.length()) {
            builder.insert(em, "</font>");
            builder.insert(0, "<font color=" + hilightColor + ">");
        } else {
            builder.insert(builder.length(), "</font>");
            builder.insert(em_end + 5, "<font color=" + hilightColor + ">");

            builder.insert(em, "</font>");
            builder.insert(0, "<font color=" + hilightColor + ">");
        }
        return builder.toString();
    }

    /**
     * 格式化时长
     */
    public static String formatDuration(long ms) {
        // Zero and negative lengths both show "00:00".
        if (ms <= 0) {
            return "00:00";
        }
        return DateUtils2.formatTime(ms);
    }

    /**
     * Colors are read from the skin once and reused for every song. Each group must hold a
     * non-null main song.
     */
    public static void decorateSongList(ArrayList<SongGroup> results) {
        int hilightColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        int secondTextColorId = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

        for (int i = 0; i < results.size(); i++) {
            KGSong entity = results.get(i).getSong();
            entity.setHeadlineColor(hilightColor);
            entity.setSecondaryColor(secondTextColorId);
            StringBuilder sb = new StringBuilder();
            sb.append(entity.getSongName());
            // The album, when present, is shown as " -《album》". Otherwise a non-empty singer name
            // is shown after " - ", and otherwise the song name stands alone.
            if (!TextUtils.isEmpty(entity.getAlbumName())) {
                sb.append(" -《");
                sb.append(entity.getAlbumName());
                sb.append("》");
            } else if (!TextUtils.isEmpty(entity.getSingerName())) {
                sb.append(" - ");
                sb.append(entity.getSingerName());
            }
            String songName = entity.getFileName();
            String songNameMix = sb.toString();
            String artistName = entity.getSingerName();
            entity.setStyledFileName(StringUtils.highlight(songName, hilightColor));
            entity.setStyledMixText(StringUtils.highlight(songNameMix, hilightColor));
            entity.setStyledSingerName(StringUtils.highlight(artistName, hilightColor));

            entity.setPlainDisplayName(StringUtils.stripTags(entity.getDisplayName()));
            entity.setPlainAlbumName(StringUtils.stripTags(entity.getAlbumName()));
            entity.setPlainRemark(StringUtils.stripTags(entity.getRemark()));
            entity.setPlainSingerName(StringUtils.stripTags(entity.getSingerName()));
            ArrayList<KGSong> sub = results.get(i).getSongs();
            if (sub != null && sub.size() > 0) {
                for (int index = 0; index < sub.size(); index++) {
                    StringBuilder sbSub = new StringBuilder();
                    sbSub.append(sub.get(index).getSongName());
                    // Unlike the main song, a sub-song without an album gets no singer suffix.
                    if (!TextUtils.isEmpty(sub.get(index).getAlbumName())) {
                        sbSub.append(" -《");
                        sbSub.append(sub.get(index).getAlbumName());
                        sbSub.append("》");
                    }
                    String songNameSub = sub.get(index).getFileName();
                    String songNameMixSub = sbSub.toString();
                    String artistNameSub = sub.get(index).getSingerName();
                    sub.get(index).setStyledFileName(StringUtils.highlight(songNameSub, hilightColor));
                    sub.get(index).setStyledMixText(StringUtils.highlight(songNameMixSub, hilightColor));
                    sub.get(index).setStyledSingerName(StringUtils.highlight(artistNameSub, hilightColor));
                    sub.get(index).setHeadlineColor(hilightColor);
                    sub.get(index).setSecondaryColor(secondTextColorId);

                    sub.get(index).setPlainDisplayName(StringUtils.stripTags(sub.get(index).getDisplayName()));
                    sub.get(index).setPlainAlbumName(StringUtils.stripTags(sub.get(index).getAlbumName()));
                    sub.get(index).setPlainRemark(StringUtils.stripTags(sub.get(index).getRemark()));
                    sub.get(index).setPlainSingerName(StringUtils.stripTags(sub.get(index).getSingerName()));
                }
            }
        }
    }

    /**
     * Gives main songs and sub-songs the same treatment through formatSong.
     */
    public static void applyThemeColors(ArrayList<SongGroup> results) {
        int hilightColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
        int secondTextColorId = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

        for (int i = 0; i < results.size(); i++) {
            KGSong parentSong = results.get(i).getSong();
            formatSong(hilightColor, secondTextColorId, parentSong);
            ArrayList<KGSong> sub = results.get(i).getSongs();
            if (sub != null && sub.size() > 0) {
                for (int index = 0; index < sub.size(); index++) {
                    KGSong subSong = sub.get(index);
                    formatSong(hilightColor, secondTextColorId, subSong);
                }
            }
        }
    }

    private static void formatSong(int hilightColor, int secondTextColorId, KGSong entity) {
        entity.setHeadlineColor(hilightColor);
        entity.setSecondaryColor(secondTextColorId);

        StringBuilder sb = new StringBuilder();
        sb.append(entity.getSongName());
        if (!TextUtils.isEmpty(entity.getAlbumName())) {
            sb.append(" -《");
            sb.append(entity.getAlbumName());
            sb.append("》");
        } else if (!TextUtils.isEmpty(entity.getSingerName())) {
            sb.append(" - ");
            sb.append(entity.getSingerName());
        }
        String songName = entity.getFileName();
        String songNameMix = sb.toString();
        String artistName = entity.getSingerName();
        String ogName = entity.getOriginalName();

        // The styled file name uses the em-highlighted original name. The plain version built
        // below uses the raw original name before tags are stripped.
        String ogAlbum2Highlight = highlightEmTags(ogName);
        String ogAlbum = songName;
        // With no original name the file name is used alone, with no trailing space.
        if (!TextUtils.isEmpty(ogAlbum2Highlight)) {
            ogAlbum += " " + ogAlbum2Highlight;
        }
        String ogAlbum2 = songName;
        if (!TextUtils.isEmpty(ogName)) {
            ogAlbum2 += " " + ogName;
        }

        entity.setStyledFileName(StringUtils.highlight(ogAlbum, hilightColor));
        entity.setStyledMixText(StringUtils.highlight(songNameMix, hilightColor));
        entity.setStyledSingerName(StringUtils.highlight(artistName, hilightColor));
        entity.setStyledSongName(StringUtils.highlight(entity.getSongName(), hilightColor));

        entity.setPlainDisplayName(StringUtils.stripTags(entity.getDisplayName()));
        entity.setPlainAlbumName(StringUtils.stripTags(entity.getAlbumName()));
        entity.setPlainRemark(StringUtils.stripTags(entity.getRemark()));
        entity.setPlainSingerName(StringUtils.stripTags(entity.getSingerName()));
        entity.setPlainFileNameWithOriginal(StringUtils.stripTags(ogAlbum2));
        // The same mix text that was highlighted above is stored here with its tags stripped.
        entity.setPlainMixText(StringUtils.stripTags(sb.toString()));
    }
}
