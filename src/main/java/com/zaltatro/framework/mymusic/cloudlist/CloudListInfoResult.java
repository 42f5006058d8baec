package com.zaltatro.framework.mymusic.cloudlist;

import java.util.ArrayList;

/**
 * The answer of a CloudListInfoTask: status 1 with the playlists' info, or status 0 with the
 * server's error code. A request that got no answer keeps status 0 and no playlists.
 */
public class CloudListInfoResult {
    private int status;
    private int errorCode;
    private ArrayList<PlaylistInfo> listInfos;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<PlaylistInfo> getListInfos() {
        return listInfos;
    }

    public void setPlaylists(ArrayList<PlaylistInfo> listInfos) {
        this.listInfos = listInfos;
    }
}
