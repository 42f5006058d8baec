package com.zaltatro.fanxing.liveroom.helper;

/**
 * Holds the name of the song that led into a live room, for the room to check against the song
 * it plays.
 */
public class SongNameChecker {

    private static volatile String songName;

    public static void setSongName(String name) {
        songName = name;
    }
}
