package com.zaltatro.framework.lyric.search;

import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

/**
 * One lyric the lyric service offers for a song: the id and access key its download asks for, the
 * file format (krc or lrc), its score, its time offset (ms), and who made it: a user of the app
 * (author) or a contributor known only by name.
 */
public class LyricCandidate {
    private final long id;
    private final String accessKey;
    private final String singer;
    private final String song;
    private final long duration;
    private String format = "";
    private int score;
    private long offset;
    private LyricAuthorBean author;
    private String contributorName = "";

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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format == null ? "" : format;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** The app user who made the lyric; null when none is named. */
    public LyricAuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(LyricAuthorBean author) {
        this.author = author;
    }

    public boolean hasAuthor() {
        return author != null;
    }

    public String getContributorName() {
        return contributorName;
    }

    public void setContributorName(String contributorName) {
        this.contributorName = contributorName == null ? "" : contributorName;
    }

    public boolean hasContributor() {
        return hasAuthor() || contributorName.length() > 0;
    }

    private String hash;

    /** The hash of the song the candidate was searched for. */
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /** The app user id of the lyric's author; empty when it has none. */
    public String getUserId() {
        return author == null || author.getUserId() == null ? "" : author.getUserId();
    }
}
