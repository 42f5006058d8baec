/*
 * In-memory zlib compression and decompression of byte arrays through the JDK Deflater and
 * Inflater streams. Both methods return null instead of throwing when the stream work fails.
 */
package talvarix.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ZlibUtil {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * finish() must come before toByteArray(): it writes the remaining compressed data and the
     * trailer, so skipping it yields truncated output. A null array makes write() throw, and the
     * method returns null.
     */
    public static byte[] compress(final byte[] array) {
        byte[] byteArray = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
        try {
            deflaterOutputStream.write(array);
            deflaterOutputStream.finish();
            byteArray = byteArrayOutputStream.toByteArray();
            return byteArray;
        } catch (Exception ex2) {
        } finally {
            try {
                byteArrayOutputStream.close();
                deflaterOutputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return byteArray;
    }

    /**
     * Reads the inflated stream until -1 and returns all of it; malformed or truncated zlib data
     * leads to null. A null argument throws NullPointerException from the ByteArrayInputStream
     * constructor, which sits outside the try.
     */
    public static byte[] decompress(final byte[] b) {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
        final InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // a zero-length buffer would make read() return 0 forever
            final byte[] array = new byte[Math.max(b.length, 1)];
            while (true) {
                final int read = inflaterInputStream.read(array);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(array, 0, read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            return byteArray;
        } catch (Exception ex2) {
        } finally {
            try {
                byteArrayInputStream.close();
                inflaterInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
