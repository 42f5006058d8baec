package com.zaltatro.framework.statistics.kpi.entity;

/**
 * 分享统计: one share, reported by KpiReportTask with each field under its own name.
 */
public class KpiShareEntity {
    /** 1 song, 2 or 4 a list, 3 MV, 5 rank, 6 singer */
    int type;
    /** what was shared, numbered as type */
    int contentType;
    /** the share action (7 other apps, 8 friend list, 10 copy link ...) */
    int action;
    int mode;
    /** the share channel */
    int channel;
    /** 1 timeline or group, 2 a friend */
    int target;
    int shareType;
    int source;
    int status;
    /** the shared list's, singer's or rank's id; -1 unknown */
    int id;
    String name;
    String songName;
    String fileName;
    String hash;
    /** a local song's place in its list */
    int sortIndex;
    int effectId;
    String traceInfo;

    public void setType(int type) {
        this.type = type;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }
}
