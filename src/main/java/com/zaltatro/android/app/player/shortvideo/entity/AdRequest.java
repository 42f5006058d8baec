package com.zaltatro.android.app.player.shortvideo.entity;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * What the CC video requests send about the song: its mix id, theme, name and length, the line
 * (vstr id) asked for, and the play position when the request was built.
 */
public class AdRequest {
    public long mixId;
    public int themeId;
    /** The segment index asked for; -1 when none. */
    public int sliceId = -1;
    public String vstrId;
    public long position;
    public String hash;
    public String songName;
    public String singerName;
    /** Length of the song in ms. */
    public long timeLength;

    public static AdRequest from(KGMusicWrapper wrapper) {
        AdRequest request = new AdRequest();
        if (wrapper != null) {
            request.mixId = wrapper.getMixId();
            request.hash = wrapper.getHash();
            request.songName = wrapper.getSongName();
            request.singerName = wrapper.getSingerName();
            request.timeLength = wrapper.getDuration();
        }
        return request;
    }

    public static AdRequest fromWrapper(KGMusicWrapper wrapper) {
        return from(wrapper);
    }

    /** The line (chuan) to open with. */
    public AdRequest withChuanId(String chuanId) {
        vstrId = chuanId;
        return this;
    }

    /** The song length in whole seconds, as the list request takes it. */
    public String getTimeLengthParam() {
        return String.valueOf(timeLength / 1000);
    }

    @Override
    public String toString() {
        return "AdRequest{mixId=" + mixId + ", themeId=" + themeId + ", sliceId=" + sliceId + ", vstrId=" + vstrId
                + ", position=" + position + ", hash=" + hash + ", timeLength=" + timeLength + "}";
    }
}
