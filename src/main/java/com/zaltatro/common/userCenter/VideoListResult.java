package com.zaltatro.common.userCenter;

import com.zaltatro.fanxing.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a user's short videos: status 1 when the server answered, how many videos the user
 * has in all, and the videos of the page.
 */
public class VideoListResult {
    private int status;
    private int total;
    private List<OpusInfo> list = new ArrayList<>();
    /** The answer's body as it came, kept so the owner's first page can be cached and shown again offline. */
    public String rawJson;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** How many videos the user has in all. */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The videos of this page; never null. */
    public List<OpusInfo> getList() {
        return list;
    }

    public List<OpusInfo> getOpusList() {
        return list;
    }

    public void setList(List<OpusInfo> list) {
        this.list = list == null ? new ArrayList<OpusInfo>() : list;
    }

    /** How many videos came with this page. */
    public int getCount() {
        return list.size();
    }

    public boolean hasData() {
        return !list.isEmpty();
    }

    public boolean hasVideos() {
        return hasData();
    }
}
