package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The comment server's answer of what to show amid a song's comments (Gson reads it by these field
 * names): cards placed among the comments (data: a question, article, video, subject or another
 * user's comments), a star banner (star_data) and an operation dialog (operation_data).
 */
public class CmtMidDiversionResult {
    public int status;
    public List<DataBean> data;
    public StarBean star_data;
    public OperationData operation_data;

    /**
     * The comments of each attention card come as raw JSON (cmts); this reads them into the card's
     * list. Call it off the main thread.
     */
    public void parstAttentionList() {
        if (data == null) {
            return;
        }
        for (DataBean bean : data) {
            if (bean == null || bean.attention == null || bean.attention.cmts == null) {
                continue;
            }
            ArrayList<CommentEntity> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(bean.attention.cmts.toString());
                for (int i = 0; i < array.length(); i++) {
                    CommentDataHelper.parseCommentItem(new CommentEntityWithMusicInfo(), array, list, i);
                }
            } catch (Exception e) {
                // a card whose comments can't be read stays empty and is left out as invalid
            }
            bean.attention.setList(list);
        }
    }

    /** One card: its type (adtype), the area (adarea 2 is below the hot comments) and position (adpos) it goes to. */
    public static class DataBean {
        public String adtype;
        public int adarea;
        public int adpos;
        public QuoraBean quora;
        public ArticleDataBean article;
        public VideoBean video;
        public SubjectBean subject;
        public AttentionBean attention;

        public boolean hasValidAdType() {
            return "quora".equals(adtype) || "article".equals(adtype) || "video".equals(adtype)
                    || "subject".equals(adtype) || "attention".equals(adtype);
        }
    }

    public static class QuoraBean {
        public List<QuestionBean> question_list;

        public boolean hasValidData() {
            return question_list != null && !question_list.isEmpty();
        }

        public static class QuestionBean {
            public String id;

            public String getId() {
                return id;
            }
        }
    }

    public static class ArticleDataBean {
        public String avatar;
        public String top_label;
        public String url;
        public List<ArticleListBean> article_list;

        public boolean hasValidData() {
            return article_list != null && !article_list.isEmpty();
        }

        public static class ArticleListBean {
            public String id;
            public String content;
            public String cover;
            public String desc;
            /** The article's page. */
            public String url;
        }
    }

    public static class VideoBean {
        public List<Object> list;

        public boolean hasValidData() {
            return list != null && !list.isEmpty();
        }
    }

    public static class SubjectBean {
        public String title;
        public String pic;
        public List<ListBean> list;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public List<ListBean> getList() {
            return list;
        }

        public boolean hasValidData() {
            return list != null && !list.isEmpty();
        }

        public static class ListBean {
            public String subject_name;
            public String subject_pic;
            public int cmt_count;

            public String getSubject_name() {
                return subject_name;
            }

            public String getSubject_pic() {
                return subject_pic;
            }

            public int getCmt_count() {
                return cmt_count;
            }
        }
    }

    /** Another user's comments: raw (cmts) as they come, read into list by parstAttentionList. */
    public static class AttentionBean {
        public JsonArray cmts;
        private List<CommentEntity> list;
        /** Where the card's strip was scrolled to, kept across rebinding. */
        public int lastPosition;
        public int lastOffset;

        public JsonArray getCmts() {
            return cmts;
        }

        public List<CommentEntity> getList() {
            return list;
        }

        public void setList(List<CommentEntity> list) {
            this.list = list;
        }

        public boolean hasValidData() {
            return list != null && !list.isEmpty();
        }
    }

    /** A banner: its picture, text and where a tap goes (jumptype "h5" to jumpurl, "client" to jumpclient). */
    public static class StarBean {
        public int id;
        public String picurl;
        public String content;
        public String jumptype;
        public String jumpurl;
        public String jumpclient;

        public boolean isDataValid() {
            return id != 0 && !TextUtils.isEmpty(picurl);
        }
    }

    /** A dialog with a picture, shown once per id. */
    public static class OperationData extends StarBean implements CommentShowAble {
        public boolean isShowAble() {
            return isDataValid();
        }

        @Override
        public String getShowPic() {
            return picurl;
        }
    }
}
