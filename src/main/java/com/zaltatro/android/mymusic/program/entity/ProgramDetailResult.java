package com.zaltatro.android.mymusic.program.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of the programs that the user follows, as the server sends them page by page: the
 * status (1 is success), how many there are in all, and the programs of the pages read so far.
 */
public class ProgramDetailResult {

    private int status;
    private int totalCount;
    private List<LocalProgram> dataList = new ArrayList<>();

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<LocalProgram> getDataList() {
        return dataList;
    }

    public void setDataList(List<LocalProgram> dataList) {
        this.dataList = dataList == null ? new ArrayList<LocalProgram>() : dataList;
    }

    /** The followed programs, as they are kept on the device. */
    public List<LocalProgram> getLocalPrograms() {
        return dataList;
    }
}
