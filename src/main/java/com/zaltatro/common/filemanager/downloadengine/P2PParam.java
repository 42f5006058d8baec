package com.zaltatro.common.filemanager.downloadengine;

/**
 * The peer-to-peer settings that FileManager.createP2PParam reads from the configuration and hands to
 * the download engine. A value of -1 means "not configured": the engine keeps its own default.
 * Speeds and cache sizes are in bytes, thresholds are the percentages at which a play or a
 * download turns to peers.
 */
public class P2PParam {
    private int minSpeed = -1;
    private int circleCacheSize = -1;
    private int diskCacheMax = -1;
    private int diskCacheMin = -1;
    private int playThreshold = -1;
    private int downloadThreshold = -1;
    private int mvPlayThreshold;
    private int mvDownloadThreshold;
    private int maxPeerCount = -1;
    private int maxConnectionCount = -1;
    private int maxUploadCount = -1;
    private int pushSpeedLimit = -1;
    private int pieceTimeout = -1;
    private int peerTimeout = -1;
    private int cdnTimeout = -1;
    private int mvMinSpeed;
    private int mvCdnAccelerate;
    private String p2pOptions;
    private int extraSource = 1;
    private int mvSuspendBuffer = 1;
    private int uploadInterval = -1;
    private int pushCount = -1;
    private int pushTimeout = -1;
    private int pushMode;
    private boolean pushEnabled;
    private boolean useP2P;
    private boolean p2pOn;
    private String fakeHash;
    /** The share of the upload pushed to peers, numerator over denominator; all of it by default. */
    private Integer scaleNumerator = 1;
    private Integer scaleDenominator = 1;
    private boolean superNodeEnabled;
    private int superNodeMode;
    private boolean wifiBit;
    private boolean superPathEnabled;

    public void setMinSpeed(int minSpeed) { this.minSpeed = minSpeed; }
    public void setCircleCacheSize(int circleCacheSize) { this.circleCacheSize = circleCacheSize; }
    public void setDiskCacheMax(int diskCacheMax) { this.diskCacheMax = diskCacheMax; }
    public void setDiskCacheMin(int diskCacheMin) { this.diskCacheMin = diskCacheMin; }
    public void setPlayThreshold(int playThreshold) { this.playThreshold = playThreshold; }
    public void setDownloadThreshold(int downloadThreshold) { this.downloadThreshold = downloadThreshold; }
    public void setMvPlayThreshold(int mvPlayThreshold) { this.mvPlayThreshold = mvPlayThreshold; }
    public void setMvDownloadThreshold(int mvDownloadThreshold) { this.mvDownloadThreshold = mvDownloadThreshold; }
    public void setMaxPeerCount(int maxPeerCount) { this.maxPeerCount = maxPeerCount; }
    public void setMaxConnectionCount(int maxConnectionCount) { this.maxConnectionCount = maxConnectionCount; }
    public void setMaxUploadCount(int maxUploadCount) { this.maxUploadCount = maxUploadCount; }
    public void setPushSpeedLimit(int pushSpeedLimit) { this.pushSpeedLimit = pushSpeedLimit; }
    public void setPieceTimeout(int pieceTimeout) { this.pieceTimeout = pieceTimeout; }
    public void setPeerTimeout(int peerTimeout) { this.peerTimeout = peerTimeout; }
    public void setCdnTimeout(int cdnTimeout) { this.cdnTimeout = cdnTimeout; }
    public void setMvMinSpeed(int mvMinSpeed) { this.mvMinSpeed = mvMinSpeed; }
    public void setMvCdnAccelerate(int mvCdnAccelerate) { this.mvCdnAccelerate = mvCdnAccelerate; }
    public void setP2POptions(String p2pOptions) { this.p2pOptions = p2pOptions; }
    public void setExtraSource(int extraSource) { this.extraSource = extraSource; }
    public void setMvSuspendBuffer(int mvSuspendBuffer) { this.mvSuspendBuffer = mvSuspendBuffer; }
    public void setUploadInterval(int uploadInterval) { this.uploadInterval = uploadInterval; }
    public void setPushCount(int pushCount) { this.pushCount = pushCount; }
    public void setPushTimeout(int pushTimeout) { this.pushTimeout = pushTimeout; }
    public void setPushMode(int pushMode) { this.pushMode = pushMode; }
    public void setPushEnabled(boolean pushEnabled) { this.pushEnabled = pushEnabled; }
    public void setUseP2P(boolean useP2P) { this.useP2P = useP2P; }
    public void setP2POn(boolean p2pOn) { this.p2pOn = p2pOn; }
    public void setFakeHash(String fakeHash) { this.fakeHash = fakeHash; }
    public void setScaleNumerator(Integer scaleNumerator) { this.scaleNumerator = scaleNumerator; }
    public void setScaleDenominator(Integer scaleDenominator) { this.scaleDenominator = scaleDenominator; }
    public void setSuperNodeEnabled(boolean superNodeEnabled) { this.superNodeEnabled = superNodeEnabled; }
    public void setSuperNodeMode(int superNodeMode) { this.superNodeMode = superNodeMode; }
    public void setWifiBit(boolean wifiBit) { this.wifiBit = wifiBit; }
    public void setSuperPathEnabled(boolean superPathEnabled) { this.superPathEnabled = superPathEnabled; }

    public int getMinMVDownloadSpeed() { return mvMinSpeed; }
    public int getPlayMVCDNAccelerate() { return mvCdnAccelerate; }
    public int getPlaySongScale() { return playThreshold; }
    public int getDownSongScale() { return downloadThreshold; }
    public int getPlayMVScale() { return mvPlayThreshold; }
    public int getDownMVScale() { return mvDownloadThreshold; }
    /** The pushed share as a fraction; 0 when the denominator is not positive. */
    public float getPushScale() {
        return scaleDenominator == null || scaleDenominator <= 0 || scaleNumerator == null
                ? 0f : scaleNumerator / (float) scaleDenominator;
    }
    public int getMVAutoSuspendBuffer() { return mvSuspendBuffer; }
    public int getSongExtraSrc() { return extraSource; }
    public int getMaxPushSpeed() { return pushSpeedLimit; }
    public String getFakePushHash() { return fakeHash; }
}
