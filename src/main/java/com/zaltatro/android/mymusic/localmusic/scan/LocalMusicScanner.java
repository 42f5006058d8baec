package com.zaltatro.android.mymusic.localmusic.scan;

/** The scanner of local songs that the main screen may hold; the scan itself runs through LocalMusicController. */
public class LocalMusicScanner {
}
