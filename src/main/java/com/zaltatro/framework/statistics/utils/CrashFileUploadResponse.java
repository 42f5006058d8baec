package com.zaltatro.framework.statistics.utils;

/**
 * The server's answer to a crash file upload: a status of 0 with the error, or the name the file
 * was stored under.
 */
public class CrashFileUploadResponse {
    public int status;
    public String error = "";
    public String filename;
}
