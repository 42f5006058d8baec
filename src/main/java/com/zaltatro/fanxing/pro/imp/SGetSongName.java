package com.zaltatro.fanxing.pro.imp;

import java.util.List;

/** The songs being performed in the live rooms of a list, as one answer of the song service. */
public class SGetSongName {
    private final List<ISong> songs;

    public SGetSongName(List<ISong> songs) {
        this.songs = songs;
    }

    public List<ISong> getSongs() {
        return songs;
    }
}
