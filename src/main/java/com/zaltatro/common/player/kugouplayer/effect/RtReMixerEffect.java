/*
 * Wraps an audio effect created with id 23 and controls it by packing Java values into byte arrays
 * for setParameter and unpacking byte arrays from getParameter. Construction already switches on
 * the middle channel and the IO filter. setEnabled loads the native library before the effect is
 * enabled. The public constants mirror the parameter ids that the methods pass as literals.
 */
package com.zaltatro.common.player.kugouplayer.effect;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RtReMixerEffect extends AudioEffect {
    /**
     * P_GET_ values are passed to getParameter and P_SET_ values to setParameter, so equal numbers
     * in the two groups, such as 2, belong to different calls.
     */
    public static final int P_CLEAN_SET_TRACK_VOLUME = 5;
    public static final int P_GET_BPM = 0;
    public static final int P_GET_BPM_FLOAT = 2;
    public static final int P_GET_TRACK_BPM = 1;
    public static final int P_SET_BPM = 2;

    public static final int P_SET_BPM_FLOAT = 6;

    public static final int P_SET_EnableIOFilter = 8;

    public static final int P_SET_EnableMiddleChannel = 7;
    public static final int P_SET_PACK_INFO = 0;

    public static final int P_SET_SAMPLE_TRACKS_VOLUME = 4;
    public static final int P_SET_TRACK_INFO = 1;

    public static final int P_SET_TRACK_VOLUME = 3;
    protected static final Charset PATH_CHARSET = Charset.forName("UTF-8");

    /**
     * The constructor calls enableMiddleChannel with enable on, dry 0.94 and wet 0.85, then
     * enableIOFilter(true), and ignores both return codes.
     */
    public RtReMixerEffect() {
        super(23);
        enableMiddleChannel(true, 0.94f, 0.85f);
        enableIOFilter(true);
    }

    /**
     * Returns -101 without calling setParameter when rootPath or version is empty. A null or empty
     * fileNameArray only drops the file name entries.
     */
    public int setPackInfo(String rootPath, String version, String[] fileNameArray) {
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(version)) {
            return -101;
        }
        // Each entry is written as a length-prefixed byte string
        byte[] rootPathByte = rootPath.getBytes(PATH_CHARSET);
        byte[] versionByte = version.getBytes(PATH_CHARSET);
        // The size is two 4-byte prefixes plus both strings. For example, rootPath "ab" (2 bytes)
        // and version "1" (1 byte) give 11, and files "x" and "yz" then add 5 and 6, for 22.
        int length = rootPathByte.length + 4 + 4 + versionByte.length + 0;
        List<byte[]> fileNameByteList = new ArrayList<>();
        if (!(fileNameArray == null || fileNameArray.length <= 0)) {
            for (String fileName : fileNameArray) {
                byte[] fileNameByte = fileName.getBytes(PATH_CHARSET);
                fileNameByteList.add(fileNameByte);
                length += fileNameByte.length + 4;
            }
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        // Lengths and values are written in the device's native byte order, so whatever reads the
        // array must use that order too.
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.putInt(rootPathByte.length);
        byteBuffer.put(rootPathByte);
        byteBuffer.putInt(versionByte.length);
        byteBuffer.put(versionByte);
        for (byte[] bytes : fileNameByteList) {
            byteBuffer.putInt(bytes.length);
            byteBuffer.put(bytes);
        }
        return setParameter(0, byteBuffer.array());
    }

    /**
     * All four strings are required and any empty one returns -101. They are packed root path
     * first, then the spectral peaks, key and tempo file names.
     */
    public int setTrackInfo(String rootPath, String spectralPeaksFileName, String keyFileName, String tracknTempoFileName) {
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(spectralPeaksFileName) || TextUtils.isEmpty(keyFileName) || TextUtils.isEmpty(tracknTempoFileName)) {
            return -101;
        }
        List<byte[]> fileNameByteList = new ArrayList<>();
        int length = 0;
        for (String path : new String[]{rootPath, spectralPeaksFileName, keyFileName, tracknTempoFileName}) {
            byte[] fileNameByte = path.getBytes(PATH_CHARSET);
            fileNameByteList.add(fileNameByte);
            // Byte lengths of 10, 5, 3 and 7 give 14 + 9 + 7 + 11 = 41 bytes.
            length += fileNameByte.length + 4;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        byteBuffer.order(ByteOrder.nativeOrder());
        for (byte[] bytes : fileNameByteList) {
            byteBuffer.putInt(bytes.length);
            byteBuffer.put(bytes);
        }
        return setParameter(1, byteBuffer.array());
    }

    public int setBPM(int bpm) {
        return setParameter(2, bpm);
    }

    /**
     * Packs an 8-byte record under id 3: the track index as an int, then the volume as a float.
     */
    public int setRtReMixerVolume(int trackIndex, float volume) {
        ByteBuffer buffer =ByteBuffer.allocate(4 + 4);

        buffer.order(ByteOrder.nativeOrder());
        buffer.putInt(trackIndex);
        buffer.putFloat(volume);
        return setParameter(3, buffer.array());
    }

    public int setSampleTracksVolume(float volume) {
        ByteBuffer buffer =ByteBuffer.allocate(4);

        buffer.order(ByteOrder.nativeOrder());
        buffer.putFloat(volume);
        return setParameter(4, buffer.array());
    }

    /**
     * Takes no arguments and sends id 5 with the int 0.
     */
    public int cleanSetVolume() {
        return setParameter(5, 0);
    }

    public int setBPMFloat(float bpm) {
        ByteBuffer buffer =ByteBuffer.allocate(4 );

        buffer.order(ByteOrder.nativeOrder());
        buffer.putFloat(bpm);
        return setParameter(6, buffer.array());
    }


    /**
     * The 12-byte payload is an int flag (1 or 0), then the dry and wet floats.
     */
    public int enableMiddleChannel(boolean enable, float dry, float wet) {
        ByteBuffer buffer =ByteBuffer.allocate(4 + 4 + 4);

        buffer.order(ByteOrder.nativeOrder());
        buffer.putInt(enable ? 1 : 0);
        buffer.putFloat(dry);
        buffer.putFloat(wet);
        return setParameter(7, buffer.array());
    }

    public int enableIOFilter(boolean enable) {
      return setParameter(8, enable ? 1 : 0);
    }

    /**
     * The reply must be at least 12 bytes long: the first two ints are skipped and the third is
     * returned. A null or shorter reply gives 0.
     */
    public int getBPM() {
        byte[] data = getParameter(0, 0);
        if (data == null || data.length < 12) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.nativeOrder());
        buffer.getInt();
        buffer.getInt();
        return buffer.getInt();
    }

    /**
     * Same layout and 12-byte check as getBPM, but reads id 1.
     */
    public int getTrackBPM() {
        byte[] data = getParameter(1, 0);
        if (data == null || data.length < 12) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.nativeOrder());
        buffer.getInt();
        buffer.getInt();
        return buffer.getInt();
    }

    /**
     * Same 12-byte check as getBPM, but the third 4-byte field is read as a float.
     */
    public float getBPMFloat() {
        byte[] data = getParameter(2, 0);
        if (data == null || data.length < 12) {
            return 0;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.nativeOrder());
        buffer.getInt();
        buffer.getInt();
        return buffer.getFloat();
    }
    @Override
    public int setEnabled(boolean enabled) {
        if (enabled) {
            EffectInstanceCreator.loadLibrary(23);
        }
        return super.setEnabled(enabled);
    }
}
