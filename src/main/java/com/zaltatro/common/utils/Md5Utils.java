package com.zaltatro.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digestHex(byte[] data) {
        return data == null ? "" : toHex(md5().digest(data));
    }

    /** The MD5 of the text's bytes in the given charset; "" for null. */
    public static String getMd5(String text, String charset) {
        if (text == null) {
            return "";
        }
        try {
            return digestHex(charset == null ? text.getBytes("UTF-8") : text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(e);
            return digestHex(text.getBytes());
        }
    }

    public static String getMd5(String text) {
        return getMd5(text, "UTF-8");
    }

    public static String md5(String text) { return getMd5(text); }
    public static String md5Hex(String text) { return getMd5(text); }
    public static String toMd5(String text) { return getMd5(text); }

    /** The MD5 of a file's content; null when it can't be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = md5();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        } finally {
            CursorUtils.closeQuietly(in);
        }
    }

    public static String getFileMd5(String path) {
        return path == null ? null : getFileMd5(new File(path));
    }

    // ---- the same through an instance, as some callers hold one

    public String digest(String text) {
        return getMd5(text);
    }

    /** The same in UTF-8. */
    public String encode(String text) {
        return encode(text, "UTF-8");
    }

    public String encode(String text, String charset) {
        return getMd5(text, charset);
    }
}
