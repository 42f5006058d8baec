/*
 * Moves one downloaded audiobook file into the kg_audio_book folder under the download root and
 * updates the local records that point to it. The steps run in a fixed order: rename, chapter
 * record, file path, delete state, then download task state. The method returns false at the first
 * failing step, and the earlier steps are not undone.
 */
package com.zaltatro.android.audiobook.helper;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.audiobook.LocalProgramChaperDao;

public class AudioBookMigrator {
    public static boolean migrateAudioBookFile(LocalMusic localMusic, KGFile kgFile) {
        if (kgFile == null) {
            return false;
        }
        String oldPath = kgFile.getFilePath();
        String fileName = FileUtils2.getFileName(oldPath);
        String downloadRoot = DownloadManager2.getDownloadRoot(FileHolderFactory.DOWNLOAD_HOLDER.getDirectory());
        // The root is joined directly to the folder name. For example, root "/d/" and file "x.mp3"
        // give "/d/kg_audio_book/x.mp3", so the root needs a trailing separator.
        String newPath = downloadRoot + "kg_audio_book/" + fileName;
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(downloadRoot)) {
            return false;
        }
        long id = kgFile.getFileId();
        // Parent directories are created before the move, even when the file ends up keeping its
        // old path.
        FileUtils2.createDirs(newPath);
        boolean rename = true;
        // Only files already under the download root are moved. Other files keep their path and
        // count as renamed, so the database steps still run.
        if (oldPath.startsWith(downloadRoot)) {
            rename = FileUtils2.renameFile(oldPath, newPath);
        } else {
            newPath = oldPath;
        }
        if (DebugLog.enabled)
            DebugLog.log(AudioBookMigrator.class.getSimpleName(), "oldPath: " + oldPath + "newPath:" + newPath + "sid: " + localMusic.getSongId() + "getFileid:" + kgFile.getFileId());
        if (!rename) {
            if (DebugLog.enabled)
                DebugLog.log(AudioBookMigrator.class.getSimpleName(), "rename fail: " + kgFile);
            return false;
        }

        // An existing chapter record for this song and file id is logged, and the migration
        // continues rather than failing.
        if (LocalProgramChaperDao.queryBySidAndSchId(localMusic.getSongId(), kgFile.getFileId()) == null) {
            if (LocalProgramChaperDao.insert(localMusic.getSongId(), kgFile.getFileId(), 2, localMusic.getExtraInfo(), kgFile.getFileExtraInfo()) <= 0) {
                if (DebugLog.enabled)
                    DebugLog.log(AudioBookMigrator.class.getSimpleName(), "add local proChapter fail: " + kgFile);
                return false;
            }
        } else {
            DebugLog.error(AudioBookMigrator.class.getSimpleName(), "LocalProChaperDao exist records: " + localMusic.getDisplayName());
        }

        if (!FileQuery.updatePath(id, newPath)) {
            if (DebugLog.enabled)
                DebugLog.log(AudioBookMigrator.class.getSimpleName(), "update FilePath fail: " + kgFile);
            return false;
        }
        // updateDeleteState must report exactly one row for the single LocalMusic passed.
        if (!(LocalMusicDao.updateDeleteState(new LocalMusic[]{localMusic}, 2) == 1)) {
            if (DebugLog.enabled)
                DebugLog.log(AudioBookMigrator.class.getSimpleName(), "update DeleteState fail: " + kgFile);
            return false;
        }
        // Reaching this line returns true whatever the download task update reports.
        DownloadTaskDao.updateState(id, 2);
        return true;
    }
}
