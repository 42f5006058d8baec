package com.zaltatro.framework.lyric.record;

/**
 * The lyric chosen for a song, as the lyric records keep it: the lyric's id, file path and song
 * hash, whether it is on and was chosen automatically, when it was chosen (ms, as text), its score,
 * the song's duration (ms), its time offset (ms), where it came from (source type), its state and
 * the search key it was found under.
 */
public class LyricRecord {
    private int lyricId;
    private String path;
    private String hash;
    private boolean enabled;
    private boolean autoSelected;
    private String time;
    private String score;
    private long duration;
    private long offset;
    private int sourceType;
    private int state;
    private long searchKey;

    public int getLyricId() {
        return lyricId;
    }

    public void setLyricId(int lyricId) {
        this.lyricId = lyricId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(long searchKey) {
        this.searchKey = searchKey;
    }
}
