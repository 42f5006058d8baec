package com.zaltatro.android.app.player.shortvideo.cache.feed;

/**
 * A video of the short-video feeds: the fields that the play-record filter reads from every kind of item.
 */
public class SvVideoItem implements java.io.Serializable {
    public String video_id;
    public int type;
    public String line;
    public long views;

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public int getType() {
        return type;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public long getViews() {
        return views;
    }
}
