package com.zaltatro.android.musiccircle.bean;

/** The answer to collecting a music zone item: status 1 on success. */
public class MusicZoneCollectEntity {
    public int status;
    public int error_code;
}
