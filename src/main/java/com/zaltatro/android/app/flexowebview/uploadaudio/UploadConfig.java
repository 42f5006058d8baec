/*
 * Static upload settings and status codes for the upload screens. They are mutable statics, so
 * changing one changes it for every reader.
 */
package com.zaltatro.android.app.flexowebview.uploadaudio;

public class UploadConfig {
    public static int maxUploadSize = 2097152;
    public static String uploadBizName = "audio_file_upload";
    public static int timeoutSeconds = 30;
    public static String nullText = "null";
    public static String dotSeparator = ".";
    public static int pageSize = 100;
    /**
     * The select screen matches a file's extension against these, ignoring case.
     */
    public static String[] supportedExtensions = {"mp3", "m4a", "ape", "flac", "wav", "dsf", "dff", "mp4", "mkv", "wma", "dts", "ogg", "tac", "acc", "aac"};
    public static int statusNone = 0;
    public static int statusUploading = 1;
    public static int statusPaused = 3;
    public static int statusFinished = 4;
}
