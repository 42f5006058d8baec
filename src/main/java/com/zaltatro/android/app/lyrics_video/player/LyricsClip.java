package com.zaltatro.android.app.lyrics_video.player;

/** The section of a song that a lyric video is made of (start and end in ms), and where its export stands. */
public class LyricsClip extends LyricsSource {
}
