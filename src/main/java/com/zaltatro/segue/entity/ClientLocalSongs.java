package com.zaltatro.segue.entity;

/**
 * A karaoke song the user has on the device, as the relay recommendation request sends it (JSON):
 * its hash, id, name and the singer's name as shown.
 */
public class ClientLocalSongs {
    private String hashKey;
    private int songId;
    private String songName;
    private String viewSingerName;

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getViewSingerName() {
        return viewSingerName;
    }

    public void setViewSingerName(String viewSingerName) {
        this.viewSingerName = viewSingerName;
    }
}
