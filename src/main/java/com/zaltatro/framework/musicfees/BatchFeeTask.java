package com.zaltatro.framework.musicfees;

/**
 * A list check that starts at a scanned local file: it takes over the list task it is made from
 * (its songs and settings), which is then not queued itself.
 */
public class BatchFeeTask extends ListFeeTask {
    private final ListFeeTask listTask;

    public BatchFeeTask(ListFeeTask listTask) {
        super(listTask.queuedWrappers);
        this.listTask = listTask;
        feeMode = listTask.feeMode;
        startPosition = listTask.startPosition;
        selectedPosition = listTask.selectedPosition;
        playFromStart = listTask.playFromStart;
        multiselect = listTask.multiselect;
        batchSelect = listTask.batchSelect;
        playing = listTask.playing;
        mvPlay = listTask.mvPlay;
        errorFeeType = listTask.errorFeeType;
        listenTraceModel = listTask.listenTraceModel;
    }

    public ListFeeTask getListTask() {
        return listTask;
    }
}
