package com.zaltatro.android.app.lyrics_video.upload;

/** A local file handed to UploadTask by its path; the task fills in the rest as it uploads. */
public class UploadEntity extends PartialFileEntity {
    /** 本地文件路径 */
    public String path;

    @Override
    public String toString() {
        return "UploadEntity{path='" + path + "', " + super.toString() + "}";
    }
}
