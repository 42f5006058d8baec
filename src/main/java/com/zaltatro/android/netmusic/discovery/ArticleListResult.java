package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.ArticleBean;

import java.util.ArrayList;

/**
 * The answer of the "my articles" request (MyArticleProtocol): status 1 for success, the error
 * code, the total, the counts by review state and the page of articles.
 */
public class ArticleListResult {
    public int status;
    public int errorCode;
    public int total;
    public ArticleCount count;
    public ArrayList<ArticleBean> articles;

    public boolean isSuccess() {
        return status == 1;
    }

    /** How many of the user's articles are published, in review and refused. */
    public class ArticleCount {
        public int published;
        public int checking;
        public int refused;
    }
}
