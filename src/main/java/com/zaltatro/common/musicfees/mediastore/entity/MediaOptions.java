/*
 * Holds four boolean flags, all false by default, set through setters that return this so calls
 * can be chained.
 */
package com.zaltatro.common.musicfees.mediastore.entity;

public class MediaOptions {
    private boolean offline; // 是否包含离线
    private boolean lossless; // 是否包含无损
    private boolean cached; // 是否包含缓存
    private boolean vip = false; // 是否已经是VIP

    public boolean getVip() {
        return vip;
    }

    public MediaOptions setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

    public boolean getCached() {
        return cached;
    }

    public MediaOptions setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public boolean getOffline() {
        return offline;
    }

    public MediaOptions setOffline(boolean offline) {
        this.offline = offline;
        return this;
    }

    public boolean getLossless() {
        return lossless;
    }

    public MediaOptions setLossless(boolean lossless) {
        this.lossless = lossless;
        return this;
    }

    public MediaOptions copy() {
        // Builds an independent instance with the same four flags, so changing the copy leaves the
        // original as it was.
        return new MediaOptions().setOffline(getOffline()).setLossless(getLossless()).setCached(getCached()).setVip(getVip());
    }

    /**
     * Equivalent to new MediaOptions(), with all four flags false.
     */
    public static MediaOptions create() {
        return new MediaOptions();
    }
}
