package com.zaltatro.common.filemanager.protocol;

/**
 * What a song url request tells the url server besides the song: whether the charge interface is
 * asked (needCharge, e.g. for a coupon or a cache voucher), the behavior ("play", "download"), the
 * module and page that asked, the album the song belongs to and the kind of source (type 20 a
 * cloud file).
 */
public class SongPlayParams {
    /** The params that requests without params of their own share. */
    public static final SongPlayParams DEFAULT = new SongPlayParams();
    /** The same shared params, under the name the player uses. */
    public static final SongPlayParams SHARED = DEFAULT;

    public int type;
    public boolean needCharge;
    public String behavior;
    public String module;
    public String page;
    public String albumId;
    public long albumAudioId;
    public long audioId;

    public static SongPlayParams copy(SongPlayParams params) {
        SongPlayParams copy = new SongPlayParams();
        if (params != null) {
            copy.type = params.type;
            copy.needCharge = params.needCharge;
            copy.behavior = params.behavior;
            copy.module = params.module;
            copy.page = params.page;
            copy.albumId = params.albumId;
            copy.albumAudioId = params.albumAudioId;
            copy.audioId = params.audioId;
        }
        return copy;
    }

    /** With enabled the request goes to the charge interface. */
    public SongPlayParams setEnabled(boolean enabled) {
        this.needCharge = enabled;
        return this;
    }

    /** A coupon is spent through the charge interface, so coupon mode turns it on. */
    public SongPlayParams setCouponMode(boolean couponMode) {
        if (couponMode) {
            setEnabled(true);
        }
        return this;
    }

    public SongPlayParams setBehavior(String behavior) {
        this.behavior = behavior;
        return this;
    }

    public SongPlayParams setModule(String module) {
        this.module = module;
        return this;
    }

    public SongPlayParams setPage(String page) {
        this.page = page;
        return this;
    }
}
