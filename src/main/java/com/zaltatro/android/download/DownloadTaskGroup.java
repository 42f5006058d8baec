package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download tasks of a fee check, with their songs: each task's song (the task's end offset is
 * its music id, its total size its file id), the song's hash by file id, and one fee query item a
 * song, keyed by the file id, with the hash that item stands for.
 */
public class DownloadTaskGroup {
    public final Map<Long, KGMusic> musicById = new HashMap<>();
    public final HashMap<Long, String> nameById = new HashMap<>();
    public final List<FeeResult> feeList = new ArrayList<>();
    /** The fee item's key to the hash of its song. */
    public final HashMap<String, String> keyMap = new HashMap<>();

    public DownloadTaskGroup(List<DownloadTask> tasks) {
        long[] ids = new long[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            ids[i] = tasks.get(i).getEndOffset();
        }
        HashMap<Long, KGMusic> songs = KGMusicDao.getKGMusicByIds(ids);
        for (DownloadTask task : tasks) {
            KGMusic music = songs.get(task.getEndOffset());
            if (music == null || music.getHash() == null) {
                continue;
            }
            music.setMimeType(task.getMimeType());
            musicById.put(task.getEndOffset(), music);
            nameById.put(task.getTotalSize(), music.getHash());
            FeeResult item = feeItem(music, task);
            feeList.add(item);
            keyMap.put(item.getFeeKey(), music.getHash());
        }
    }

    /** The fee query items of the tasks whose file ids are given, one a song, in the tasks' order. */
    public static List<FeeResult> buildFeeList(long[] fileIds, List<DownloadTask> tasks) {
        List<FeeResult> items = new ArrayList<>();
        for (long fileId : fileIds) {
            for (DownloadTask task : tasks) {
                if (task.getTotalSize() != fileId) {
                    continue;
                }
                KGMusic music = task.loadKgMusic();
                if (music != null) {
                    items.add(feeItem(music, task));
                }
                break;
            }
        }
        return items;
    }

    private static FeeResult feeItem(KGMusic music, DownloadTask task) {
        FeeResult item = MusicFeeUtils.toFeeParam(music);
        item.setBehavior("download");
        item.setFeeKey(String.valueOf(task.getTotalSize()));
        return item;
    }
}
