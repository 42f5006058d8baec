package com.zaltatro.dto.sing.song.songs;

/**
 * How the player page's record button leads to the singing app: the app's download address,
 * whether the new guide applies (0 records at once), what to do when the app is installed (1 opens
 * the song's page) and when it isn't (1 shows a toast before the download).
 */
public class CoverBarConfig {
    private String apkUrl;
    private int isOpenNewRule2Guide;
    private int installGoType;
    private int uninstallToastType;

    public String getApkUrl() {
        return apkUrl;
    }

    public int getIsOpenNewRule2Guide() {
        return isOpenNewRule2Guide;
    }

    public int getInstallGoType() {
        return installGoType;
    }

    public int getUninstallToastType() {
        return uninstallToastType;
    }
}
