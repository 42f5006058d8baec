package com.zaltatro.android.audiobook.api;

public class SingerAlbumProtocol {
}
