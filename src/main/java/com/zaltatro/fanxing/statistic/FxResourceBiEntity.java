package com.zaltatro.fanxing.statistic;

/**
 * One live-entry resource shown in the app (e.g. the player's online horn), as its exposure,
 * click and close statistics describe it: the resource type, the page and tab it showed on, the
 * push group it came from, the anchor (aid) and room (rid) it leads to, and the id (sid) that
 * ties the three reports of one showing together. Sent as JSON, field names as keys.
 */
public class FxResourceBiEntity {
    private final String type;
    private String page;
    private String tab;
    private String sendGroupId;
    private String aid;
    private String rid;
    private String sid;

    public FxResourceBiEntity(String type) {
        this.type = type;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public void setSendGroupId(String sendGroupId) {
        this.sendGroupId = sendGroupId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
