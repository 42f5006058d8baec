package com.zaltatro.fanxing.util;

import java.util.List;

/**
 * List helpers of the live pages.
 */
public class ListUtils {
    /** The items' texts joined with the separator; "" for a null or empty list. */
    public static String join(List<?> items, String separator) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(item);
        }
        return sb.toString();
    }
}
