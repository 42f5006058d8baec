package com.zaltatro.fanxing.util;

import java.security.SecureRandom;

/** Small helpers of the live-service statistics. */
public class FsStatUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random string of letters and digits of the given length ("" for none). */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** Records a failure code ("fs") of a live-service request in the statistics log; blank codes are skipped. */
    public static void report(String fs) {
        if (fs == null || fs.trim().isEmpty()) {
            return;
        }
        FxLog.i("FsStat", "fs=" + fs);
    }
}
