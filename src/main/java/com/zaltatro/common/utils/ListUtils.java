package com.zaltatro.common.utils;

import java.util.ArrayList;
import java.util.List;

/** Small operations on lists. */
public final class ListUtils {

    private ListUtils() {
    }

    /** Moves the item at from to the index to; the items between shift by one. */
    public static <T> void moveItem(List<T> list, int from, int to) {
        if (list == null || from < 0 || from >= list.size() || to < 0 || to >= list.size() || from == to) {
            return;
        }
        list.add(to, list.remove(from));
    }

    /** The list cut into consecutive lists of at most size items (the last may hold fewer). */
    public static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        if (list == null || size <= 0) {
            return parts;
        }
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return parts;
    }
}
