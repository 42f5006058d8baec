package com.zaltatro.android.common.utils;

import com.zaltatro.framework.common.entity.FileNameInfo;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Helpers for the names and pictures that a song or MV's server data gives: splitting a
 * "singer - song.ext" file name, and filling an MV thumbnail URL template.
 */
public final class SongHashUtil {
    private static final String SEPARATOR = " - ";
    private static final int MAX_SUFFIX_LENGTH = 5;

    private SongHashUtil() {
    }

    /**
     * Splits a file name such as "Singer - Song.mp3": the singer is the part before the first
     * " - ", the track the part after it; with no separator the whole name is the track.
     */
    public static FileNameInfo parseFileName(String name) {
        String full = name == null ? "" : name.trim();
        String suffix = "";
        int dot = full.lastIndexOf('.');
        if (dot > 0 && dot < full.length() - 1) {
            String ext = full.substring(dot + 1);
            if (ext.length() <= MAX_SUFFIX_LENGTH && ext.matches("[A-Za-z0-9]+")) {
                suffix = ext;
                full = full.substring(0, dot);
            }
        }
        String singer = "";
        String track = full;
        int sep = full.indexOf(SEPARATOR);
        if (sep >= 0) {
            singer = full.substring(0, sep).trim();
            track = full.substring(sep + SEPARATOR.length()).trim();
        }
        return new FileNameInfo(full, suffix, singer, track);
    }

    public static FileNameInfo parse(String name) {
        return parseFileName(name);
    }

    public static FileNameInfo buildFileNameInfo(String name) {
        return parseFileName(name);
    }

    /**
     * Fills a thumbnail URL template from the configuration with the MV's key (hash or cover URL),
     * the width and the height, in that order (e.g. "http://host/%s_%dx%d.jpg"). A template with
     * no such fields is returned as it is; none gives "".
     */
    public static String buildThumbnailUrl(String key, int width, int height, String template) {
        if (template == null || template.length() == 0) {
            return "";
        }
        try {
            return String.format(Locale.US, template, key == null ? "" : key, width, height);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    public static String getMvThumbUrl(String hash, int width, int height, String template) {
        return buildThumbnailUrl(hash, width, height, template);
    }
}
