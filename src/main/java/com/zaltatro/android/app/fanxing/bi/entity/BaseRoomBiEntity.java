package com.zaltatro.android.app.fanxing.bi.entity;

/** The p3 payload of the room exposure and room click events; field names are the JSON keys. */
public class BaseRoomBiEntity {
    private String sid;
    private String cid;
    private String subCid;
    private String listPageType;
    private int roomIndex;
    private int generalIndex;
    /** Comma-joined tag ids shown on the left of the cover. */
    private String leftTag;
    /** Comma-joined state icons shown on the right ("1" PK, "2" red packet, ...). */
    private String rightIcon;
    private int liveCast;
    private int roomCast;
    private String show_type;
    private int contentType;
    private String entryFrom;
    private int isDanceReplay;
    private int isReplayVideo;

    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getSubCid() { return subCid; }
    public void setSubCid(String subCid) { this.subCid = subCid; }
    public String getListPageType() { return listPageType; }
    public void setListPageType(String listPageType) { this.listPageType = listPageType; }
    public int getRoomIndex() { return roomIndex; }
    public void setRoomIndex(int roomIndex) { this.roomIndex = roomIndex; }
    public int getGeneralIndex() { return generalIndex; }
    public void setGeneralIndex(int generalIndex) { this.generalIndex = generalIndex; }
    public String getLeftTag() { return leftTag; }
    public void setLeftTag(String leftTag) { this.leftTag = leftTag; }
    public String getRightIcon() { return rightIcon; }
    public void setRightIcon(String rightIcon) { this.rightIcon = rightIcon; }
    public int getLiveCast() { return liveCast; }
    public void setLiveCast(int liveCast) { this.liveCast = liveCast; }
    public int getRoomCast() { return roomCast; }
    public void setRoomCast(int roomCast) { this.roomCast = roomCast; }
    public String getShow_type() { return show_type; }
    public void setShow_type(String show_type) { this.show_type = show_type; }
    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public String getEntryFrom() { return entryFrom; }
    public void setEntryFrom(String entryFrom) { this.entryFrom = entryFrom; }
    public int getIsDanceReplay() { return isDanceReplay; }
    public void setIsDanceReplay(int isDanceReplay) { this.isDanceReplay = isDanceReplay; }
    public int getIsReplayVideo() { return isReplayVideo; }
    public void setIsReplayVideo(int isReplayVideo) { this.isReplayVideo = isReplayVideo; }
}
