package com.zaltatro.android.userCenter.avatar;

/**
 * Posted when an avatar (or another picture of the user page) changed. The type tells which
 * picture or which flow changed it; the url is the new picture, and the result says whether the
 * upload went through. An upload that only knows the user posts the user's id and no url.
 */
public class AvatarChangeEvent {

    private final String url;
    private final int type;
    private final boolean result;
    private long userId;

    public AvatarChangeEvent(String url, int type) {
        this(url, type, true);
    }

    public AvatarChangeEvent(String url, int type, boolean result) {
        this.url = url;
        this.type = type;
        this.result = result;
    }

    public AvatarChangeEvent(long userId, int type) {
        this(null, type, true);
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public String getAvatarUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return result;
    }

    public long getUserId() {
        return userId;
    }
}
