package com.zaltatro.framework.scan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Names made of a hash: a name is encoded as the 32 hex digits of its MD5, and a folder named so
 * (as chat apps name their media caches) is recognised by that form.
 */
public class NameHashUtil {
    private static final int HASH_LENGTH = 32;

    /** The MD5 of the name in 32 lowercase hex digits; "" for null. */
    public static String encode(String name) {
        if (name == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(HASH_LENGTH);
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Whether the last part of the path is 32 hex digits, the form encode gives. */
    public static boolean isHashName(String path) {
        if (path == null) {
            return false;
        }
        String name = path;
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.length() != HASH_LENGTH) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (Character.digit(name.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
