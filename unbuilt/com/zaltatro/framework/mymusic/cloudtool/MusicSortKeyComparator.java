package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.Comparator;

/**
 * Raw Comparator; both arguments are cast to KGMusic, so any other type throws ClassCastException.
 */
public class MusicSortKeyComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareMusic((KGMusic) lhs, (KGMusic) rhs);
    }

    public int compareMusic(KGMusic lhs, KGMusic rhs ) {
        // Ascending by sort key; equal keys return 0, so their order depends on the sort used.
        if (lhs.getSortKey() > rhs.getSortKey()) {
            return 1;
        } else if(lhs.getSortKey() == rhs.getSortKey()) {
            return 0;
        } else{
            return -1;
        }
    }
}
