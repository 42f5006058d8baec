package com.zaltatro.android.mv.fanxing;

/**
 * What the live-room card beside an MV shows: the room it opens, its cover, and the title and
 * subtitle of the match between the MV and the room's song.
 */
public class FanxingCardData {

    private Long roomId;
    private String coverUrl;
    private String title;
    private String subtitle;

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
