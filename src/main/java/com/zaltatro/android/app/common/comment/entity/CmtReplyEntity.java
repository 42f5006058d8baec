package com.zaltatro.android.app.common.comment.entity;

/** A reply shown under a comment in a list: who wrote it, what it says and whom it answers (ref*). */
public class CmtReplyEntity {
    private long id;
    private long userId;
    private String nickName;
    private String userPic;
    private String content;
    private long refId;
    private String refNickName;
    private String refContent;
    private int svipType;
    private int smpType;
    private CommentEntity.SpecialInfo specialInfoEntity;
    public GodReply godReply;

    public CmtReplyEntity() {
    }

    /** A reply as shown under its comment: who wrote what, and the reply it answers (ref*). */
    public CmtReplyEntity(long id, long userId, String nickName, String userPic, String content, long refId,
                          String refNickName, String refContent, int svipType, int smpType,
                          CommentEntity.SpecialInfo specialInfoEntity) {
        this.id = id;
        this.userId = userId;
        this.nickName = nickName;
        this.userPic = userPic;
        this.content = content;
        this.refId = refId;
        this.refNickName = refNickName;
        this.refContent = refContent;
        this.svipType = svipType;
        this.smpType = smpType;
        this.specialInfoEntity = specialInfoEntity;
    }

    public long getId() { return id; }
    public long getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getUserPic() { return userPic; }
    public String getContent() { return content; }
    public long getRefId() { return refId; }
    public String getRefNickName() { return refNickName; }
    public String getRefContent() { return refContent; }
    public int getSvipType() { return svipType; }
    public int getSmpType() { return smpType; }
    public CommentEntity.SpecialInfo getSpecialInfoEntity() { return specialInfoEntity; }
}
