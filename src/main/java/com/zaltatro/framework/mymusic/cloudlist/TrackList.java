/*
 * Collects the tracks of one cloud list together with its timestamp, counts and type. Tracks are
 * added one at a time by addTrack, which builds each Track from six values and sets mark, level
 * and flag afterwards. getTracks returns the list itself, not a copy.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import java.util.ArrayList;
import java.util.List;

public class TrackList {

    private long timestamp;             // 时间戳
    private int count;                  // 当前列表总数量
    private int total;                  // 云音乐总数
    /**
     * Stays null until the first addTrack, so getTracks returns null for a list with no tracks.
     */
    private List<Track> tracks = null;  // 列表内容
    private short type;

    // 标题，用空串初始化
    private String title = "";

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * 添加一条云音乐的内容
     *
     * @param songid           对应字段的内容
     * @param albumid          对应字段的内容
     * @param songname         对应字段的内容
     * @param hash             对应字段的内容
     * @param bitrate          对应字段的内容
     * @param duration         对应字段的内容
     * @param mark             对应字段的内容
     * @param level            对应字段的内容
     * @param flag             对应字段的内容
     * @return 是否成功添加
     */
    public boolean addTrack(int songid, int albumid, String songname, String hash, int bitrate,
            int duration, int mark, int level, int flag) {

        // Created lazily with room for one track; ArrayList grows past that as needed, so a second
        // add already resizes it.
        if (tracks == null) {
            tracks = new ArrayList<Track>(1);
        }

        // The constructor takes bitrate before duration, matching this method's parameter order.
        // Mark, level and flag go through setters because the constructor does not take them.
        Track track = new Track(songid, albumid, songname, hash, bitrate, duration);
        track.setMark(mark);
        track.setLevel(level);
        track.setFlag(flag);
        tracks.add(track);
        // Always true: no input is rejected, and a duplicate track is simply added again.
        return true;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(short type) {
        this.type = type;
    }

    /**
     * Non-static inner class, so each Track holds a reference to its TrackList and can only be
     * created through an enclosing instance.
     */
    public class Track {
        private int duration;
        private int bitrate;
        private int songId;
        private int albumId;
        private String songName;
        private String hash;
        private int level;
        private int mark;
        private int flag;

        public Track(int songid, int albumid, String songname, String hash, int bitrate,
                int duration) {
            this.songId = songid;
            this.albumId = albumid;
            this.songName = songname;
            this.hash = hash;
            this.duration = duration;
            this.bitrate = bitrate;
        }

        public int getSongId() {
            return songId;
        }

        public int getAlbumId() {
            return albumId;
        }

        public String getSongName() {
            return songName;
        }

        public String getHash() {
            return hash;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getDuration() {
            return duration;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }
}
