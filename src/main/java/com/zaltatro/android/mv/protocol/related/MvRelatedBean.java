package com.zaltatro.android.mv.protocol.related;

/**
 * One MV of the related-MV answer, under the answer's own key names: its id, name, singer,
 * picture, play count (track), length in milliseconds, the H.264 files' hashes, and the goods it
 * is sold as.
 */
public class MvRelatedBean {
    private String mv_id;
    private String _exp;
    private String mv_name;
    private String singer_name;
    private String thumb;
    private String track;
    private String intro;
    private int remark;
    private String user_id;
    private String history_heat;
    private int timelength;
    private H264 h264;
    private GoodsInfo goods_info;

    public String getMv_id() {
        return mv_id;
    }

    public String get_exp() {
        return _exp;
    }

    public String getMv_name() {
        return mv_name;
    }

    public String getSinger_name() {
        return singer_name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTrack() {
        return track;
    }

    public String getIntro() {
        return intro;
    }

    public int getRemark() {
        return remark;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getHistory_heat() {
        return history_heat;
    }

    public int getTimelength() {
        return timelength;
    }

    public H264 getH264() {
        return h264;
    }

    public GoodsInfo getGoods_info() {
        return goods_info;
    }

    /** The hashes of the H.264 files by quality. */
    public static class H264 {
        private String sd_hash;
        private String ld_hash;

        public String getSd_hash() {
            return sd_hash;
        }

        public String getLd_hash() {
            return ld_hash;
        }
    }

    /** How the MV is sold. */
    public static class GoodsInfo {
        private int pay_type;

        public int getPay_type() {
            return pay_type;
        }
    }
}
