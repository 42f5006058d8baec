/*
 * Builds byte arrays by packing short, int and long values big-endian and by appending them, UTF-8
 * strings or raw bytes to an existing array. Each append returns a new, longer array and leaves
 * the source unchanged, so callers must keep the returned array.
 */
package com.zaltatro.datacollect.net;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ByteUtil {
    public static byte[] shortToBytes(short v) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            // The first byte takes the highest bits: for 0x0102, i=0 shifts by 8 to give 0x01, and
            // i=1 shifts by 0 to give 0x02.
            int offset = (buf.length - (i + 1)) * 8;
            // The mask keeps the low 8 bits, so a negative value such as -1 yields 0xFF in every
            // byte.
            buf[i] = (byte) ((v >> offset) & 0xFF);
        }
        return buf;
    }

    public static byte[] intToBytes(int v) {
        byte[] buf = new byte[4];
        for (int i = 0; i < buf.length; i++) {
            int offset = (buf.length - (i + 1)) * 8;
            buf[i] = (byte) ((v >> offset) & 0xFF);
        }
        return buf;
    }

    public static byte[] longToBytes(long v) {
        byte[] buf = new byte[8];
        for (int i = 0; i < buf.length; i++) {
            int offset = (buf.length - (i + 1)) * 8;
            buf[i] = (byte) ((v >> offset) & 0xFF);
        }
        return buf;
    }

    public static byte[] appendInt(byte[] src, int data) {
        byte[] tmp = intToBytes(data);
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendLong(byte[] src, long data) {
        byte[] tmp = longToBytes(data);
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendShort(byte[] src, short data) {
        byte[] tmp = shortToBytes(data);
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendString(byte[] src, String data) {
        byte[] tmp = new byte[0];
        try {
            // If the charset is unsupported, tmp stays empty and src is copied unchanged; a null
            // string throws instead.
            tmp = data.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendByte(byte[] src, byte data) {
        byte[] tmp = new byte[]{data};
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendBytes(byte[] src, byte[] data) {
        byte[] tmp = data;
        byte[] dst = Arrays.copyOf(src, src.length + tmp.length);
        System.arraycopy(tmp, 0, dst, src.length, tmp.length);
        return dst;
    }

    public static byte[] appendInts(byte[] src, int[] data) {
        // Each step copies the whole array again, and the result grows by four bytes per int; an
        // empty int array returns src itself.
        for (int tmp : data) {
            src = ByteUtil.appendInt(src, tmp);
        }
        return src;
    }

}
