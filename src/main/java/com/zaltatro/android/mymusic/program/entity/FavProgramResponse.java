/*
 * Holds the outcome of a favourite-programme operation: a status code, an error code, a count, a
 * version and the programs involved. isSuccess looks only at status. toString prints every field
 * except the programs list.
 */
package com.zaltatro.android.mymusic.program.entity;

import java.util.ArrayList;
import java.util.List;

public class FavProgramResponse {

    /**
     * status 为 1 表示执行成功
     */
    private int status;
    private int errorCode;
    private int count;
    private int version = 0;
    private List<LocalProgram> programs;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<LocalProgram> getPrograms() {
        return programs;
    }

    public void setPrograms(List<LocalProgram> sp) {
        this.programs = sp;
    }

    /**
     * Replaces any existing list with a new one-element list holding sp, so earlier programs are
     * dropped rather than appended to.
     */
    public void setProgram(LocalProgram sp) {
        programs = new ArrayList<LocalProgram>(1);
        programs.add(sp);
    }

    @Override
    public String toString() {
        return "FavProgramExcuteResponse{" + "status=" + status + ", error_code=" + errorCode + ", count=" + count + ", version=" + version + '}';
    }
}
