package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.detail.CommentDetailPresenter;
import com.zaltatro.android.app.player.comment.diversion.CommentUserHolder;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The player's comment detail page: one comment (detailEntity, by its id in animation) over the
 * replies to it, loaded by a CommentDetailPresenter. It opens from a comment list, a user's
 * comments, a message or a scheme.
 */
public class CommentDetailFragment extends CommentsListFragment {
    static final String KEY_DETAIL_ENTITY = "current_comment";

    /** False when the page is only built to lend its presenter to a list's reply panel. */
    public boolean standalone = true;
    /** The comment the page is about. */
    public CommentEntity detailEntity;
    /** The id of the comment the page is about. */
    public String animation;
    /** The header holder of the first comment, in the pages that have one. */
    protected CommentUserHolder localListenIcon;
    /** The reply input of the page. */
    protected CommentKeyboardDelegate editMode;
    /** The view that scrolls with the list, in the pages that have one. */
    protected View songItemContent;
    private boolean firstResult = true;

    /** Shows the page's loading state, while a comment's action reloads the page. */
    public class LoadingHelper {
        public void showLoading() {
            showLoadingView();
        }
    }

    public LoadingHelper getLoadingHelper() {
        return new LoadingHelper();
    }

    /** Opens the page for entity; with showInput the reply input opens with the page. */
    public static void startDetail(String moduleCode, AbsFrameworkFragment fragment, CommentEntity entity, int fromType,
            String hash, String childrenName, String childrenId, Bundle args, boolean showInput) {
        launch(moduleCode, fragment, entity, entity == null ? null : entity.id, fromType, hash, childrenName,
                childrenId, args, showInput, false, null);
    }

    public static void start(String moduleCode, AbsFrameworkFragment fragment, CommentEntity entity, int fromType,
            String hash, String childrenName, String childrenId, Bundle args, boolean showInput) {
        startDetail(moduleCode, fragment, entity, fromType, hash, childrenName, childrenId, args, showInput);
    }

    public static void open(String moduleCode, AbsFrameworkFragment fragment, CommentEntity entity, int fromType,
            String hash, String childrenName, String childrenId, Bundle args, boolean showInput) {
        startDetail(moduleCode, fragment, entity, fromType, hash, childrenName, childrenId, args, showInput);
    }

    /**
     * Opens the page for the comment with commentId, known only by its id (from a scheme or a
     * message); autoPlayBanner "1" plays the comment's music banner.
     */
    public static void start(String moduleCode, AbsFrameworkFragment fragment, String commentId, int fromType,
            String hash, String childrenName, String childrenId, Bundle args, String autoPlayBanner) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("auto_play_banner_music", "1".equals(autoPlayBanner) ? 1 : 0);
        launch(moduleCode, fragment, null, commentId, fromType, hash, childrenName, childrenId, args, false, false, null);
    }

    /**
     * Opens the page for a comment of a topic or a dynamic; fromMsgNotify marks the opening from a
     * message, replace puts the page in place of fragment, topicId names the topic.
     */
    public static void openCommentDetail(String moduleCode, AbsFrameworkFragment fragment, CommentEntity entity,
            int fromType, String hash, String childrenName, String childrenId, Bundle args, boolean fromMsgNotify,
            boolean replace, boolean showInput, String topicId) {
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("is_from_msg_notify", fromMsgNotify);
        launch(moduleCode, fragment, entity, entity == null ? null : entity.id, fromType, hash, childrenName,
                childrenId, args, showInput, replace, topicId);
    }

    private static void launch(String moduleCode, AbsFrameworkFragment fragment, CommentEntity entity,
            String commentId, int fromType, String hash, String childrenName, String childrenId, Bundle args,
            boolean showInput, boolean replace, String topicId) {
        if (fragment == null || TextUtils.isEmpty(commentId)) {
            return;
        }
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putString("cmt_code_generator", moduleCode);
        bundle.putParcelable(KEY_DETAIL_ENTITY, entity);
        bundle.putString("request_comment_id", commentId);
        bundle.putInt("from_type", fromType);
        bundle.putString("request_hash", hash);
        bundle.putString("request_children_name", childrenName);
        bundle.putString("request_children_id", childrenId);
        bundle.putBoolean("key_show_soft_input", showInput);
        if (topicId != null) {
            bundle.putString("key_topic_id", topicId);
        }
        bundle.putString("key_resume_page_custom_identifier", "评论详情页");
        bundle.putBoolean("key_resume_page_identifier_append_title", false);
        if (replace) {
            fragment.replaceFragment(CommentDetailFragment.class, bundle);
        } else {
            fragment.startFragment(CommentDetailFragment.class, bundle);
        }
    }

    @Override
    public void initArguments() {
        super.initArguments();
        Bundle args = getArguments();
        if (detailEntity == null) {
            detailEntity = args.getParcelable(KEY_DETAIL_ENTITY);
        }
        if (animation == null) {
            animation = args.getString("request_comment_id");
        }
        if (TextUtils.isEmpty(animation) && detailEntity != null) {
            animation = detailEntity.id;
        }
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment fragment, String requestHash,
            String childrenId, String childrenName) {
        CommentDetailPresenter presenter = new CommentDetailPresenter(fragment, childrenName, requestHash,
                detailEntity == null ? null : detailEntity.mixid, childrenId, animation);
        presenter.setTargetEntity(detailEntity);
        presenter.setTopicId(getArguments() == null ? null : getArguments().getString("key_topic_id"));
        presenter.setLoadEnabled(standalone);
        return presenter;
    }

    @Override
    public void onDataLoaded(CommentResult result) {
        super.onDataLoaded(result);
        onCommentsLoaded(result, result == null ? 0 : result.currentPage);
    }

    /** A page of replies has come: each goes by onCommentItem, an empty first page to onPageEmpty. */
    public void onCommentsLoaded(CommentResult result, int requestId) {
        if (firstResult) {
            firstResult = false;
            onDataLoaded(result != null && result.status == 1,
                    getArguments() == null ? null : getArguments().getString("request_children_name"));
        }
        if (result == null || result.list == null || result.list.isEmpty()) {
            if (requestId <= 1) {
                onPageEmpty();
            }
            return;
        }
        for (CommentEntity entity : result.list) {
            onCommentItem(entity, false);
        }
    }

    /** The detailed comment and the song it is under have come; headerLoadSuccess when they loaded. */
    public void onDataLoaded(boolean headerLoadSuccess, String songTitle) {
        if (headerLoadSuccess && !TextUtils.isEmpty(songTitle) && getTitleDelegate() != null) {
            getTitleDelegate().setTitle(songTitle);
        }
    }

    /** One reply of a loaded page; isHot for the hot replies. */
    protected void onCommentItem(CommentEntity commentEntity, boolean isHot) {
    }

    /** The first page has no replies. */
    protected void onPageEmpty() {
        showEmptyView();
    }

    /** The detail page has no sing entry of its own. */
    public void showKtvOpusEntry() {
    }
}
