/*
 * Checks on disk whether downloaded music files are usable: a download's file can resume when it
 * exists and is not a temp file, and local songs get their file flag from the same two tests.
 */
package com.zaltatro.framework.musicfees.check;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadFeeUtils {
    public static boolean canResumeDownloading(KGDownloadingInfo kGDownloadingInfo) {
        KGFile file = FileQuery.getFile(kGDownloadingInfo.getFileKey());
        // Existence is checked on the path, while the temp test uses the file name.
        return FileUtils2.isFileExist(file.getFilePath()) && !FileUtils2.isTempFile(file.getFileName());
    }

    public static void updateLocalMusicFlags(ArrayList<LocalMusic> arrayList) {
        if (arrayList == null || arrayList.size() < 1) {
            return;
        }
        Iterator<LocalMusic> it = arrayList.iterator();
        while (it.hasNext()) {
            LocalMusic next = it.next();
            // Flag 1 for an existing non-temp file, otherwise 0; here both tests use the path.
            next.setFileFlag((!FileUtils2.isFileExist(next.getFilePath()) || FileUtils2.isTempFile(next.getFilePath())) ? 0 : 1);
        }
    }
}
