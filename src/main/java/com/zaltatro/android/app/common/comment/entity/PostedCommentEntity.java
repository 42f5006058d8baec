package com.zaltatro.android.app.common.comment.entity;

/**
 * A comment that the user has just posted from this device: besides the comment, the code of the
 * comment board it went to, and the hash and name of what it is about, which the board's web page
 * needs.
 */
public class PostedCommentEntity extends CommentEntity {
    private String code;
    private String postedHash;
    private String name;

    public PostedCommentEntity() {
    }

    public PostedCommentEntity(String code, String hash, String name) {
        this.code = code;
        this.postedHash = hash;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getHash() {
        return postedHash;
    }

    public String getName() {
        return name;
    }
}
