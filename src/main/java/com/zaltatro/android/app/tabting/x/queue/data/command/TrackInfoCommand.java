/*
 * Queue command bundling track details: title and artist strings plus id, timestamp, offset, limit
 * and volume numbers, each with a getter and a chainable setter, under type key "a".
 */
package com.zaltatro.android.app.tabting.x.queue.data.command;

public class TrackInfoCommand extends QueueCommand {
    /**
     * Strings start null and numbers start zero; setters store values as given, with no range or
     * null checks.
     */
    private String title;
    private String artist;
    private int id;
    /**
     * The only long field, so it can hold values beyond the int range of the other numbers.
     */
    private long timestamp;
    private int offset;
    private int limit;
    private int volume;

    public int getId() {
        return id;
    }

    public TrackInfoCommand setId(int id) {
        this.id = id;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TrackInfoCommand setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public int getOffset() {
        return offset;
    }

    public TrackInfoCommand setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public TrackInfoCommand setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public TrackInfoCommand setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getArtist() {
        return artist;
    }

    public TrackInfoCommand setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public int getVolume() {
        return volume;
    }

    public TrackInfoCommand setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    @Override
    public String getTypeName() {
        return "a";
    }
}
