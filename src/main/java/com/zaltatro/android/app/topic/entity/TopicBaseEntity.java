package com.zaltatro.android.app.topic.entity;

/**
 * A comment topic as the server sends it (read by Gson under these names): its name, picture,
 * description and pages, its counts, and the user's part in running it.
 */
public class TopicBaseEntity {
    public String subject_name;
    public String subject_pic;
    public String subject_desc;
    public String childrenid;
    public String childrenname;
    public String detail_url;
    public String edit_url;
    public int cmt_count;
    public int view_count;
    public int involve_count;
    /** 1: the user runs this topic. */
    public int is_admin;
    /** 1: the user's request to run it is approved. */
    public int is_admin_approve;
    /** 1: the user's request to run it is waiting. */
    public int admin_status;
    /** Whether the topic is a recommended one. */
    public boolean isRcmd;
    /** The users who run the topic. */
    public java.util.ArrayList<TopicAdminer> admin_list;
    /** The text of the apply-to-run button, when the server gives one. */
    public String button_text;

    /** A user who runs a topic: picture, nickname and user id. */
    public static class TopicAdminer {
        public String pic;
        public String nick_name;
        public long kugouid;
    }
}
