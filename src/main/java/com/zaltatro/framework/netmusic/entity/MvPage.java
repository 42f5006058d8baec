package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;

/**
 * One page of an MV search: the MVs found, how many there are in all, the filter tags the server
 * offers for the words, and how the request went (status 1 for a good answer, the server's error
 * code otherwise, and when the answer came).
 */
public class MvPage implements com.zaltatro.framework.netmusic.data.protocol.LogTarget {
    /** The server's error code when nothing matched the words. */
    public static final int ERROR_NO_DATA = 145;

    private int status;
    private int errorCode;
    private int total;
    private long timestamp;
    private boolean filterDisabled;
    /** Set once the page has been looked at and no further page is to load. */
    private boolean checked;
    private ArrayList<MV> mvs = new ArrayList<MV>();
    private ArrayList<String> tags;

    public boolean isSuccess() {
        return status == 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's error code of the page (ERROR_NO_DATA: nothing matched); 0 when it had none. */
    public int getPage() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** When the answer came, in milliseconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** True when the server turns the tag filter off for these words. */
    public boolean isFilterDisabled() {
        return filterDisabled;
    }

    public void setFilterDisabled(boolean filterDisabled) {
        this.filterDisabled = filterDisabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Never null: an empty list when the page found nothing. */
    public ArrayList<MV> getMvs() {
        return mvs;
    }

    public void setMvs(ArrayList<MV> mvs) {
        this.mvs = mvs == null ? new ArrayList<MV>() : mvs;
    }

    /** The filter tags; null when the server sent none. */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
