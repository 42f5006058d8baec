package com.zaltatro.android.download;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks of a list sorted for a "download all": those to check and start
 * (downloadTasks, with their running download at the same index of downloadingInfos, null when
 * none), those that wait, how many tasks the list had and how many were left out for a purchase.
 */
public class DownloadResult {
    public final List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();
    public final List<KGDownloadingInfo> downloadingInfos = new ArrayList<KGDownloadingInfo>();
    public final List<DownloadTask> waitingTasks = new ArrayList<DownloadTask>();
    public int totalCount;
    public int skippedCount;
}
