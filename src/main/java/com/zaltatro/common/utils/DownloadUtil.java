package com.zaltatro.common.utils;

/** What a file download tells its caller: the download key (url) with each step. */
public class DownloadUtil {

    public interface DownloadListener {

        void onStart(String key);

        /** percent: 0 to 100 */
        void onProgress(String key, int percent);

        void onStop(String key);

        void onComplete(String key, String filePath);

        void onError(String key, int errorCode);
    }
}
