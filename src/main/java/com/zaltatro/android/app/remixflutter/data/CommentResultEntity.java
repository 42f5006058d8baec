package com.zaltatro.android.app.remixflutter.data;

import java.util.List;

/**
 * A page of song comments as the server returns them: status (1 is success), error code, and the
 * comment list, each comment with its replies.
 */
public class CommentResultEntity {
    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<CmtListBean> list;

        public int getTotal() {
            return total;
        }

        public List<CmtListBean> getList() {
            return list;
        }

        /** One comment: its author, text, send time and the playback second it was left at. */
        public static class CmtListBean {
            private String content;
            private String nickname;
            private String headimg;
            private String send_time;
            private int time_offset;
            private boolean musician;
            private CmtBean cmt;

            public String getContent() {
                return content;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getSend_time() {
                return send_time;
            }

            public int getTime_offset() {
                return time_offset;
            }

            public boolean isMusician() {
                return musician;
            }

            public CmtBean getCmt() {
                return cmt;
            }

            /** The replies of a comment. */
            public static class CmtBean {
                private int total;
                private List<CommentReplyEntity> list;

                public int getTotal() {
                    return total;
                }

                public List<CommentReplyEntity> getList() {
                    return list;
                }

                /** One reply: its author, text and update time. */
                public static class CommentReplyEntity {
                    private String content;
                    private String user_name;
                    private String user_pic;
                    private String updatetime;
                    private boolean musician;

                    public String getContent() {
                        return content;
                    }

                    public String getUser_name() {
                        return user_name;
                    }

                    public String getUser_pic() {
                        return user_pic;
                    }

                    public String getUpdatetime() {
                        return updatetime;
                    }

                    public boolean isMusician() {
                        return musician;
                    }
                }
            }
        }
    }
}
