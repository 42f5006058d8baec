package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.BaseFlowBean;

import java.util.ArrayList;

/**
 * A page of a user's works as the profile's lists show them: status 1 for success, how many there
 * are in all, this page's rows and, when the answer gives them, the size and length of the videos'
 * frame.
 */
public class VideoPageResult {
    public int status;
    public int errorCode;
    public int totalCount;
    public ArrayList<BaseFlowBean> videos;
    public Dimensions dimensions;

    public boolean isSuccess() {
        return status == 1;
    }

    /** The page of the user's own articles (MyArticleProtocol) as such a page; null stays null. */
    public static VideoPageResult fromArticles(ArticleListResult articles) {
        if (articles == null) {
            return null;
        }
        VideoPageResult page = new VideoPageResult();
        page.status = articles.status;
        page.errorCode = articles.errorCode;
        page.totalCount = articles.total;
        if (articles.articles != null) {
            page.videos = new ArrayList<BaseFlowBean>(articles.articles);
        }
        return page;
    }

    public static class Dimensions {
        public int width;
        public int height;
        public int duration;
    }
}
