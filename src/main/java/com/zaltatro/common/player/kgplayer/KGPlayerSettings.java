package com.zaltatro.common.player.kgplayer;

/**
 * The data source that a player manager hands to KGPlayer.setDataSource: where the audio is
 * (a file path or an http address in source), and what the managers know of its stream while it
 * downloads (key, length, buffered percent, status).
 */
public class KGPlayerSettings {
    private String source;
    private boolean localStream;
    private boolean useLocalFile;
    private boolean enabled = true;
    private long streamPtr;
    private Object stream;
    private long length;
    private int bufferPercent;
    private int downloadPercent;
    private String fileKey = "";
    private String fileHash;
    private String trackKey;
    private int streamStatus;
    private int streamErrorCode;
    /** The source is decoded by the player itself (the decode player), not by MediaPlayer. */
    private boolean decodeMode;

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public boolean isLocalStream() { return localStream; }
    public void setLocalStream(boolean localStream) { this.localStream = localStream; }
    public boolean isUseLocalFile() { return useLocalFile; }
    public void setUseLocalFile(boolean useLocalFile) { this.useLocalFile = useLocalFile; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public long getStreamPtr() { return streamPtr; }
    public void setStreamPtr(long streamPtr) { this.streamPtr = streamPtr; }
    public Object getStream() { return stream; }
    public void setStream(Object stream) { this.stream = stream; }
    public long getLength() { return length; }
    public void setLength(long length) { this.length = length; }
    public int getBufferPercent() { return bufferPercent; }
    public void setBufferPercent(int bufferPercent) { this.bufferPercent = bufferPercent; }
    public int getDownloadPercent() { return downloadPercent; }
    public void setDownloadPercent(int downloadPercent) { this.downloadPercent = downloadPercent; }
    public String getFileKey() { return fileKey; }
    public void setFileKey(String fileKey) { this.fileKey = fileKey == null ? "" : fileKey; }
    public String getFileHash() { return fileHash; }
    public void setFileHash(String fileHash) { this.fileHash = fileHash; }
    public String getTrackKey() { return trackKey; }
    public void setTrackKey(String trackKey) { this.trackKey = trackKey; }
    public int getStreamStatus() { return streamStatus; }
    public void setStreamStatus(int streamStatus) { this.streamStatus = streamStatus; }
    public int getStreamErrorCode() { return streamErrorCode; }
    public void setStreamErrorCode(int streamErrorCode) { this.streamErrorCode = streamErrorCode; }
    public boolean isDecodeMode() { return decodeMode; }
    public void setDecodeMode(boolean decodeMode) { this.decodeMode = decodeMode; }
}
