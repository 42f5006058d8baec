/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip of request and response bodies. */
public final class GzipUtil {
    private GzipUtil() {
    }

    public static byte[] compress(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DecompressException {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new DecompressException(e);
        }
    }

    /** The data isn't valid gzip. */
    public static class DecompressException extends Exception {
        public DecompressException(Throwable cause) {
            super(cause);
        }
    }
}
