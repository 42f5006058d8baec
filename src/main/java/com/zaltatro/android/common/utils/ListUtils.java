package com.zaltatro.android.common.utils;

import java.util.List;

/**
 * List helpers of the adapters.
 */
public class ListUtils {

    /** Makes the target hold the source's items, in their order; a null source empties it. */
    public static <T> void replaceContent(List<T> target, List<? extends T> source) {
        if (target == null) {
            return;
        }
        target.clear();
        if (source != null) {
            target.addAll(source);
        }
    }
}
