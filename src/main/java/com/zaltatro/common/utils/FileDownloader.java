/*
 * Downloads a URL into a file on a background executor with Apache HttpClient, copying the body in
 * 1 KB chunks and reporting progress, success or failure to an optional listener. Before writing,
 * it creates the target directory and deletes any file already at the target path. A run counts as
 * successful only when the number of bytes copied equals the content length the response reports.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader {

    public interface DownloadListener2 {

        public void onComplete(File file);

        /**
         * totalSize is the value of HttpEntity.getContentLength(), which that library gives as
         * negative when the length is unknown.
         */
        public void onProgress(long loadedSize, long totalSize);

        /**
         * The file is null when the failure happens before the local file object is created, for
         * example when the request itself throws.
         */
        public void onFailed(File file);
    }

    /**
     * Returns at once; all network and disk work, and every listener call, happens inside the
     * Runnable handed to BackgroundExecutor.
     */
    public static void download(Context context, final String url, final String dirPath, final String fileName, final DownloadListener2 listener) {
        if (DebugLog.enabled) {
            DebugLog.log("FileDowloader", "<<<<<<====url= " + url);
        }
        if (DebugLog.enabled) {
            DebugLog.log("FileDowloader", "<<<<<<===fileName= " + fileName);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // A new client is built for each download, and its connection manager is shut down
                // in the finally block.
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                FileOutputStream fileOutStream = null;
                InputStream is = null;
                LocalFile localFile = null;
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    if (DebugLog.enabled) {
                        DebugLog.log("FileDowloader", "======lenght = " + length);
                    }
                    is = entity.getContent();
                    // If the entity has no content stream, nothing is written and the listener
                    // gets no callback at all.
                    if (null != is) {
                        createDirectory(dirPath);
                        localFile = new LocalFile(dirPath, fileName);
                        if (localFile.exists()) {
                            FileUtils2.deleteFile(localFile);
                        }
                        fileOutStream = new FileOutputStream(localFile);
                        byte[] buffer = new byte[1024];
                        int ch = 0;
                        long count = 0;
                        // read returns -1 at end of stream; otherwise ch bytes (1 to 1024) are
                        // written, and the running total is passed to onProgress after each chunk.
                        while ((ch = is.read(buffer)) != -1) {
                            fileOutStream.write(buffer, 0, ch);
                            count += ch;
                            if (listener != null) {
                                listener.onProgress(count, length);
                            }
                        }
                        if (listener != null) {
                            // The result depends on an exact byte count. For example, 2048 bytes
                            // copied against a reported length of 2048 gives onComplete, while
                            // 2000 bytes gives onFailed.
                            if (count == length) {
                                listener.onComplete(localFile);
                            } else {
                                listener.onFailed(localFile);
                            }
                        }

                    }

                    if (fileOutStream != null) {
                        fileOutStream.flush();
                    }

                    if (is != null) {
                        is.close();
                    }

                } catch (ClientProtocolException e) {
                    // Request failures reach this block, as do stream errors in the IOException
                    // block below. Both report onFailed with whatever localFile held when the
                    // error happened.
                    if (DebugLog.enabled) {
                        DebugLog.log("FileDowloader", "ClientProtocolException" + e.getMessage());
                    }
                    if (listener != null) {
                        listener.onFailed(localFile);
                    }
                } catch (IOException e) {
                    if (DebugLog.enabled) {
                        DebugLog.log("FileDowloader", "IOException" + e.getMessage());
                    }
                    if (listener != null) {
                        listener.onFailed(localFile);
                    }
                } finally {
                    if (null != fileOutStream) {
                        try {
                            fileOutStream.close();
                        } catch (IOException e) {
                            if (DebugLog.enabled) {
                                DebugLog.log("FileDowloader", "IOException" + e.getMessage());
                            }
                            // An error while closing also calls onFailed, even if the loop has
                            // already reported a result.
                            if (listener != null) {
                                listener.onFailed(localFile);
                            }
                        }
                    }
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            if (DebugLog.enabled) {
                                DebugLog.log("FileDowloader", "IOException" + e.getMessage());
                            }
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    /**
     * The result of mkdirs is ignored. If the directory can't be created, the FileOutputStream
     * constructor throws an IOException, and the download reports it through onFailed.
     */
    public static void createDirectory(String path) {
        File file = new LocalFile(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
