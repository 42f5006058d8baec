package com.zaltatro.android.musiccircle.bean;

/**
 * What the user may post in the music circle: pictures, the picture and UGC entries, the text
 * limit, and the page and texts shown when a permission is missing.
 */
public class DynamicConfigInfo {

    private final int canUploadPic;
    private final int showPicEntry;
    private final int showUgcEntry;
    private final int txtLimit;
    private final String url;
    private final String toast;
    private final String tipMusic;
    private final String ugcContent;

    public DynamicConfigInfo(int canUploadPic, int showPicEntry, int showUgcEntry, int txtLimit,
                             String url, String toast, String tipMusic, String ugcContent) {
        this.canUploadPic = canUploadPic;
        this.showPicEntry = showPicEntry;
        this.showUgcEntry = showUgcEntry;
        this.txtLimit = txtLimit;
        this.url = url;
        this.toast = toast;
        this.tipMusic = tipMusic;
        this.ugcContent = ugcContent;
    }

    public int getCanUploadPic() {
        return canUploadPic;
    }

    public int getShowPicEntry() {
        return showPicEntry;
    }

    public int getShowUgcEntry() {
        return showUgcEntry;
    }

    public int getTxtLimit() {
        return txtLimit;
    }

    public String getUrl() {
        return url;
    }

    public String getToast() {
        return toast;
    }

    public String getTipMusic() {
        return tipMusic;
    }

    public String getUgcContent() {
        return ugcContent;
    }
}
