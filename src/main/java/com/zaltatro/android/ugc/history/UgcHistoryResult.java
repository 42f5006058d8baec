package com.zaltatro.android.ugc.history;

import com.zaltatro.android.ugc.task.UgcTask;

import java.util.ArrayList;
import java.util.List;

/** A page of the user's UGC history: status 1 when it loaded, the uploads, and how many there are in all. */
public class UgcHistoryResult {
    public int status;
    public int total;
    public List<UgcTask> tasks = new ArrayList<>();
}
