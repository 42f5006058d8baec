package com.zaltatro.android.albumsquare.square.event;

/** Posted when the user picked a song from the music warehouse for the post being edited. */
public class AlbumSquareEvent {
}
