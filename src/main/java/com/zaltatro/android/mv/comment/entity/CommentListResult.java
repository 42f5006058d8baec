package com.zaltatro.android.mv.comment.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of an MV's comments: the hot and latest ones, the total, and the thread's id for replies. */
public class CommentListResult {
    public int status;
    public int commentCount;
    public List<MVComment> hotComments = new ArrayList<>();
    public List<MVComment> latestComments = new ArrayList<>();
    /** The id of the comment thread (the service's childrenid), sent with a new comment or a delete. */
    public String cursor = "";
    public String errorMessage = "";

    public boolean isSuccess() {
        return status == 1;
    }
}
