/*
 * Joins a header with the serialized frames of a list of entities into one byte array, and
 * separately decodes base-62 strings. The header is built again on each call from the configured
 * SDK version, the cached oid and the process name.
 */
package com.zaltatro.datacollect.bi.senter;

import com.zaltatro.datacollect.DataCollectSdk;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.datacollect.base.cache.CacheManager;
import com.zaltatro.datacollect.net.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 封包，生成数据格式
 */
public class PacketEncoder {

    /**
     * A null list yields null and an empty list yields only the header; if an IOException stops
     * writing, whatever was already written is still returned.
     */
    public static byte[] encodePackets(List<CsccEntity> entities) {
        if (entities == null) {
            return null;
        }
        // 数据包头信息
        byte[] headers = buildHeader();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            bao.write(headers);
            for (int i = 0; i < entities.size(); i++) {
                CsccEntity entity = entities.get(i);
                byte[] packet = entity.serialize();
                if (null != packet) {
                    bao.write(packet);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bao.toByteArray();
    }

    //some constants.
    private static int base = 62;
    private static String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Each character's index in alphabet is weighted by 62 raised to its distance from the end,
     * e.g. "1A" gives 1*62 + 10 = 72.
     */
    public static long decodeBase62(String s) {
        long result = 0;
        s = s.replace("^0*", "");
        for (int i = 0; i < s.length(); ++i) {
            long digit = alphabet.indexOf(s.charAt(i));
            result += digit * Math.pow(base, (s.length() - i - 1));
        }
        return result;
    }

    /**
     * 构建数据包头
     */
    private static byte[] buildHeader() {
        // Falls back to 0 when the configured version string is not a valid short; the process
        // name is parsed without a guard, so a non-numeric name throws NumberFormatException out
        // of encodePackets.
        short sdkVersion = 0;
        try {
            sdkVersion = Short.parseShort(DataConfig.sdkVersion);
        } catch (Exception te) {
            te.printStackTrace();
        }
        int oid = CacheManager.getInstance().getOid();
        Short cppid = Short.parseShort(DataCollectSdk.processName);
        byte flag = 9;
        int logCount = 0;

        int[] records = new int[4];

        int flagLen = 1;

        byte[] empty = new byte[0];

        // With the empty array and a log count of zero this is 0 + 42 + 1 + 0 = 43.
        short namelen = (short) (empty.length + 42 + flagLen + logCount);

        byte[] vo = empty;

        vo = ByteUtil.appendShort(vo, namelen);
        vo = ByteUtil.appendByte(vo, flag);
        vo = ByteUtil.appendInts(vo, records);
        vo = ByteUtil.appendLong(vo, 0l);
        vo = ByteUtil.appendInt(vo, logCount);

        byte[] imei = new byte[0];

        vo = ByteUtil.appendByte(vo, (byte) imei.length);

        vo = ByteUtil.appendString(vo, "");

        vo = ByteUtil.appendShort(vo, sdkVersion);
        vo = ByteUtil.appendInt(vo, oid);
        vo = ByteUtil.appendShort(vo, cppid);
        byte state = (byte) (empty.length);
        vo = ByteUtil.appendByte(vo, state);
        vo = ByteUtil.appendBytes(vo, empty);

        vo = ByteUtil.appendInt(vo, 0);
        return vo;
    }

}
