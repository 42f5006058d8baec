package com.zaltatro.common.filemanager;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;

import java.io.File;

/** Makes what a player plays a file from (see PlayStreamInfo). */
public class StreamFactory {
    /**
     * A complete local copy is played by its path; a partial one (its temp file) as a local
     * stream; otherwise the file's URL as a net stream. Null when the file has none of them.
     */
    public static PlayStreamInfo makeStream(KGFile file, FileHolder holder) {
        if (file == null) {
            return null;
        }
        String path = file.getFilePath();
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            return new PlayStreamInfo(path, null, true);
        }
        String temp = file.getTempPath();
        if (!TextUtils.isEmpty(temp) && new File(temp).isFile()) {
            return new PlayStreamInfo(null, temp, true);
        }
        String url = file.getFileUrl();
        if (!TextUtils.isEmpty(url)) {
            return new PlayStreamInfo(null, url, false);
        }
        return null;
    }
}
