package com.zaltatro.android.mymusic.localmusic.pinyin;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversion entries that PinyinConverter stores, one "traditional=simplified" line per
 * character. They come from the platform's ICU (its Hant-Hans transliterator, Android 10 and
 * later): every CJK ideograph (U+3400 to U+9FFF) that it changes gives an entry. Before Android 10
 * the platform has no transliterator and the list is empty.
 */
public class PinyinData {
    private static final int FIRST_IDEOGRAPH = 0x3400;
    private static final int LAST_IDEOGRAPH = 0x9FFF;

    public String[] getEntries() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[0];
        }
        Transliterator transliterator = Transliterator.getInstance("Hant-Hans");
        List<String> entries = new ArrayList<String>();
        for (int c = FIRST_IDEOGRAPH; c <= LAST_IDEOGRAPH; c++) {
            String traditional = String.valueOf((char) c);
            String simplified = transliterator.transliterate(traditional);
            if (!traditional.equals(simplified)) {
                entries.add(traditional + "=" + simplified);
            }
        }
        return entries.toArray(new String[entries.size()]);
    }
}
