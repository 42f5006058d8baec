package com.zaltatro.fanxing.pro.getstream;

/**
 * The user agent that the stream-address requests send as "ua": the platform's own HTTP agent
 * string, or "" where the platform gives none.
 */
public final class StreamUaHelper {
    private StreamUaHelper() {
    }

    public static String getUa() {
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
