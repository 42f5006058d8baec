package com.zaltatro.android.userCenter.newest.tuhao.entity;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.List;

/**
 * The answer of the big spender's followers request (read by Gson, field names as the server sends
 * them): a status, and a page of the fans who took the spender's gifts, with how many there are in
 * all.
 */
public class TuHaoFollowersEntity implements PtcBaseEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements PtcBaseEntity {
        private int total_count;
        private List<FansBean> fans;

        public int getTotal_count() {
            return total_count;
        }

        public List<FansBean> getFans() {
            return fans;
        }

        /** One fan: who, when the gift was taken, what it brought and the fan's VIP state. */
        public static class FansBean implements PtcBaseEntity {
            private long fans_id;
            private String nick;
            private String icon;
            private int gender;
            private String tm;
            private List<RewardBean> reward;
            private VipInfoBean vip_info;

            public long getFans_id() {
                return fans_id;
            }

            public String getNick() {
                return nick;
            }

            public String getIcon() {
                return icon;
            }

            public int getGender() {
                return gender;
            }

            public String getTm() {
                return tm;
            }

            public List<RewardBean> getReward() {
                return reward;
            }

            public VipInfoBean getVip_info() {
                return vip_info;
            }

            /** A reward of the gift: its type (1 VIP days, 2 albums) and how many. */
            public static class RewardBean implements PtcBaseEntity {
                private int type;
                private int quota;

                public int getType() {
                    return type;
                }

                public int getQuota() {
                    return quota;
                }
            }

            public static class VipInfoBean implements PtcBaseEntity {
                private int vip_type;
                private int m_type;
                private int y_type;
                private VipextinfoBean vipextinfo;

                public int getVip_type() {
                    return vip_type;
                }

                public int getM_type() {
                    return m_type;
                }

                public int getY_type() {
                    return y_type;
                }

                public VipextinfoBean getVipextinfo() {
                    return vipextinfo;
                }

                public static class VipextinfoBean implements PtcBaseEntity {
                    private int svip_level;
                    private int svip_score;

                    public int getSvip_level() {
                        return svip_level;
                    }

                    public int getSvip_score() {
                        return svip_score;
                    }
                }
            }
        }
    }
}
