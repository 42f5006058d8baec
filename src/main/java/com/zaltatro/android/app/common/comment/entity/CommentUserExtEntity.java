package com.zaltatro.android.app.common.comment.entity;

/** Extra facts of a comment's author: the luxury value shown beside the name, and whether a red packet waits. */
public class CommentUserExtEntity {
    private int luxury_valuel;
    private boolean has_redpacket;

    public int getLuxury_valuel() { return luxury_valuel; }
    public boolean isHas_redpacket() { return has_redpacket; }
}
