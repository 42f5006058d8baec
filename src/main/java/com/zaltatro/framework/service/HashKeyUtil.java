package com.zaltatro.framework.service;

/** Keys that name one quality of a song's file: hash, extension and quality type. */
public class HashKeyUtil {
    public static String buildKey(String hash, String extension, int qualityType) {
        StringBuilder key = new StringBuilder(hash == null ? "" : hash.toLowerCase());
        if (extension != null && !extension.isEmpty()) {
            key.append('.').append(extension);
        }
        return key.append('-').append(qualityType).toString();
    }
}
