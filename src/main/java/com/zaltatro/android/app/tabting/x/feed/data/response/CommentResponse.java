package com.zaltatro.android.app.tabting.x.feed.data.response;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

import java.util.List;

/** The hot-comments module's answer: one page of comments. */
public class CommentResponse extends BaseResponse {

    public Data data;

    public static class Data {
        public CommentPage pageData;

        public CommentPage getPageData() {
            return pageData;
        }
    }

    public static class CommentPage {
        public List<CommentEntity> list;
        /** How many pages of comments there are in all. */
        public int total_page;
    }
}
