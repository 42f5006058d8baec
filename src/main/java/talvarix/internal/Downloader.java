package talvarix.internal;

import android.content.Context;

import sdk.SdkMark;

/** Downloads one URL into a file of a folder, telling a listener how it goes. */
@SdkMark(code = 58)
public interface Downloader {
    /** Returned by startDownload when the download went through. */
    int RESULT_OK = 0;
    /** Returned when the URL can't be fetched or the file can't be written. */
    int RESULT_FAILED = -1;
    /** Returned when the server answers with an error status. */
    int RESULT_HTTP_ERROR = -2;
    /** Returned while another download is running; the caller may try again. */
    int RESULT_BUSY = -7;

    @SdkMark(code = 58)
    interface DownloadListener2 {
        void onStart(long total);

        void onProgress(long total, long current);

        void onFinish(long total);
    }

    void setDir(String dir);

    void setFileName(String fileName);

    /** Downloads url on the calling thread; returns one of the RESULT_ codes. */
    int startDownload(Context context, String url, DownloadListener2 listener);
}
