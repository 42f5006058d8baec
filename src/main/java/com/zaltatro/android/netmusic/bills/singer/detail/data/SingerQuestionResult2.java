package com.zaltatro.android.netmusic.bills.singer.detail.data;

import java.util.List;

/**
 * The questions that fans ask a singer, as the question service answers them (read by Gson, so the
 * field names are the JSON keys): status 1 on success, the total and one page of questions, each
 * with its asker and the users who answered.
 */
public class SingerQuestionResult2 {
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<QuestionListBean> question_list;

        public int getTotal() {
            return total;
        }

        public List<QuestionListBean> getQuestion_list() {
            return question_list;
        }

        public static class QuestionListBean {
            private String id;
            private String title;
            /** 1 when the singer was invited to answer: the replies then count as comments. */
            private int is_invitation;
            private int reply_count;
            private int ans_like_count;
            private String[] pic_list;
            private CreatorBean creator;
            private List<ReplyCreatorsBean> reply_creators;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public int getIs_invitation() {
                return is_invitation;
            }

            public int getReply_count() {
                return reply_count;
            }

            public int getAns_like_count() {
                return ans_like_count;
            }

            public String[] getPic_list() {
                return pic_list;
            }

            public CreatorBean getCreator() {
                return creator;
            }

            public List<ReplyCreatorsBean> getReply_creators() {
                return reply_creators;
            }

            /** The user who asked: is_self 1 for the signed-in user, is_kg 1 for the singer. */
            public static class CreatorBean {
                private int is_self;
                private int is_kg;
                private StarBeanX star;

                public int getIs_self() {
                    return is_self;
                }

                public int getIs_kg() {
                    return is_kg;
                }

                public StarBeanX getStar() {
                    return star;
                }
            }

            /** A user who answered, with the avatar shown beside the question. */
            public static class ReplyCreatorsBean {
                private int is_self;
                private int is_kg;
                private String pic;
                private StarBeanX star;

                public int getIs_self() {
                    return is_self;
                }

                public int getIs_kg() {
                    return is_kg;
                }

                public String getPic() {
                    return pic;
                }

                public StarBeanX getStar() {
                    return star;
                }
            }
        }
    }

    /** Whether a user is a star (star_status or tme_star_status 1). */
    public static class StarBeanX {
        private int star_status;
        private int tme_star_status;

        public int getStar_status() {
            return star_status;
        }

        public int getTme_star_status() {
            return tme_star_status;
        }
    }
}
