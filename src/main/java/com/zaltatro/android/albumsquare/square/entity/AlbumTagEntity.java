package com.zaltatro.android.albumsquare.square.entity;

public class AlbumTagEntity {
}
