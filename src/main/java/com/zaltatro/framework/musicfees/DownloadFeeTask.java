package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

/** The fee check of a download that is about to start, with its downloading state. */
public class DownloadFeeTask extends DownloadTaskFeeTask {
    private final KGDownloadingInfo info;
    private boolean useNewFlow;

    public DownloadFeeTask(DownloadTask task, KGDownloadingInfo info) {
        super(task);
        this.info = info;
    }

    public KGDownloadingInfo getDownloadingInfo() {
        return info;
    }

    public void setUseNewFlow(boolean useNewFlow) {
        this.useNewFlow = useNewFlow;
    }

    public boolean isUseNewFlow() {
        return useNewFlow;
    }
}
