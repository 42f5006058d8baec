/*
 * Holds one lyric contributor entry as a plain mutable bean: the lyric data, the author record,
 * and the counts and scores that the presenter reads and writes. No logic runs here, so values are
 * only stored and returned.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;

public class LyricContributor {
    private String hash;
    private LyricData lyricData;
    /**
     * The presenter parses this author's id with Long.parseLong, so it must be a decimal string,
     * and reads its lyric type to choose which score slot a rating fills.
     */
    private LyricAuthorBean author;
    private String contributorName;
    private int uploadCount;
    /**
     * saveContributions reads the id from the first entry only, so every entry in a list it saves
     * should share one lyric id.
     */
    private int lyricId;
    private float rating;
    private int lyricScore;
    /**
     * The presenter reads this value as the star rating chosen for the contributor, whatever that
     * contributor's lyric type is.
     */
    private int translationScore;

    public LyricData getLyricData() {
        return lyricData;
    }

    public LyricAuthorBean getAuthor() {
        return author;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public void setAuthor(LyricAuthorBean author) {
        this.author = author;
    }

    public String getHash() {
        return hash;
    }

    public String getContributorName() {
        return contributorName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setContributorName(String contributorName) {
        this.contributorName = contributorName;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setLyricId(int lyricId) {
        this.lyricId = lyricId;
    }

    public int getLyricId() {
        return lyricId;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public void setLyricScore(int lyricScore) {
        this.lyricScore = lyricScore;
    }

    public float getRating() {
        return rating;
    }

    public void setTranslationScore(int translationScore) {
        this.translationScore = translationScore;
    }

    public int getTranslationScore() {
        return translationScore;
    }

    public int getLyricScore() {
        return lyricScore;
    }
}
