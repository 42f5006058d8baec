package com.zaltatro.common.network.util;

import org.apache.http.Header;

/** Reading HTTP headers. */
public final class HeaderUtils {

    private HeaderUtils() {
    }

    /** The value of the first header named name (case ignored), or null when there is none. */
    public static String getHeaderValue(String name, Header[] headers) {
        if (name == null || headers == null) {
            return null;
        }
        for (Header header : headers) {
            if (header != null && name.equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
