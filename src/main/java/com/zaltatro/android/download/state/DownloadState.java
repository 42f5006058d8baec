/*
 * Gathers the mutable state of a download screen in public fields: task lists and selection, music
 * and file lookups by id, the dialogs it may show, rx subscriptions, and counters for a batch
 * check. It holds no logic; callers read and write the fields directly. lock is a shared monitor
 * object, and the task lists are volatile, so a new list assigned on one thread is visible to the
 * others.
 */
package com.zaltatro.android.download.state;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.ui.dialog3.FeeOptionDialog;
import com.zaltatro.framework.musicfees.ui.dialog3.GravityTextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class DownloadState {

    /**任务集合*/
    public volatile List<DownloadTask> tasks;
    public volatile List<DownloadTask> selectedTasks;
    public volatile List<KGDownloadingInfo> downloadingInfos;

    /**音乐*/
    public Map<Long,KGMusic> musicById = null;
    /**
     * Also null until a caller assigns it.
     */
    public Map<Long,KGFile> fileById;
    public HashMap<String, SongInfo2> cacheByKey= new HashMap<>();
    public HashMap<Long, String> nameById = new HashMap<>();

    public HashSet<Integer> selectedIds = new HashSet<>();
    public final Object lock = new Object();
    public ArrayList<String> pathList = new ArrayList<>();
    public String currentPath;

    public KGProgressDialog progressDialog;
    public MessageDialog deleteDialog;
    public MessageDialog messageDialog;
    public MessageDialog cancelDialog;
    public FeeOptionDialog feeDialog;
    public GravityTextBuilder memberDialog;

    public String title = "";
    public long lastTime = 0L;
    public boolean paused = false;
    public long startTime = 0L;
    public ArrayList<rx.Subscription> subscriptions = new ArrayList<>();
    public boolean isLoading = false;

    public List<DownloadTask> pendingTasks = new ArrayList<>();
    public boolean isChecking = false;
    public int doneCount = 0;
    public int failCount = 0;
    public int totalCount = 0;
}
