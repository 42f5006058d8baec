package com.zaltatro.android.mv.list;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Finds MVs of the user's stored MV list (see FlowZoneUtils) by a word of their name or provider. */
public class MvListProvider {

    /** The stored MVs whose video name, provider or file name holds the keyword, in list order; all of them for an empty keyword. */
    public static List<MV> searchMvs(long userId, String keyword) {
        ArrayList<MV> all = FlowZoneUtils.queryMvs(userId, "");
        if (TextUtils.isEmpty(keyword)) {
            return all;
        }
        String needle = keyword.toLowerCase(Locale.getDefault());
        List<MV> found = new ArrayList<MV>();
        for (MV mv : all) {
            if (contains(mv.getGenre(), needle) || contains(mv.getSongName(), needle) || contains(mv.getFileName(), needle)) {
                found.add(mv);
            }
        }
        return found;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(needle);
    }
}
