package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * The fee check of a download task's song before it is downloaded: allowed when the server's
 * answer lets it be downloaded (free, or VIP with the music VIP on), else, without an answer, by
 * the right code its song carries. A song to be bought is not allowed.
 */
public class DownloadTaskFeeTask extends FeeTask<DownloadTask> {
    protected final DownloadTask task;
    private boolean saveTask;
    private boolean allowed;

    public DownloadTaskFeeTask(DownloadTask task) {
        this.task = task;
    }

    public DownloadTask getTask() {
        return task;
    }

    public void setSaveTask(boolean saveTask) {
        this.saveTask = saveTask;
    }

    public boolean isSaveTask() {
        return saveTask;
    }

    /** Whether the download may go on; false until the answer is in. */
    public boolean isAllowed() {
        return allowed;
    }

    @Override
    public boolean canQueue() {
        return task != null;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int resolveCode(int code) {
        return code;
    }

    @Override
    public List<QueueItem<DownloadTask>> fetchItems() {
        List<QueueItem<DownloadTask>> result = new ArrayList<QueueItem<DownloadTask>>();
        if (task != null) {
            result.add(new QueueItem<DownloadTask>(task));
        }
        return result;
    }

    @Override
    public FeeResult buildResult(DownloadTask item) {
        FeeResult result = new FeeResult();
        KGMusic music = item.getKgMusic();
        result.setHash(music != null ? music.getHashValue() : item.getHash());
        result.setName(music != null ? music.getDisplayName() : item.getMusicName());
        if (music != null) {
            result.setMixId(music.getMixId());
        }
        result.setFileSize(item.getFileSize());
        result.setBehavior(DownloadListFeeTask.BEHAVIOR_DOWNLOAD);
        return result;
    }

    @Override
    public boolean canAccept(QueueItem<DownloadTask> item) {
        return item.getItem() != null;
    }

    @Override
    public void onEnd() {
        allowed = false;
        for (QueueItem<DownloadTask> item : getItems()) {
            SongInfo2 info = item.getFeeTask();
            KGMusic music = item.getItem().getKgMusic();
            allowed = info != null ? MusicFeeUtils.isAllowed(info)
                    : MusicFeeUtils.isPlayable(music != null ? music.getPrivilege() : 0);
        }
    }
}
