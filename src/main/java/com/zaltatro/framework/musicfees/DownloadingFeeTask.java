package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/** The fee check of a download that is resumed: checked again, as rights may have changed. */
public class DownloadingFeeTask extends DownloadFeeTask {
    public DownloadingFeeTask(DownloadTask task, KGDownloadingInfo info) {
        super(task, info);
    }
}
