package com.zaltatro.fanxing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/** Gzip of request bodies. */
public final class GzipUtil {
    private GzipUtil() {
    }

    /** The text in the given charset, gzip-compressed. */
    public static byte[] gzip(String text, String charset) throws IOException {
        if (text == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(text.getBytes(charset));
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
