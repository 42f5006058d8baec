/*
 * Downloads an archive from a URL, unpacks it and returns its lines as a list of song entries.
 * querySongs builds a plain GET request, deletes any earlier file stored under a name derived from
 * the URL, and sends the request with a FileDownloadCallback. The callback writes the response
 * body to a .tmp file and then renames it to the target. Right after sendRequest returns,
 * querySongs checks whether the target exists, unzips it and passes the unzipped path to
 * readSongs. A missing download or any exception gives an empty list, while readSongs itself
 * returns null for a null, missing or unreadable path.
 */
package com.zaltatro.android.app.player.domain.fxavailablesongs.loader;

import com.zaltatro.android.support.archive.FileUnzipper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.handler.HttpConfig;
import com.zaltatro.common.network.handler.ResponseValidator;
import com.zaltatro.common.network.handler.StreamReceiver;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FxAvailableSongsLoader {

    /**
     * The result is empty when no file appears or an exception is thrown, and it can be null when
     * readSongs fails.
     */
    public List<String> querySongs(final String url) {
        RequestPackage result = new RequestPackage() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getGetRequestParams() {
                // No query string is added, so the URL must already hold every parameter.
                return "";
            }

            @Override
            public Header[] getHttpHeaders() {
                return null;
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public String getRequestModuleName() {
                return "fxSingerAvailableSongs";
            }

            @Override
            public String getRequestType() {
                return "GET";
            }
        };
        ArrayList<String> songs = new ArrayList<>();
        try {
            if (DebugLog.enabled) DebugLog.logDebug("fxsongs-log", "start query:" + url);
            // The same URL always maps to the same local file. An existing copy is deleted first
            // so that a stale download is not read as the new result.
            String fileName = StringUtils.toFileName(url);
            File localFile = new LocalFile(StoragePaths.fxSongDir, fileName);
            if (localFile.exists()) {
                if (DebugLog.enabled)
                    DebugLog.logDebug("fxsongs-log", "存在相同的文件名，删掉");
                FileUtils2.deleteFile(localFile);
            }
            NetworkManager.getInstance().sendRequest(result, new FileDownloadCallback(localFile));
            // The file exists here only if writeToFile saved the body and the rename succeeded.
            if (localFile.exists()) {
                // The path returned by unzip is the file that readSongs reads line by line.
                String fxTmpSongFiles = FileUnzipper.unzip(localFile, StoragePaths.fxSongUnzipDir);
                return readSongs(fxTmpSongFiles);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return songs;
    }

    /**
     * Accepts every URL, status code and header set, so any response body, including an error
     * page, is written to disk.
     */
    public static class FileDownloadCallback implements StreamReceiver, ResponseValidator {
        /**
         * Final target file, which only appears after a successful rename from its .tmp sibling.
         */
        File f;

        public FileDownloadCallback(File f) {
            super();
            this.f = f;
        }

        @Override
        public boolean acceptUrl(String url) {
            return true;
        }

        @Override
        public boolean acceptStatusCode(int code) {
            return true;
        }

        @Override
        public boolean acceptHeaders(Header headers[]) {
            return true;
        }

        @Override
        public void writeToFile(InputStream input, long size, HttpConfig netConfigHttpConfig) throws Exception {
            if (input == null) {
                // A null stream writes nothing, so querySongs finds no file and returns an empty
                // list.
                return;
            }
            // Creates fxSongDir if it is missing or is not a directory, before the temp file is
            // written into it.
            if (!FileUtils2.exists(StoragePaths.fxSongDir)
                    || !FileUtils2.isDirectory(
                    StoragePaths.fxSongDir)) {
                FileUtils2.createDirectory(StoragePaths.fxSongDir, 1);
            }

            // Download into a temporary file first, then rename it to the target
            File tmpFile = new LocalFile(f.getAbsolutePath() + ".tmp");
            // A leftover temp file is removed so the save starts from an empty file.
            if (tmpFile.exists())
                FileUtils2.deleteFile(tmpFile);

            // The rename runs only if the save succeeded, and its result is only logged. A failed
            // rename leaves no target file, and querySongs then returns an empty list.
            if (BitmapUtil.saveStreamToFile(tmpFile, input)) {
                DebugLog.logInfo("SplashConstants",
                        "picture is downloaded : " + tmpFile.renameTo(f) + ", " + f.getName());
            }
        }
    }

    /**
     * Every non-empty line becomes one entry, in file order, with blank lines skipped. For
     * example, the content a, blank, b gives [a, b].
     */
    public List<String> readSongs(String filePath) {
        long begin = System.currentTimeMillis();
        if (DebugLog.enabled) DebugLog.logDebug("fxsongs-log", "--start read songs:");
        List<String> strArrayList = new ArrayList<String>();
        InputStream inputStream = null;
        BufferedReader in = null;
        // Returns null before any file is opened, so the finally block is not reached for a null
        // path.
        if (null == filePath)
            return null;

        try {
            if (FileUtils2.isFileExist(filePath)) {
                File localFile = new LocalFile(filePath);
                inputStream = new FileInputStream(localFile);
                in = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                // Each line is read before the test. Blank lines are skipped, and the final null
                // ends the loop.
                do {
                    line = in.readLine();
                    if (line != null && line.length() > 0) {
                        strArrayList.add(line);
                    }
                } while (line != null);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logMessage(("Exception, ex: " + e.toString()));
            }
            return null;
        } finally {
            // Closes the file stream and then the reader, each independently, so a failure closing
            // one does not stop the other.
            closeQuietly(inputStream);
            closeQuietly(in);
        }
        if (DebugLog.enabled) DebugLog.logDebug("fxsongs-log", "readSongs result size:" + strArrayList.size() + "time:" + (System.currentTimeMillis() - begin));
        return strArrayList;
    }

    /**
     * Closes a possibly null resource and discards any IOException, because a close failure after
     * reading does not change the result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

}
