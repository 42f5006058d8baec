/*
 * Compresses and decompresses byte arrays in memory using JZlib's ZOutputStream and ZInputStream.
 * zip writes the input through a DataOutputStream into the compressing stream and returns the
 * collected bytes. unZip reads the decompressed output in 1024-byte chunks until end of stream.
 * Both methods catch IOException and return null in that case.
 */
package com.jcraft.jzlib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sdk.SdkLoadIndicator_22;
import sdk.SdkMark;

@SdkMark(code = 22)
public class DataZipUtil {
    static {
        // Runs once, when the class is first loaded.
        SdkLoadIndicator_22.trigger();
    }

    public static byte[] zip(byte[] data, int id) {
        byte[] result = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZOutputStream gzout = new ZOutputStream(out, JZlib.Z_DEFAULT_COMPRESSION);
            DataOutputStream outstream = new DataOutputStream(gzout);
            outstream.write(data);
            outstream.flush();
            // Closing the compressing stream completes it, so the buffer holds the whole
            // compressed output before toByteArray copies it.
            gzout.close();
            result = out.toByteArray();
            out.close();
        } catch (IOException e) {
        }

        return result;
    }

    public static byte[] unZip(byte[] data) {
        byte[] result = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            ZInputStream zi = new ZInputStream(bis);
            byte[] btemp = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            while(true) {
                int size = zi.read(btemp, 0, btemp.length);
                // A return of -1 marks end of stream, so the bytes gathered so far become the
                // result.
                if(size == -1) {
                    result = out.toByteArray();
                    out.flush();
                    out.close();
                    zi.close();
                    bis.close();
                    break;
                }

                // Only the size bytes that were read are written, so a final partial chunk adds no
                // stale bytes from the buffer.
                out.write(btemp, 0, size);
            }
        } catch (IOException e) {
        }

        return result;
    }
}
