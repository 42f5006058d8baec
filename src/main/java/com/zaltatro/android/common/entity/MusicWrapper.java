/*
 * Wraps one KGMusic track together with result data: a formatted result name, result type,
 * subtype, keyword, score, count and record id. Most accessors read or write fields of the wrapped
 * KGMusic directly, so the wrapper needs a non-null music. The no-argument constructor creates an
 * empty one, and the other constructor stores whatever it is given. fromSongs turns a song list
 * into wrappers of result type 3 that share one score and one date name. create builds a wrapper
 * around an empty KGMusic from a keyword and types. Both factories use formatDate to render epoch
 * milliseconds as the result name.
 */
package com.zaltatro.android.common.entity;

import android.annotation.SuppressLint;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicWrapper {
    /**
     * The factories never set this field; they only format their time into resultName, so it stays
     * 0 until setTime is called.
     */
    private long time;
    private String resultName;
    private int resultType;
    private String keyword;
    private int count;
    private int subType;
    private KGMusic music;
    private double score;
    /** The row of the record in the recognition history (GoHotConfig); -1 before it is stored. */
    private long recordId = -1;

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Gives the delegating setters below an empty KGMusic to write into.
     */
    public MusicWrapper() {
        this.music = new KGMusic();
    }

    /**
     * A null argument makes every accessor that reaches into music throw NullPointerException.
     */
    public MusicWrapper(KGMusic music) {
        this.music = music;
    }

    public KGMusic getMusic() {
        return music;
    }

    public static ArrayList<MusicWrapper> fromSongs(ArrayList<KGSong> songs, long time, double score) {
        List<KGMusic> musics = KGMusic.fromSongs(songs);
        ArrayList<MusicWrapper> ret = new ArrayList<MusicWrapper>();
        // A null list from KGMusic.fromSongs produces an empty result, never null.
        if (musics != null) {
            for (KGMusic music : musics) {
                MusicWrapper wrapper = new MusicWrapper(music);
                // Time and score are per call rather than per song, so every wrapper from one call
                // gets the same name and score.
                wrapper.setResultName(formatDate(time));
                wrapper.setScore(score);
                // Type 3 is the value that isTypeThree tests for.
                wrapper.setResultType(3);
                ret.add(wrapper);
            }
        }
        return ret;
    }

    /**
     * The time is used only to build the formatted name; the time field itself stays 0.
     */
    public static MusicWrapper create(long time, String keyword, int resultType, int subType) {
        MusicWrapper ret = new MusicWrapper();
        ret.setResultName(formatDate(time));
        ret.setKeyword(keyword);
        ret.setResultType(resultType);
        ret.setSubType(subType);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("devtester", "resultType=" + resultType);
        }
        return ret;
    }

    public boolean isTypeThree() {
        return getResultType() == 3;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * These accessors work on the same KGMusic object that getMusic returns, so a change made
     * through either one is seen by both.
     */
    public String getFileHash() {
        return music.fileHash;
    }

    public void setFileHash(String fileHash) {
        this.music.fileHash = fileHash;
    }

    public String getAlbumName() {
        return music.albumName;
    }

    public void setAlbumName(String albumName) {
        this.music.albumName = albumName;
    }

    public void setArtist(String artist) {
        this.music.artist = artist;
    }

    public void setSongName(String songName) {
        this.music.songName = songName;
    }

    public void setFileSize(long fileSize) {
        this.music.fileSize = fileSize;
    }

    public void setBitrate(long bitrate) {
        this.music.bitrate = bitrate;
    }

    public void setAlbumId(String albumId) {
        this.music.setAlbumId(albumId);
    }

    public void setLyricUrl(String lyricUrl) {
        this.music.lyricUrl = lyricUrl;
    }

    public void setDurationMs(long duration) {
        this.music.duration = duration;
    }

    public void setSampleRate(long sampleRate) {
        this.music.sampleRate = sampleRate;
    }

    public String getCoverUrl() {
        return music.coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.music.coverUrl = coverUrl;
    }

    public void setChannels(int channels) {
        this.music.channels = channels;
    }

    public void setPlayCount(long playCount) {
        this.music.playCount = playCount;
    }

    public void setHqUrl(String hqUrl) {
        this.music.hqUrl = hqUrl;
    }

    /**
     * The path is passed through DisplayUtils.encodePath before it is stored, not stored raw.
     */
    public void setEncodedPath(String path) {
        this.music.encodedPath = DisplayUtils.encodePath(path);
    }

    public void setModifyTime(long modifyTime) {
        this.music.modifyTime = modifyTime;
    }

    public void setGenre(String genre) {
        this.music.genre = genre;
    }

    public void setYear(String year) {
        this.music.year = year;
    }

    public void setAddTime(long addTime) {
        this.music.addTime = addTime;
    }

    public void setComment(String comment) {
        this.music.comment = comment;
    }

    public void setSize(long size) {
        this.music.size = size;
    }

    public void setMimeType(String mimeType) {
        this.music.mimeType = mimeType;
    }

    public void setQuality(int quality) {
        this.music.quality = quality;
    }

    public void setTrackNo(int trackNo) {
        this.music.trackNo = trackNo;
    }

    public void setStatus(int status) {
        this.music.setStatus(status);
    }

    public void setTag(String tag) {
        this.music.setTag(tag);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long time) {
        // A new formatter is built on every call, so no instance is shared between threads. The
        // output uses the default time zone and ends with a trailing space, so time 0 in a UTC
        // zone gives "1970-01-01 00:00:00 ".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date date = new Date(time);
        String ret = format.format(date);
        return ret;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * Reads and writes the bit depth on the wrapped music object, like the other music-backed
     * accessors.
     */
    public long getBitDepth() {
        return music.bitDepth;
    }

    /**
     * 位深
     */
    public void setBitDepth(long bitDepth) {
        music.bitDepth = bitDepth;
    }
}
