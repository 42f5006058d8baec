package com.zaltatro.android.albumsquare;

/** Posted when a music photo was made or picked elsewhere, so the album square shows its recommend tab. */
public class AlbumSquareSelectEvent {
}
