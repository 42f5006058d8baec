package com.zaltatro.common.utils;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Names in Latin letters for sorting and search: a Chinese name as its pinyin, and the initials
 * of its syllables.
 */
public final class SongNameSplitter {

    private static Transliterator toLatin;

    private SongNameSplitter() {
    }

    private static synchronized String latin(String text) {
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(text);
    }

    /** The name's pinyin, lower case, without spaces; "" for null. */
    public static String toPinyin(String name) {
        if (name == null) {
            return "";
        }
        return latin(name).replace(" ", "").toLowerCase(Locale.US);
    }

    /** {pinyin, initials}: "周杰伦" gives {"zhoujielun", "zjl"}. */
    public static String[] split(String name) {
        if (name == null || name.length() == 0) {
            return new String[] {"", ""};
        }
        StringBuilder full = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < name.length(); ) {
            int cp = name.codePointAt(i);
            String part = latin(new String(Character.toChars(cp))).trim().toLowerCase(Locale.US);
            if (part.length() > 0) {
                full.append(part);
                initials.append(part.charAt(0));
            }
            i += Character.charCount(cp);
        }
        return new String[] {full.toString(), initials.toString()};
    }
}
