package com.zaltatro.android.netmusic.discovery.video;

/**
 * Posted when the number of the user's videos is known: type 0 counts the published videos with
 * the local uploads, type 1 the MVs.
 */
public class VideoCountEvent {

    private int count;
    private int type;

    public VideoCountEvent() {
    }

    /** The count of the published videos (type 0). */
    public VideoCountEvent(int count) {
        this.count = count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
