package com.zaltatro.android.albumsquare;

public class AlbumSquarePhoto {
}
