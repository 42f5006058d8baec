package com.zaltatro.android.skin.model;

/**
 * One theme download queued on the ThemeDownloader: where from (url, backup url), where to
 * (skinPath), what to check (md5, size), and whether the theme is applied when it finishes.
 */
public class DownloadTask2 {
    private int themeId;
    private boolean update;
    private String url;
    private boolean needApply;
    private String skinPath;
    private String md5;
    private long size;
    private String backupUrl;
    private String extras;
    private SkinInfo skinInfo;
    private int enterFrom;

    public int getThemeId() { return themeId; }
    public void setThemeId(int themeId) { this.themeId = themeId; }
    public boolean isUpdate() { return update; }
    public void setUpdate(boolean update) { this.update = update; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public boolean isNeedApply() { return needApply; }
    public void setNeedApply(boolean needApply) { this.needApply = needApply; }
    public String getSkinPath() { return skinPath; }
    public void setSkinPath(String skinPath) { this.skinPath = skinPath; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getBackupUrl() { return backupUrl; }
    public void setBackupUrl(String backupUrl) { this.backupUrl = backupUrl; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
    public SkinInfo getSkinInfo() { return skinInfo; }
    public void setSkinInfo(SkinInfo skinInfo) { this.skinInfo = skinInfo; }
    public int getEnterFrom() { return enterFrom; }
    public void setEnterFrom(int enterFrom) { this.enterFrom = enterFrom; }

    @Override
    public String toString() {
        return "DownloadTask2{themeId=" + themeId + ", url=" + url + ", skinPath=" + skinPath + ", update=" + update + "}";
    }
}
