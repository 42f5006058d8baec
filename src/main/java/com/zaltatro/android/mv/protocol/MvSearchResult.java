package com.zaltatro.android.mv.protocol;

import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;
import java.util.List;

/** The MVs an MV search found. */
public class MvSearchResult {
    private final List<MV> list = new ArrayList<>();
    private int total;

    public List<MV> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
