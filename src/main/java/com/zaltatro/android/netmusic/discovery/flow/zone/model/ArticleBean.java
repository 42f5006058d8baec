package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import java.util.ArrayList;
import java.util.List;

/** An article of a feed: its page, its pictures and its own like, comment and read counts. */
public class ArticleBean extends BaseFlowBean {

    public int id;
    public String url;
    public String title;
    public String cover;
    public List<String> images = new ArrayList<>();
    public int articleLikeCount;
    public int articleCommentCount;
    public long readCount;
    /** 0 waiting, 1 in review, 2 passed, 3 refused (see refuseReason). */
    public int check_status;
    public String refuseReason;
    public int passType;
    /** The author as a user row shows it: where they live, their counts and whether they are verified (1). */
    public String province;
    public String city;
    public int songCount;
    public int isVerified;
    public int followCount;
    public int listenCount;

    public String getFirstImageUrl() {
        return imageAt(0);
    }

    public String getSecondImageUrl() {
        return imageAt(1);
    }

    public String getThirdImageUrl() {
        return imageAt(2);
    }

    private String imageAt(int index) {
        if (images != null && index < images.size()) {
            return images.get(index);
        }
        return index == 0 ? (coverUrl != null ? coverUrl : cover) : null;
    }
}
