package com.zaltatro.android.albumsquare.square.entity;

/**
 * The server's answer to publishing a music photo post: status 1 and the new article's id and
 * review state, or status 0 and an error code.
 */
public class AlbumPublishResult {

    private int status;
    private int errcode;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public String getArticleId() {
        return data == null ? null : data.article_id;
    }

    public int getVerifyStatus() {
        return data == null ? 0 : data.verify_status;
    }

    public static class DataBean {
        public String article_id;
        public int verify_status;
    }
}
