package com.zaltatro.dto.sing.main;

/**
 * Whether a user is in a karaoke room now (status 1) and which room. The name and avatar are not
 * sent with it: the list that shows the user fills them in, so that the room can be entered as
 * that user.
 */
public class KroomUserStatus {
    private long userId;
    private int roomId;
    private int status;
    private String username;
    private String avatarUrl;

    public long getUserId() {
        return userId;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
