package com.zaltatro.android.musiccircle.event;

/**
 * The count of new messages of the music circle, with the avatar of the latest sender.
 */
public class MsgCountEvent {

    private final int count;
    private final String avatar;

    public MsgCountEvent(int count, String avatar) {
        this.count = count;
        this.avatar = avatar;
    }

    public int getCount() {
        return count;
    }

    public String getAvatar() {
        return avatar;
    }
}
