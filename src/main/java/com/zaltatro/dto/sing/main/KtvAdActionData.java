package com.zaltatro.dto.sing.main;

/** What a K-song ad's click opens: a web page, an app to download or launch, or a WeChat mini program. */
public class KtvAdActionData {
    private String h5Url;
    private String apkUrl;
    private String apkFileName;
    private String apkPackageName;
    /** 1: the ad still pops up when its app is already installed (and then opens it). */
    private int popupWhenApkExists;
    private String miniProgramId;
    private String miniProgramPath;

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getApkFileName() {
        return apkFileName;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public int getPopupWhenApkExists() {
        return popupWhenApkExists;
    }

    public void setPopupWhenApkExists(int popupWhenApkExists) {
        this.popupWhenApkExists = popupWhenApkExists;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }
}
