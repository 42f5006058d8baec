/*
 * Asks the system media scanner to scan one file and reports the result. scan() connects. Once
 * connected, the file path and MIME type supplied by the subclass are scanned. On completion the
 * connection is closed before the path and URI are passed to the ScanCallback.
 */
package com.zaltatro.android.gallery.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

//打开系统媒体库扫描器，告知系统媒体库扫描结束
public abstract class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private ScanCallback callback;
    private MediaScannerConnection connection;//获取系统媒体库链接

    public MediaScanHelper(Context context) {
        // The connection holds the application context, so passing an Activity does not tie the
        // connection to it.
        connection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(getFilePath(), getMimeType());
    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        connection.disconnect();//关闭媒体扫描器
        // A scan that completes without a callback set only closes the connection.
        if (callback != null) {
            callback.onScanned(s, uri);//回调出去
        }
    }

    //主动开启扫描器
    public void scan(ScanCallback callback) {
        connection.connect();
        this.callback = callback;
    }

    public abstract String getFilePath();

    public abstract String getMimeType();

    //回调接口
    public interface ScanCallback {
        void onScanned(String filePath, Uri uri);
    }
}
