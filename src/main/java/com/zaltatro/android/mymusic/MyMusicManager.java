package com.zaltatro.android.mymusic;

/** The "my music" manager that the main screen may hold; the state of my music is MyMusicHelper's. */
public class MyMusicManager {
}
