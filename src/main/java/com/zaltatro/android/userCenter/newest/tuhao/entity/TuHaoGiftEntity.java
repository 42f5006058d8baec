package com.zaltatro.android.userCenter.newest.tuhao.entity;

import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The reply of the redpacket info request (status 1 is success): the topic (album) redpackets and
 * the vip redpackets a user gives away, each with its counts and the earliest one still open.
 */
public class TuHaoGiftEntity implements INotObfuscateEntity {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements INotObfuscateEntity {
        private TopicRedpacketBean topic_redpacket;
        private VipRedpacketBean vip_redpacket;

        public TopicRedpacketBean getTopic_redpacket() {
            return topic_redpacket;
        }

        public VipRedpacketBean getVip_redpacket() {
            return vip_redpacket;
        }

        public static class TopicRedpacketBean implements INotObfuscateEntity {
            private int total;
            private int remain;
            private EarliestBean earliest;

            public int getTotal() {
                return total;
            }

            public int getRemain() {
                return remain;
            }

            public EarliestBean getEarliest() {
                return earliest;
            }

            public static class EarliestBean implements INotObfuscateEntity {
                private String album_name;
                private String author_name;
                private int media_id;
                private String cover;
                private int limit_type;
                private String redpacket_id;
                private String receive_key;
                private int qualf;
                private int qualf_code;

                public String getAlbum_name() {
                    return album_name;
                }

                public String getAuthor_name() {
                    return author_name;
                }

                public int getMedia_id() {
                    return media_id;
                }

                public String getCover() {
                    return cover;
                }

                public int getLimit_type() {
                    return limit_type;
                }

                public String getRedpacket_id() {
                    return redpacket_id;
                }

                public String getReceive_key() {
                    return receive_key;
                }

                public int getQualf() {
                    return qualf;
                }

                public int getQualf_code() {
                    return qualf_code;
                }
            }
        }

        public static class VipRedpacketBean implements INotObfuscateEntity {
            private int total;
            private int remain;
            private int remain_days;
            private int total_days;
            private EarliestBean earliest;

            public int getTotal() {
                return total;
            }

            public int getRemain() {
                return remain;
            }

            public int getRemain_days() {
                return remain_days;
            }

            public int getTotal_days() {
                return total_days;
            }

            public EarliestBean getEarliest() {
                return earliest;
            }

            public static class EarliestBean implements INotObfuscateEntity {
                private int days;
                private int limit_type;
                private String redpacket_id;
                private String receive_key;
                private int qualf;
                private int qualf_code;

                public int getDays() {
                    return days;
                }

                public int getLimit_type() {
                    return limit_type;
                }

                public String getRedpacket_id() {
                    return redpacket_id;
                }

                public String getReceive_key() {
                    return receive_key;
                }

                public int getQualf() {
                    return qualf;
                }

                public int getQualf_code() {
                    return qualf_code;
                }
            }
        }
    }
}
