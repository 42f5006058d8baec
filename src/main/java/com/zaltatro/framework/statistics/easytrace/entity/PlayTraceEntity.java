package com.zaltatro.framework.statistics.easytrace.entity;

/**
 * One play of a song for the play trace: what was played (hash, mix id, album, file, quality),
 * where from (source, module, scene, folder), and how it went (start and end, the time played and
 * paused, the prepare time, the position reached and the error code). A trace is keyed by id when
 * the song has a mix id: its resource id is then the hash, else the trace hash.
 */
public class PlayTraceEntity {
    private boolean listenPart;
    private long albumId;
    private int songStatus;
    private int feeType;
    private int privilege;
    private String playSource;
    private String fileName;
    private long completePosition;
    private long timeLength;
    private com.zaltatro.common.player.base.PlayMode playMode;
    private long mixId;
    private String songSource;
    private String scene;
    private String moduleName;
    private String resourceId;
    private int sourceFlag;
    private int errorCode;
    private long endTime;
    private long prepareTime;
    private String traceKey;
    private long startTime;
    private long pauseTotalTime;
    private long totalPlayTime;
    private int qualityLevel;
    private long playType;
    private long recommendId;
    private String playFrom;
    private String hash;
    private boolean playSwitch;
    private int action;
    private int queueSize;
    private long folderId;
    private String traceTag;

    /** Keyed by id: the song has a mix id. */
    public boolean isKeyById() {
        return mixId > 0;
    }

    public boolean isListenPart() {
        return listenPart;
    }

    public void setListenPart(boolean listenPart) {
        this.listenPart = listenPart;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getSongStatus() {
        return songStatus;
    }

    public void setSongStatus(int songStatus) {
        this.songStatus = songStatus;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public String getPlaySource() {
        return playSource;
    }

    public void setPlaySource(String playSource) {
        this.playSource = playSource;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCompletePosition() {
        return completePosition;
    }

    public void setCompletePosition(long completePosition) {
        this.completePosition = completePosition;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public com.zaltatro.common.player.base.PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(com.zaltatro.common.player.base.PlayMode playMode) {
        this.playMode = playMode;
    }

    public long getMixId() {
        return mixId;
    }

    public void setMixId(long mixId) {
        this.mixId = mixId;
    }

    public String getSongSource() {
        return songSource;
    }

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPrepareTime() {
        return prepareTime;
    }

    public void setPrepareTime(long prepareTime) {
        this.prepareTime = prepareTime;
    }

    public String getTraceKey() {
        return traceKey;
    }

    public void setTraceKey(String traceKey) {
        this.traceKey = traceKey;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getPauseTotalTime() {
        return pauseTotalTime;
    }

    public void setPauseTotalTime(long pauseTotalTime) {
        this.pauseTotalTime = pauseTotalTime;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(long totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public long getPlayType() {
        return playType;
    }

    public void setPlayType(long playType) {
        this.playType = playType;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public String getPlayFrom() {
        return playFrom;
    }

    public void setPlayFrom(String playFrom) {
        this.playFrom = playFrom;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isPlaySwitch() {
        return playSwitch;
    }

    public void setPlaySwitch(boolean playSwitch) {
        this.playSwitch = playSwitch;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getTraceTag() {
        return traceTag;
    }

    public void setTraceTag(String traceTag) {
        this.traceTag = traceTag;
    }
}
