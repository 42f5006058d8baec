package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;

/**
 * The answer of an MV list request (version, care list page or favourites sync): the server's
 * status (1 for success, -1 when nothing was sent), its error code, the list version, the total
 * count and the MVs of the page.
 */
public class SyncResult {

    private int status;
    private int errorCode;
    private int version;
    private int totalCount;
    private ArrayList<MV> mvs;

    public SyncResult() {
    }

    public SyncResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<MV> getMvs() {
        return mvs;
    }

    public void setMvs(ArrayList<MV> mvs) {
        this.mvs = mvs;
    }
}
