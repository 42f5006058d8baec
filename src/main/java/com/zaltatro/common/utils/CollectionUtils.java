package com.zaltatro.common.utils;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Null and empty both give 0.
     */
    public static int sizeOf(Collection collection) {
        if (collection == null || collection.isEmpty()) {
            return 0;
        }
        return collection.size();
    }

    /**
     * Returns null for a null or empty list or an out-of-range index; a stored null element is
     * indistinguishable.
     */
    public static <T> T getItem(List<T> list, int i) {
        if (isEmpty(list) || i < 0 || i >= list.size()) {
            return null;
        }
        return list.get(i);
    }
}
