/*
 * Answers whether the device can decode HEVC video at a given width and height, and keeps each
 * answer per size in a text-file cache. A check reads the decode table; on a miss it either opens
 * a real HEVC decoder on the calling thread or marks the size pending and probes it on a
 * background thread, saving the outcome. A true answer also needs a device level from LevelProbe,
 * which scores the hardware through DeviceProfiler once per instance. Static helpers look up a
 * codec in MediaCodecList by MIME type and ask whether it accepts a frame size.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.facore.utils.CodecSupportCheck;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CodecChecker {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile CodecChecker instance = null;
    private String cacheDir = null;
    private String decodeCachePath = null;
    private CapabilityTable decodeTable;
    private String encodeCacheName = null;
    private String encodeCachePath = null;
    private CapabilityTable encodeTable;
    private LevelProbe levelProbe;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static CodecChecker getInstance() {
        if (instance == null) {
            synchronized (CodecChecker.class) {
                if (instance == null) {
                    instance = new CodecChecker();
                }
            }
        }
        return instance;
    }

    @SuppressLint({"NewApi"})
    private static MediaCodecInfo findCodec(String str, boolean z) {
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(i);
            if (codecInfoAt.isEncoder() == z) {
                for (String str2 : codecInfoAt.getSupportedTypes()) {
                    if (str2.equalsIgnoreCase(str)) {
                        return codecInfoAt;
                    }
                }
            }
        }
        return null;
    }

    @SuppressLint({"NewApi"})
    public static boolean isVideoSizeSupported(String str, boolean z, int i, int i2) {
        boolean z2;
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        try {
            MediaCodecInfo findCodec = findCodec(str, z);
            if (findCodec != null && Build.VERSION.SDK_INT >= 21) {
                MediaCodecInfo.CodecCapabilities capabilitiesForType = findCodec.getCapabilitiesForType(str);
                if (capabilitiesForType != null) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilitiesForType.getVideoCapabilities();
                    if (videoCapabilities != null) {
                        z2 = videoCapabilities.isSizeSupported(i, i2);
                        return z2;
                    }
                }
            }
            z2 = false;
            return z2;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isAvcSizeSupported(int i, int i2) {
        return isVideoSizeSupported(MediaFormat.MIMETYPE_VIDEO_AVC, false, i, i2);
    }

    /**
     * Picks the encode or decode table by z and updates the size's state under the table's lock;
     * only when z2 is set does it rewrite that table's whole file, still inside the lock, so the
     * save runs under the same lock as the update.
     */
    private void recordState(boolean z, int i, int i2, @CodecSupportCheck.CodecSupportStatus int i3, boolean z2) {
        String str;
        CapabilityTable capabilityTable;
        if (z) {
            capabilityTable = this.encodeTable;
            str = this.encodeCacheName;
        } else {
            capabilityTable = this.decodeTable;
            str = this.decodeCachePath;
        }
        // A table that has not been loaded yet is skipped, so the state is neither kept nor saved.
        if (capabilityTable != null) {
            synchronized (capabilityTable) {
                capabilityTable.setState(i, i2, i3);
                if (z2) {
                    CapabilityTable.save(capabilityTable, str);
                }
            }
        }
    }

    /**
     * Non-blocking form: for a size not seen before it starts a background probe, and this call
     * answers false.
     */
    public boolean checkDecodeSupport(int i, int i2) {
        return runDecodeCheck(i, i2, false);
    }

    /**
     * Returns false at once without a cache directory. z selects a blocking probe on this thread
     * over a background one. The answer is true only for a stored state of 2 together with a
     * device level above 0 other than 3: state 2 with level 2 gives true, while state 2 with level
     * 3 or -1 gives false.
     */
    private boolean runDecodeCheck(final int i, final int i2, boolean z) {
        if (this.cacheDir == null) {
            return false;
        }
        if (this.decodeTable == null) {
            initCaches();
        }
        int state = this.decodeTable.getState(i, i2);
        // The first call on this instance profiles the hardware, which can be slow; later calls
        // reuse the stored level.
        int probe = this.levelProbe.probe();
        // No cached result for this size: probe now, or mark it and probe in the background
        if (state == 0) {
            if (z) {
                state = probeH265Decode(i, i2);
                recordState(false, i, i2, state, true);
            } else {
                // Storing state 1 in memory first means that another check for the same size sees
                // a nonzero state and does not queue a second probe; only the final result is
                // written to disk.
                recordState(false, i, i2, 1, false);
                ThreadUtils.execute(new Runnable() {
                    public void run() {
                        CodecChecker.this.recordState(false, i, i2, CodecChecker.this.probeH265Decode(i, i2), true);
                    }
                });
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(">>>>>>>> runDecodeCheckForH265(");
        sb.append(z);
        sb.append(") level=");
        sb.append(probe);
        sb.append(", width=");
        sb.append(i);
        sb.append(", height=");
        sb.append(i2);
        sb.append(",state=");
        sb.append(state);
        log(sb.toString());
        // Every state other than 2 gives false, including 1 while a background probe is pending
        // and 3 after a failed probe.
        return state == 2 && probe > 0 && probe != 3;
    }

    @CodecSupportCheck.CodecSupportStatus
    private int probeH265Decode(int i, int i2) {
        int i3 = Build.VERSION.SDK_INT;
        int i4 = 3;
        if (i3 > 21 && isVideoSizeSupported(MediaFormat.MIMETYPE_VIDEO_HEVC, false, i, i2)) {
            MediaFormat createVideoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, i, i2);
            createVideoFormat.setInteger("color-format", 2130708361);
            MediaCodec mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
                mediaCodec.configure(createVideoFormat, null, null, 0);
                mediaCodec.start();
                // Reached only after start succeeds; an exception at any earlier step leaves the
                // result at 3.
                i4 = 2;
            } catch (Exception e) {
                Logger.error("CodecSupportCheck", MediaFormat.MIMETYPE_VIDEO_HEVC + "createVideoDecoder error:" + e.getMessage());
            }
            // A decoder that was created is torn down here; release sits in finally so it still
            // runs when stop throws, and any failure is only printed.
            if (mediaCodec != null) {
                try {
                    try {
                        mediaCodec.stop();
                    } finally {
                        mediaCodec.release();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return i4;
    }

    /**
     * Synchronized so that concurrent first checks load the tables only once; it does nothing
     * without a cache directory or when both tables already exist.
     */
    private synchronized void initCaches() {
        if (this.cacheDir != null && (this.decodeTable == null || this.encodeTable == null)) {
            try {
                File file = new File(this.cacheDir);
                // A plain file sitting at the directory path is deleted so that mkdirs can create
                // the directory in its place; failures here are printed and loading carries on.
                if (!file.isDirectory()) {
                    FileUtils2.delete(file);
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing or unreadable file yields an empty table, so every size starts at state 0.
            this.decodeTable = CapabilityTable.fromText(this.decodeCachePath);
            this.encodeTable = CapabilityTable.fromText(this.encodeCacheName);
            StringBuilder sb = new StringBuilder();
            sb.append("========= delayInit() level=");
            // parseLevel reads the level file again for this log line and also overwrites the
            // stored level field.
            sb.append(this.levelProbe.parseLevel());
            sb.append("\n265DecodeResult=\n");
            sb.append(this.decodeTable);
            sb.append("\n 265EncodeResult=\n");
            sb.append(this.encodeTable);
            log(sb.toString());
        }
    }

    private static void log(String str) {
        if (Logger.isEnabled()) {
            Logger.debug("CodecSupportCheck", Thread.currentThread().getName() + " " + str);
        }
    }

    /**
     * Holds the thresholds handed to DeviceProfiler.profile, the path of a file that stores the
     * overall level, and the level itself.
     */
    private static class LevelProbe {
        private Context appContext;
        private int codecMax;
        private int codecMin;
        private int coreMax;
        private int coreMin;
        private int freqMax;
        private int freqMin;
        private String levelText;
        private int ramMax;
        private int ramMin;
        private int resMax;
        private int resMin;
        private int screenMax;
        private int screenMin;
        private int level;
        private boolean probed;

        /**
         * A missing file or non-numeric text gives -1.
         */
        public int parseLevel() {
            try {
                this.level = Integer.parseInt(FileUtils2.readText(this.levelText).trim());
            } catch (Exception unused) {
                this.level = -1;
            }
            return this.level;
        }

        /**
         * Profiles only on the first call. The flag is set before the work starts, so a failure
         * leaves -1 in place instead of retrying. On success, the overall level at index 5 of
         * profile's result is kept and written to the level file.
         */
        public int probe() {
            if (!this.probed) {
                this.probed = true;
                try {
                    int[] profile = DeviceProfiler.profile(this.appContext, this.ramMin, this.ramMax, this.coreMin, this.coreMax, this.freqMin, this.freqMax, this.screenMin, this.screenMax, this.codecMin, this.codecMax, this.resMin, this.resMax);
                    this.level = profile[5];
                    FileUtils2.writeText(this.levelText, String.valueOf(this.level));
                } catch (Throwable th) {
                    this.level = -1;
                }
            }
            return this.level;
        }
    }

    /**
     * Maps keys such as "1280x720" to entries, loaded from and saved to a text file with one entry
     * per line.
     */
    private static class CapabilityTable {
        private HashMap<String, CapabilityEntry> entries;

        public CapabilityTable() {
            this.entries = new HashMap<>();
        }

        /**
         * Each line is parsed separately: bad lines are skipped, a size that appears twice keeps
         * its last line, and a failed read returns an empty table.
         */
        public static CapabilityTable fromText(String str) {
            CapabilityTable capabilityTable = new CapabilityTable();
            try {
                for (String parse : FileUtils2.readText(str).split("\n")) {
                    CapabilityEntry parse2 = CapabilityEntry.parse(parse);
                    if (parse2 != null) {
                        capabilityTable.entries.put(parse2.width + "x" + parse2.height, parse2);
                    }
                }
            } catch (Exception unused) {
            }
            return capabilityTable;
        }

        /**
         * Rewrites the whole file from the map, one "WxH:state" line per entry, in the HashMap's
         * iteration order, which is unsorted.
         */
        public static void save(CapabilityTable capabilityTable, String str) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, CapabilityEntry> value : capabilityTable.entries.entrySet()) {
                CapabilityEntry capabilityEntry = value.getValue();
                if (capabilityEntry != null) {
                    String format = CapabilityEntry.format(capabilityEntry);
                    if (format != null) {
                        sb.append(format);
                        sb.append("\n");
                    }
                }
            }
            FileUtils2.writeText(str, sb.toString());
        }

        @CodecSupportCheck.CodecSupportStatus
        public int getState(int i, int i2) {
            String str = i + "x" + i2;
            CapabilityEntry capabilityEntry = this.entries.get(str);
            return capabilityEntry == null ? 0 : capabilityEntry.state;
        }

        /**
         * Builds the key the same way as getState, so the two find the same entry; the first call
         * creates the entry and later calls only change its state.
         */
        public void setState(int i, int i2, @CodecSupportCheck.CodecSupportStatus int i3) {
            String str = i + "x" + i2;
            CapabilityEntry capabilityEntry = this.entries.get(str);
            if (capabilityEntry == null) {
                capabilityEntry = new CapabilityEntry();
                capabilityEntry.width = i;
                capabilityEntry.height = i2;
                this.entries.put(str, capabilityEntry);
            }
            capabilityEntry.state = i3;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, CapabilityEntry> value : this.entries.entrySet()) {
                CapabilityEntry capabilityEntry = value.getValue();
                if (capabilityEntry != null) {
                    String format = CapabilityEntry.format(capabilityEntry);
                    if (format != null) {
                        sb.append(format);
                        sb.append("\n");
                    }
                }
            }
            return sb.toString();
        }
    }

    private static class CapabilityEntry {
        public int height;
        @CodecSupportCheck.CodecSupportStatus
        public int state;
        public int width;

        /**
         * Width 1920, height 1080 and state 2 become "1920x1080:2"; a null entry gives null.
         */
        public static String format(CapabilityEntry capabilityEntry) {
            if (capabilityEntry == null) {
                return null;
            }
            return capabilityEntry.width + "x" + capabilityEntry.height + ":" + capabilityEntry.state;
        }

        /**
         * Reverses format, so "1920x1080:2" gives width 1920, height 1080 and state 2. A line
         * without ':' gives null, as does one whose size lacks an 'x' or holds a non-number,
         * through the caught exception; text after a second ':' is ignored.
         */
        public static CapabilityEntry parse(String str) {
            if (str == null) {
                return null;
            }
            String[] split = str.split(":");
            if (split == null || split.length <= 1) {
                return null;
            }
            try {
                CapabilityEntry capabilityEntry = new CapabilityEntry();
                String[] split2 = split[0].split("x");
                capabilityEntry.width = Integer.parseInt(split2[0]);
                capabilityEntry.height = Integer.parseInt(split2[1]);
                capabilityEntry.state = Integer.parseInt(split[1]);
                return capabilityEntry;
            } catch (Exception unused) {
                return null;
            }
        }
    }
}
