/*
 * Holds paging metadata for a result: status, total, page index and timestamp. Only status,
 * through isSuccess (true only when it equals 1), and total can be read back. Page index and
 * timestamp have setters only.
 */
package com.zaltatro.android.mymusic.program.entity;

public class ProgramPageResult {
    
    private int status;

    private int total;
    private int pageIndex;
    private long timestamp;

    public boolean isSuccess(){
        return status==1;
    }

    public void setStatus(int status){
        this.status=status;
    }
    
    public void setPageIndex(int index){
        this.pageIndex=index;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTotal(){
        return total;
    }
    
    public void setTotal(int total){
        this.total=total;
    }
}
