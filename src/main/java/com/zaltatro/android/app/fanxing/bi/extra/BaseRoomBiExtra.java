package com.zaltatro.android.app.fanxing.bi.extra;

import com.zaltatro.fanxing.livehall.bean.PKStateEntity;

/**
 * The list fields plus what the room events report about one room: its place in the list
 * (roomIndex among the rooms, generalIndex among all rows), its PK state, its cast flags, the kind
 * of content, the replay flags, and for the show-duration event whether it was fully on screen and
 * how long.
 */
public class BaseRoomBiExtra extends ListExpoBiExtra {
    private int roomIndex;
    private int generalIndex;
    /** The most left tags reported; negative for no limit. */
    private int leftTagMaxSize = -1;
    private PKStateEntity pkStateEntity;
    private int liveCast;
    private int roomCast;
    private int contentType;
    private int isDanceReplay;
    private int isReplayVideo;
    private boolean allExposed;
    /** Milliseconds the room was on screen. */
    private long stayTime;

    public int getRoomIndex() { return roomIndex; }
    public void setRoomIndex(int roomIndex) { this.roomIndex = roomIndex; }
    public int getGeneralIndex() { return generalIndex; }
    public void setGeneralIndex(int generalIndex) { this.generalIndex = generalIndex; }
    public int getLeftTagMaxSize() { return leftTagMaxSize; }
    public void setLeftTagMaxSize(int leftTagMaxSize) { this.leftTagMaxSize = leftTagMaxSize; }
    public PKStateEntity getPkStateEntity() { return pkStateEntity; }
    public void setPkStateEntity(PKStateEntity pkStateEntity) { this.pkStateEntity = pkStateEntity; }
    public int getLiveCast() { return liveCast; }
    public void setLiveCast(int liveCast) { this.liveCast = liveCast; }
    public int getRoomCast() { return roomCast; }
    public void setRoomCast(int roomCast) { this.roomCast = roomCast; }
    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
    public int getIsDanceReplay() { return isDanceReplay; }
    public void setIsDanceReplay(int isDanceReplay) { this.isDanceReplay = isDanceReplay; }
    public int getIsReplayVideo() { return isReplayVideo; }
    public void setIsReplayVideo(int isReplayVideo) { this.isReplayVideo = isReplayVideo; }
    public boolean isAllExposed() { return allExposed; }
    public void setAllExposed(boolean allExposed) { this.allExposed = allExposed; }
    public long getStayTime() { return stayTime; }
    public void setStayTime(long stayTime) { this.stayTime = stayTime; }
}
