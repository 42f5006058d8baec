/*
 * Deflates a byte array into a zlib stream held in memory.
 */
package com.zaltatro.datacollect.net;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ZlibUtil {

    /**
     * inStr为要压缩的数据，level 未使用，始终使用默认压缩级别
     *
     * @return null 如果压缩失败 否则返回压缩后的byte[]
     */
    public static byte[] compress(byte[] inStr, int level) {
        byte[] outStr = null;
        try {
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            ZOutputStream zStream = new ZOutputStream(byteout, JZlib.Z_DEFAULT_COMPRESSION);
            DataOutputStream out = new DataOutputStream(zStream);
            out.write(inStr);
            out.flush();
            // Closing the zlib stream finishes it and writes its trailer before the buffer is
            // read; reading first would give cut-short data.
            zStream.close();
            outStr = byteout.toByteArray();
            byteout.close();
        } catch (IOException e) {
            // Only IOException is caught; a null input throws instead of returning null.
            outStr = null;
        }
        return outStr;
    }
}
