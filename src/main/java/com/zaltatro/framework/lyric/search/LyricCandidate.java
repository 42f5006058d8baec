package com.zaltatro.framework.lyric.search;

/** One lyric the lyric service offers for a song: the id and access key its download asks for. */
public class LyricCandidate {
    private final long id;
    private final String accessKey;
    private final String singer;
    private final String song;
    private final long duration;

    public LyricCandidate(long id, String accessKey, String singer, String song, long duration) {
        this.id = id;
        this.accessKey = accessKey;
        this.singer = singer;
        this.song = song;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSinger() {
        return singer;
    }

    public String getSong() {
        return song;
    }

    /** The length of the song the lyric was made for, in milliseconds. */
    public long getDuration() {
        return duration;
    }
}
