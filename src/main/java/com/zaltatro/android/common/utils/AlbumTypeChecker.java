package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * The share subtype of a song (ShareSong.recognizeHash): "1" for long audio, that is audio-book
 * and radio tracks sold by auto-buy (fee types 1 and 2), "" for every other song.
 */
public final class AlbumTypeChecker {
    public static final String TYPE_LONG_AUDIO = "1";

    private AlbumTypeChecker() {
    }

    private static String ofFeeType(int feeType) {
        return feeType == 1 || feeType == 2 ? TYPE_LONG_AUDIO : "";
    }

    public static String getType(KGFile file) {
        return file == null ? "" : ofFeeType(file.getFeeType());
    }

    public static String getType(KGSong song) {
        return song == null ? "" : ofFeeType(song.getFeeType());
    }

    public static String getType(KGMusic music) {
        return music == null ? "" : ofFeeType(music.getFeeType());
    }

    /** Whether the song of a web page's or push's JSON is long audio, by its fee type ("feetype"). */
    public static boolean check(org.json.JSONObject json) {
        return json != null && isLongAudio(ofFeeType(json.optInt("feetype")));
    }

    public static boolean isLongAudio(String type) {
        return TYPE_LONG_AUDIO.equals(type);
    }

    public static boolean isEmpty(String type) {
        return TextUtils.isEmpty(type);
    }

    /** Whether the page an album was opened from (its source path) lies under the radio pages. */
    public static boolean isRadioAlbum(String sourcePath) {
        return sourcePath != null && sourcePath.contains("电台");
    }

    /** The share link of an item of the given type: a typed item (a long audio ...) carries its type as audio_type; a plain one stays as it is. */
    public static String wrapLink(String link, String type) {
        if (TextUtils.isEmpty(link) || isEmpty(type)) {
            return link;
        }
        return link + (link.contains("?") ? "&" : "?") + "audio_type=" + type;
    }
}
