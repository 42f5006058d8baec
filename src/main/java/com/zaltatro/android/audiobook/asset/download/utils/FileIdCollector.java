package com.zaltatro.android.audiobook.asset.download.utils;

import com.zaltatro.android.common.entity.DownloadTask;

import java.util.List;

/**
 * The file ids of download tasks: a task keeps its file's id in getTotalSize(), as the download
 * pages key their files by.
 */
public class FileIdCollector {

    /** The file ids of the tasks of both lists, first's before second's; a null list counts as empty. */
    public static long[] a(List<DownloadTask> first, List<DownloadTask> second) {
        int firstSize = first == null ? 0 : first.size();
        int secondSize = second == null ? 0 : second.size();
        long[] ids = new long[firstSize + secondSize];
        for (int i = 0; i < firstSize; i++) {
            ids[i] = first.get(i).getTotalSize();
        }
        for (int i = 0; i < secondSize; i++) {
            ids[firstSize + i] = second.get(i).getTotalSize();
        }
        return ids;
    }
}
