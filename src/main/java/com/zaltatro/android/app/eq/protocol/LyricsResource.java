package com.zaltatro.android.app.eq.protocol;

/**
 * A song's beat and lyric resource, as the lyric resource service gives it: the kgg and dbn
 * contents themselves, or where the file stands (a local path or a download URL).
 */
public class LyricsResource {
    private String kggContent;
    private String dbnContent;
    private String localPath;
    private String downloadUrl;

    public String getKggContent() {
        return kggContent;
    }

    public void setKggContent(String kggContent) {
        this.kggContent = kggContent;
    }

    public String getDbnContent() {
        return dbnContent;
    }

    public void setDbnContent(String dbnContent) {
        this.dbnContent = dbnContent;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
