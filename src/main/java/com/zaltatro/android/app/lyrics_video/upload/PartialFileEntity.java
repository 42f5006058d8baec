/*
 * Holds the state of one chunked file upload: the local path and file facts filled in by the
 * uploader, the server's upload host, id and authorization, and the resulting file name and hash
 * once done. toVideoEntity copies the fields the part, progress and complete requests need into a
 * VideoInfo2, so each of those requests describes the same upload.
 */
package com.zaltatro.android.app.lyrics_video.upload;

import com.zaltatro.android.netmusic.discovery.video.VideoInfo2;

public class PartialFileEntity {
    /**
     * 本地文件路径
     */
    public String filePath;
    /**
     * 文件名称
     */
    public String fileName;
    /**
     * 上传域名
     */
    public String uploadUrl;
    /**
     * 分片上传的唯一标识
     */
    public String uploadId;
    /**
     * 文件token
     */
    public String auth;
    /**
     * 文件md5
     */
    public String fileMd5;
    /**
     * 文件大小. 单位byte
     */
    public long fileLength;
    /**
     * 文件时长. 单位ms
     */
    public long duration;

    public String uploadDomain;

    public String downloadUrl;
    public String fileHash;
    public boolean uploadFinished;
    public String fileExtension;

    /**
     * Copies only name, upload id, md5, domain, upload URL, authorization and local path. Length,
     * duration, hash, extension and download URL are not carried over, which is why uploadChunk
     * passes the extension separately through setSourceUrl.
     */
    public VideoInfo2 toVideoEntity() {
        VideoInfo2 entity = new VideoInfo2();
        entity.setFileName(fileName);
        entity.setUploadId(uploadId);
        entity.setMd5(fileMd5);
        entity.setUploadDomain(uploadDomain);
        entity.setUploadUrl(uploadUrl);
        entity.setAuthority(auth);
        entity.setDestPath(filePath);
        return entity;
    }

    @Override
    public String toString() {
        // auth appears in this text, while uploadFinished and fileExtension do not.
        return "PartialFileEntity{" +
                "filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", uploadId='" + uploadId + '\'' +
                ", auth='" + auth + '\'' +
                ", fileMd5='" + fileMd5 + '\'' +
                ", fileLength=" + fileLength +
                ", duration=" + duration +
                ", uploadDomain='" + uploadDomain + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", fileHash='" + fileHash + '\'' +
                '}';
    }
}
