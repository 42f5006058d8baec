/*
 * Static helpers for trimming lists and mapping an index to layout choices.
 */
package com.zaltatro.android.audiobook.categoryRec.util;

import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class ListUtils {

    /**
     * Null or empty lists give null. Otherwise the result holds at most max items, as a subList
     * view when trimmed: five items with max 3 keep indices 0 to 2.
     */
    public static <T> List<T> limitList(List<T> list, int max) {
        if(list==null||!CollectionUtils.isNotEmpty(list))
            return null;
        List<T> ret=list;
        if (CollectionUtils.isNotEmpty(list) && list.size() > max) {
            ret = list.subList(0, max);
        }
        return ret;
    }

    /**
     * Indices outside 0 to 2 become 0.
     */
    public static int normalizeIndex(int index)
    {
        if(index>=0&&index<3)
            return index;
        else
            return 0;

    }

    public static boolean isSingleColumn(int index) {
        return index == 1;
    }

    public static int getSpanCount(int index) {
        return index==0?6:3;
    }
}
