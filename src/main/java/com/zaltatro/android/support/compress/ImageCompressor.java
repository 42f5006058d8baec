package com.zaltatro.android.support.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Deflater;

/**
 * Packs the bytes of pictures that go to the picture recognition in one zlib stream, at the given
 * compression level (0 to 9), so that the upload stays small.
 */
public final class ImageCompressor {

    private ImageCompressor() {
    }

    public static byte[] compress(byte[] data, int level) throws IOException {
        Deflater deflater = new Deflater(level);
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        DeflaterOutputStream stream = new DeflaterOutputStream(out, deflater);
        try {
            stream.write(data);
            stream.finish();
        } finally {
            stream.close();
            deflater.end();
        }
        return out.toByteArray();
    }
}
