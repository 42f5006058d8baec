/*
 * Holds an album's trial-listen state: a status code, a count of trial tracks and their list;
 * isListenAvailable combines the status and the list.
 */
package com.zaltatro.android.audiobook.entity;

import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

/**
 * 试听业务信息，声音试听
 */

public class AudioListenInfo {


    /**
     * Starts at -1, so trial listening stays off until setStatus gives 1.
     */
    private int status = -1;//1开启试听

    private int listenCount;

    private boolean hasMore = false;

    private ArrayList<KGAudioListen> listenList;

    public boolean isListenEnabled() {
        return status == 1;
    }


    /**
     * Needs both status 1 and a non-empty list; with status 1 but a null or empty list it returns
     * false.
     */
    public boolean isListenAvailable() {
        return isListenEnabled() && CollectionUtils.isNotEmpty(listenList);
    }


    public ArrayList<KGAudioListen> getListenList() {
        return listenList;
    }

    public void setListenList(ArrayList<KGAudioListen> listenList) {
        this.listenList = listenList;
    }

    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
