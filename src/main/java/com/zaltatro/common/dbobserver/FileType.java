/*
 * Enumerates file categories, each carrying the list of file extensions accepted for it. Every
 * constant gets its own fresh ArrayList from a static factory at class initialization. BIGGIFT and
 * KUQUNRES therefore hold equal but separate lists, and changing one does not affect the other.
 */
package com.zaltatro.common.dbobserver;

import java.util.ArrayList;
import java.util.List;

public enum FileType {
    MUSIC(getMusicExtensions()),
    PICTURE(getPictureExtensions()),
    APK(getApkExtensions()),
    MV(getMvExtensions()),
    SPLASH(getSplashExtensions()),

    BIGGIFT(getZipExtensions()),
    KUQUNRES(getZipExtensions());


    private List<String> extensions;

    FileType(List<String> extensions) {
        this.extensions = extensions;
    }

    /**
     * Returns the constant's own mutable list, not a copy. A caller that adds or removes entries
     * changes the list for every later caller.
     */
    public List<String> getExtensions() {
        return extensions;
    }

    public static List<String> getMusicExtensions() {
        List<String> musicExtensions = new ArrayList<String>();
        musicExtensions.add("mp3");
        musicExtensions.add("kge");
        musicExtensions.add("kgm");
        musicExtensions.add("kgma");
        musicExtensions.add("ape");
        musicExtensions.add("flac");
        return musicExtensions;
    }

    public static List<String> getPictureExtensions() {
        List<String> pictureExtensions = new ArrayList<String>();
        pictureExtensions.add("png");
        pictureExtensions.add("jpg");
        pictureExtensions.add("jpeg");
        return pictureExtensions;
    }

    public static List<String> getApkExtensions() {
        List<String> apkExtensions = new ArrayList<String>();
        apkExtensions.add("apk");
        // zip is accepted here too, so a .zip name matches APK as well as BIGGIFT and KUQUNRES.
        apkExtensions.add("zip");
        return apkExtensions;
    }

    public static List<String> getMvExtensions() {
        List<String> mvExtensions = new ArrayList<String>();
        mvExtensions.add("mp4");
        return mvExtensions;
    }

    /**
     * Composed from the picture and MV lists plus extras, giving png, jpg, jpeg, gif, mp3, amr,
     * mp4 in that order.
     */
    public static List<String> getSplashExtensions() {
        List<String> splashExtensions = new ArrayList<String>();
        splashExtensions.addAll(getPictureExtensions());
        splashExtensions.add("gif");
        splashExtensions.add("mp3");
        splashExtensions.add("amr");
        splashExtensions.addAll(getMvExtensions());
        return splashExtensions;
    }

    public static List<String> getZipExtensions() {
        List<String> extensions = new ArrayList<String>();
        extensions.add("zip");
        return extensions;
    }

}
