package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.FileStreamInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.PlayStreamInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

/** Opens the file that the file manager keeps under a key, for a player (see StreamFactory). */
public class StreamManager {
    /** Null when the file manager knows no file of this key, or it has no copy and no URL. */
    public static FileStreamInfo createStream(String fileKey) {
        KGFile file = DownloadManager2.getFileByKey(fileKey);
        PlayStreamInfo stream = StreamFactory.makeStream(file, null);
        if (stream == null) {
            return null;
        }
        if (stream.isPathValid()) {
            return new FileStreamInfo(stream.getPath(), null, file.getFileSize());
        }
        if (stream.isLocalStream()) {
            return new FileStreamInfo(String.valueOf(stream.getStream()), null, file.getFileSize());
        }
        return new FileStreamInfo(null, String.valueOf(stream.getStream()), file.getFileSize());
    }
}
