package com.zaltatro.android.ads.comment.ad.report.model;

/**
 * The exposure of one comment-flow ad to report: the ad's id and title, and the advertiser's
 * tracking address to call (none for ads that bring no tracking).
 */
public class ReportRequest {
    private int id;
    private String title;
    private String exposeTrack;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExposeTrack() {
        return exposeTrack;
    }

    public void setExposeTrack(String exposeTrack) {
        this.exposeTrack = exposeTrack;
    }
}
