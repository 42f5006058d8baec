package com.zaltatro.common.filemanager.downloadengine;

import android.text.TextUtils;

/**
 * One file for the download engine: its task key, where it is written, its hash, the address it is
 * fetched from and its size (0 while unknown; the engine then takes the size the server gives).
 */
public class DownloadFileInfo {
    private final String key;
    private final String filePath;
    private final String hash;
    private final String wantNodes;
    private final String createNode;
    private final int useNodeId;
    private final String emptyNode;
    private final String errorNode;
    private int priority;
    private long fileSize;
    private final long downloadedSize;
    private final int pieceIndex;
    private final long mixId;
    private final String extName;
    private final String mimeType;
    private final String sourceUrl;
    private final int bitrate;
    private final int status;
    private final long duration;
    private final long albumId;
    private final String extraInfo;
    private boolean useP2P;
    private String extraParams;
    private String headerKey;
    private String headerValue;
    private int headerType;
    private String headerExtra;

    public DownloadFileInfo(String key, String filePath, String hash, String wantNodes, String createNode,
            int useNodeId, String emptyNode, String errorNode, int priority, long fileSize, long downloadedSize,
            int pieceIndex, long mixId, String extName, String mimeType, String sourceUrl, int bitrate, int status,
            long duration, long albumId, String extraInfo) {
        this.key = key;
        this.filePath = filePath;
        this.hash = hash;
        this.wantNodes = wantNodes;
        this.createNode = createNode;
        this.useNodeId = useNodeId;
        this.emptyNode = emptyNode;
        this.errorNode = errorNode;
        this.priority = priority;
        this.fileSize = fileSize;
        this.downloadedSize = downloadedSize;
        this.pieceIndex = pieceIndex;
        this.mixId = mixId;
        this.extName = extName;
        this.mimeType = mimeType;
        this.sourceUrl = sourceUrl;
        this.bitrate = bitrate;
        this.status = status;
        this.duration = duration;
        this.albumId = albumId;
        this.extraInfo = extraInfo;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getHash() {
        return hash;
    }

    /** The addresses the file is fetched from: its source url, or none. */
    public String[] getUrls() {
        return TextUtils.isEmpty(sourceUrl) ? new String[0] : new String[]{sourceUrl};
    }

    public boolean hasValidUrl() {
        return !TextUtils.isEmpty(sourceUrl);
    }

    public long getFileSize() {
        return fileSize;
    }

    /** Sets the size once the server has given it. */
    public void updateFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUseP2P(boolean useP2P) {
        this.useP2P = useP2P;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setHeader(String key, String value, int type, String extra) {
        this.headerKey = key;
        this.headerValue = value;
        this.headerType = type;
        this.headerExtra = extra;
    }
}
