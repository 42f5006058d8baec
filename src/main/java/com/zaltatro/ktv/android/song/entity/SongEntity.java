package com.zaltatro.ktv.android.song.entity;

/**
 * A sung work as a chat shares it: its id and name, and the singer's head image and nick name
 * (OpusShareMsg writes and reads these four; SongSelection hands one to the chat).
 */
public class SongEntity {
    private final long opusId;
    private final String opusName;
    private final String headImage;
    private final String nickName;

    public SongEntity(long opusId, String opusName, String headImage, String nickName) {
        this.opusId = opusId;
        this.opusName = opusName;
        this.headImage = headImage;
        this.nickName = nickName;
    }

    public long getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getNickName() {
        return nickName;
    }
}
