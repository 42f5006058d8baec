package com.zaltatro.android.app.common.comment.entity;

/**
 * An entry of the banner row above a comment list: its title and picture, the toast shown once a
 * day under the "神评" entry, whether the page it opens takes replies, and where it leads.
 */
public class CommentTopBannerEntity {
    public String title;
    public String picUrl;
    public String dailyToast;
    public int canReply;
    public JumpBean jump;

    /** Where an entry leads: the kind of page, its web address and the version of its topic. */
    public static class JumpBean {
        public String type;
        public String h5Url;
        public String ver;
    }
}
