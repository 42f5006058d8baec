package com.zaltatro.framework.mymusic.cloudapi.playlist;

/**
 * The answer to a rename of a cloud list: status 144 on success, and the version of the user's
 * set of lists that the server had before the rename (userId) and holds after it (newUserId).
 */
public class CloudRenameResult {
    private int status;
    private int userId;
    private int newUserId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNewUserId() {
        return newUserId;
    }

    public void setNewUserId(int newUserId) {
        this.newUserId = newUserId;
    }
}
