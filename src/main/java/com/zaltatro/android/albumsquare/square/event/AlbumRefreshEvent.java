package com.zaltatro.android.albumsquare.square.event;

/** Asks the album square to show the user's own posts from their first tab. */
public class AlbumRefreshEvent {
}
