/*
 * Holds the result of a relationship lookup with another user: request status and error, a
 * relation code, and two sets of nickname and head URL fields plus a group name.
 */
package com.zaltatro.common.msgcenter.entity;

/**
 * 获取与用户关系
 */
public class RelationshipEntity {
    public int status;
    public int errorCode;
    public String error;

    public int relation = 0;
    public long userId;
    public String nickname;
    public String headUrl;
    public int isStar = 0;

    public String mNickname;
    public String mHeadUrl;
    public String groupName;
    /** What the other user came to the chat from, as the chat shows it. */
    public String sourceTitle;

    /**
     * Status 1 means the response is usable. LastMsgInfo.parseRelation sets it to 1 when building
     * from message JSON.
     */
    public boolean isOk() {
        return this.status == 1;
    }

    public boolean canInteract() {
        // Interaction is refused for relation 1 and for relation 3, which isBlocked also reports.
        // Every other value, including 0, allows it.
        if (this.relation == 1 ) {
            return false;
        } else {
            return this.relation != 3;
        }
    }

    /** The two users have a relation (relation 0 is none). */
    public boolean hasRelation() {
        return this.relation != 0;
    }

    public boolean isBlocked() {
        return this.relation == 3;
    }

    @Override
    public String toString() {
        // sourceTitle is left out of this string.
        return "RelationshipEntity{status=" + this.status + ", errcode=" + this.errorCode + ", error=\'" + this.error + '\'' + ", relation=" + this.relation + ", userid=" + this.userId + ", nickname=\'" + this.nickname + '\'' + ", headUrl=\'" + this.headUrl + '\'' + ", is_star=" + this.isStar + ", m_nickname=\'" + this.mNickname + '\'' + ", m_headUrl=\'" + this.mHeadUrl + '\'' + ", groupName=\'" + this.groupName + '\'' + '}';
    }
}
