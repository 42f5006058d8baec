package com.zaltatro.fanxing.pro.imp.picture;

/** Where an uploaded picture was stored: its file name and offset. */
public class FxPictureUploadEntity {
    public String filename;
    public long offset;
}
