package com.zaltatro.android.audiobook.entity;

import java.util.ArrayList;

/**
 * One page of an album's chapters as the server answers it (status 1 is success): the chapters, the album's total,
 * the order, and the first chapter of the page that is for sale.
 */
public class AlbumAudioResponse {
    private int status;
    private int total;
    private int totalCount;
    private int payState;
    private boolean trial;
    private boolean reverse;
    private boolean hasFeeAudio;
    private KGLongAudio feeAudio;
    private ArrayList<KGLongAudio> audioList;
    /** The network request that fetched the page. */
    private Object task;
    public int errorCode;
    private String errorMessage;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isSuccessWithData() {
        return isSuccess() && audioList != null && !audioList.isEmpty();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * More chapters stand beyond the ones loaded so far: the page's last chapter is numbered below the album's total,
     * or above 1 in reverse order.
     */
    public boolean hasMore() {
        if (audioList == null || audioList.isEmpty()) {
            return false;
        }
        int lastIndex = audioList.get(audioList.size() - 1).getIndex();
        return reverse ? lastIndex > 1 : lastIndex < totalCount;
    }

    public ArrayList<KGLongAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<KGLongAudio> audioList) {
        this.audioList = audioList;
    }

    public ArrayList<KGLongAudio> getAudios() {
        return audioList;
    }

    public ArrayList<KGLongAudio> getAlbums() {
        return audioList;
    }

    public ArrayList<KGLongAudio> getData() {
        return audioList;
    }

    public boolean isReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public boolean hasFeeAudio() {
        return hasFeeAudio;
    }

    public void setHasFeeAudio(boolean hasFeeAudio) {
        this.hasFeeAudio = hasFeeAudio;
    }

    public KGLongAudio getFeeAudio() {
        return feeAudio;
    }

    public void setFeeAudio(KGLongAudio feeAudio) {
        this.feeAudio = feeAudio;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public boolean getTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public Object getTask() {
        return task;
    }

    public void setTask(Object task) {
        this.task = task;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
