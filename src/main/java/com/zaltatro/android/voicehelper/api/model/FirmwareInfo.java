package com.zaltatro.android.voicehelper.api.model;

/**
 * The firmware service's answer for a device's product and version: whether a newer firmware
 * exists, and that firmware's version, address, size and MD5.
 */
public class FirmwareInfo {
    private boolean hasNew;
    private Info info;

    public FirmwareInfo(boolean hasNew, Info info) {
        this.hasNew = hasNew;
        this.info = info;
    }

    public boolean hasNew() {
        return hasNew && info != null;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private final int version;
        private final String url;
        private final long size;
        private final String md5;

        public Info(int version, String url, long size, String md5) {
            this.version = version;
            this.url = url;
            this.size = size;
            this.md5 = md5;
        }

        public int getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }
    }
}
