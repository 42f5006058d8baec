package com.zaltatro.common.msgcenter.entity;

/**
 * The latest KTV opus of a friend or contact: which opus (id, hash, name) and the player who sang
 * it, shown beside the friend and played from there.
 */
public class KtvOpusMessage {
    private long opusId;
    private String opusHash;
    private String opusName;
    private long playerId;
    private int sex;
    /** The opus's status; a contact whose latest opus has status 1 is left out of the contact list. */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOpusId() {
        return opusId;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
