/*
 * Plain holder for one audio file found in the device media store: its path, size, duration in
 * milliseconds, names and the date it was added. The select screen fills it from its query, lists
 * it, passes its path to the playback delegate and sends it in the selection event.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

public class LocalAudio {
    private String displayName;
    private String hash;
    private String md5;
    /**
     * Set only through the constructor; nothing here reads it back.
     */
    private int mediaId;
    private String path;
    private long size;
    /**
     * Holds the media store's date_added value as text, as the cursor returned it.
     */
    private String timestampText;
    private String title;
    /**
     * Stays 0 unless setDuration is called.
     */
    private long duration = 0;

    public LocalAudio(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long j) {
        this.size = j;
    }

    public void setDuration(long j) {
        this.duration = j;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public String getTimestampText() {
        return this.timestampText;
    }

    public void setTimestampText(String str) {
        this.timestampText = str;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String str) {
        this.hash = str;
    }

    @Override
    public String toString() {
        // Logs the timestampText field under the key timestampSecTxt.
        return "LocalAudio{displayName='" + this.displayName + "', title='" + this.title + "', timestampSecTxt='" + this.timestampText + "', path='" + this.path + "', size=" + this.size + ", duration=" + this.duration + ", hash='" + this.hash + "', md5='" + this.md5 + "'}";
    }
}
