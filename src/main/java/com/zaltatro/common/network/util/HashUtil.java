package com.zaltatro.common.network.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes names for use in keys and cache paths. */
public final class HashUtil {

    private HashUtil() {
    }

    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
