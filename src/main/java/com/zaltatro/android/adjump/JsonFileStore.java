/*
 * Keeps a list of items as one text file at a fixed path, while subclasses convert between the
 * list and a JSON string. saveAll serializes the list and overwrites the file. loadAll reads the
 * file and parses it. Both catch every exception, log it, and return false or an empty list
 * instead of throwing.
 */
package com.zaltatro.android.adjump;

import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class JsonFileStore<T> {
    private String filePath;
    protected JsonFileStore(String path){
        this.filePath = path;
    }
    protected abstract List<T> parseList(String jsonStr) throws JSONException;
    /**
     * Must produce a string that parseList can read back, since saveAll and loadAll round-trip
     * through the same file.
     */
    protected abstract String serialize(List<T> T) throws JSONException;
    protected boolean saveAll(List<T> allData) {
        try {
            writeFile(serialize(allData));
            return true;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.d("SplashConstants",e.getMessage());
            }
            DebugLog.e(e);
        }
        return false;
    }

    protected List<T> loadAll(){
        try {
            // A missing file reaches parseList as an empty string, so parseList decides what empty
            // input yields; a throw there ends in the empty list below.
            return parseList(readFile());
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.d("SplashConstants",e.getMessage());
            }
            DebugLog.e(e);
        }
        // Same fallback for I/O errors and parse errors alike, so callers cannot tell a missing or
        // broken file from an empty store.
        return new ArrayList<>(0);
    }

    private void writeFile(String content) throws IOException {
        FileOutputStream fileOut = null;
        try {
            // Opened without append, so each save replaces the whole file.
            fileOut = new FileOutputStream(new LocalFile(filePath));
            // getBytes uses the platform default charset, the same one readFile's new String
            // decodes with, which keeps the round trip consistent on one device.
            fileOut.write(content.getBytes());
            fileOut.flush();
        } finally {
            // Runs even when the write throws, so the stream is closed on every path.
            CursorUtils.closeQuietly(fileOut);
        }
    }

    private String readFile() throws IOException  {
        File file = new LocalFile(filePath);
        if (file.exists()) {
            FileInputStream in1 = null;
            try {
                in1 = new FileInputStream(file);
                byte[] e = FileUtils2.readBytes(in1);
                return new String(e);
            } finally {
                CursorUtils.closeQuietly(in1);
            }
        }
        return "";
    }
}
