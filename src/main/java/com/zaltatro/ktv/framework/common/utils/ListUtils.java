package com.zaltatro.ktv.framework.common.utils;

import java.util.Collection;

/** Checks on the lists of the sing pages and the screens that share their helpers. */
public class ListUtils {

    /** A null list counts as empty. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return !isEmpty(list);
    }
}
