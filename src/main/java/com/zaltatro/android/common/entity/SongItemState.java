package com.zaltatro.android.common.entity;

/**
 * The per-song state that song lists show and that the trace and download paths read: the song's
 * MV and trace data (from {@link MvTrackInfo}), its local state, and where it was opened from.
 * Each KGMusic holds one, made on first use; it is screen state and is not parcelled. The source
 * setters write through to the song itself, so that playback tracing sees them.
 */
public class SongItemState extends MvTrackInfo {

    /** Whether the song has a downloaded file, and whether a played copy is cached. */
    public static class LocalState {
        public final boolean downloaded;
        public final boolean localCached;

        LocalState(boolean downloaded, boolean localCached) {
            this.downloaded = downloaded;
            this.localCached = localCached;
        }
    }

    private final KGMusic music;
    private int subType;
    private int fromType;
    private int feeQuality;

    SongItemState(KGMusic music) {
        this.music = music;
    }

    /** Read from the song each time, so it follows downloads and cache changes. */
    public LocalState getLocalState() {
        return new LocalState(music.isDownloaded(), music.isCached());
    }

    public String getSourcePath() {
        return music.getSourcePath();
    }

    public void setSourcePath(String sourcePath) {
        music.setSourcePath(sourcePath);
    }

    public String getSourceName() {
        return music.getSourceName();
    }

    public void setSourceName(String sourceName) {
        music.setSourceName(sourceName);
    }

    public void setSourceId(int sourceId) {
        music.setSourceId(sourceId);
    }

    public void setSourceType(int sourceType) {
        music.setSourceType(sourceType);
    }

    /** The download trace's sub type; 0 when the list gave none. */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /** The quality that the fee check asks about; 0 when none was set. */
    public int getFeeQuality() {
        return feeQuality;
    }

    public void setFeeQuality(int feeQuality) {
        this.feeQuality = feeQuality;
    }
}
