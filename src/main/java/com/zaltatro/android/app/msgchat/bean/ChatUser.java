package com.zaltatro.android.app.msgchat.bean;

import java.io.Serializable;

/**
 * The other party of a private chat as the chat page hands it to the chat's detail page (in the
 * arguments, hence Serializable): the name the chat shows (a remark when the user set one), the
 * user's own nickname, the avatar, where the chat was started from (source, with its detail text)
 * and, for a singer's account, the singer's id (0 for none).
 */
public class ChatUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String nickName;
    private String avatarUrl;
    private int source;
    private String sourceTitle;
    private int singerId;

    /** The name the chat shows. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The user's own nickname, which the detail page shows next to a remark name. */
    public String getRemark() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /** Where the chat was started from. */
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    /** The text that names the place the chat was started from (a song, a room ...). */
    public String getSourceDetail() {
        return sourceTitle;
    }

    /** The singer's id for a singer's account, 0 otherwise. */
    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }
}
