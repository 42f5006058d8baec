package com.zaltatro.dto.sing.event;

/**
 * The extra data of a feed entry (EventInfo.getExtra): why an opus was recommended (type 107
 * entries), its short video, the PK record or PK invitation that the entry shows, and the flowers
 * of a day-task entry.
 */
public class DynamicExtra {
    private int recommendType;
    private VideoInfo pbVideoInfo;
    private PkRecordDetailInfo pkRecord;
    private InvitePKRecord invitePKRecord;
    private int flowerNum;

    /** 0 or less: no recommendation reason. */
    public int getRecommendType() {
        return recommendType;
    }

    public VideoInfo getPbVideoInfo() {
        return pbVideoInfo;
    }

    public PkRecordDetailInfo getPkRecord() {
        return pkRecord;
    }

    public InvitePKRecord getInvitePKRecord() {
        return invitePKRecord;
    }

    public int getFlowerNum() {
        return flowerNum;
    }
}
