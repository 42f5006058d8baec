package com.zaltatro.dto.sing.opus;

import java.util.ArrayList;
import java.util.List;

/** One page of an opus's comments as the karaoke service sends it (none: an empty list). */
public class SGetOpusCommentList {
    private List<CommentData> commentList;

    public List<CommentData> getCommentList() {
        if (commentList == null) {
            commentList = new ArrayList<CommentData>();
        }
        return commentList;
    }
}
