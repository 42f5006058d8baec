/*
 * Orders KGMusic items by the string form of getSortKey, compared lexicographically and folded to
 * -1, 0 or 1.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.Comparator;

public class MusicSortKeyComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        // Any argument that is not a KGMusic throws ClassCastException here.
        return compareMusic((KGMusic) lhs, (KGMusic) rhs);
    }

    public int compareMusic(KGMusic lhs, KGMusic rhs ) {
        // The keys compare as strings, so 10 sorts before 9.
        int order = String.valueOf(lhs.getSortKey()).compareTo(String.valueOf(rhs.getSortKey()));
        if (order > 0) {
            return 1;
        } else if(order == 0) {
            return 0;
        } else{
            return -1;
        }
    }
}
