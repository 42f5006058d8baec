/*
 * Adapts the shared all-comments loader to a single playlist. Every page request fetches the same
 * playlist comment list by specialId, and the loader's APM, trace and detail-loaded hooks become
 * no-ops. Like, dislike and follow actions are each reported with the playlist and comment ids,
 * either after or before the base class handles them. The owner must pass a DelegateFragment
 * through setDelegateFragment before showNewComment runs, because that method opens the comment
 * page from it.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.player.comment.AllCommentsListLoader;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialCommentProtocol;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.utils.NumberParser2;

public class SuperiorCommentManager extends AllCommentsListLoader {
    private String specialId;
    private DelegateFragment delegateFragment;

    public SuperiorCommentManager(CommentsFragment fragment, String specialId, String kugouId) {
        super(fragment, "", specialId, kugouId, "");
        // specialId is also kept here because every request and report in this class uses it.
        this.specialId = specialId;
    }

    public void setDelegateFragment(DelegateFragment fragment) {
        delegateFragment = fragment;
    }

    /**
     * 请求歌单评论,必要时先初始化评论关注管理
     */
    public CommentListResponse isInnerListOfCurrentTab() {
        // Loads the comment config first, then creates the follow manager only when
        // hasCommentPlayer is true and none exists yet, so repeated calls reuse one manager. Its
        // listener is attached before refresh and register run.
        CommentConfigLoader.loadConfig();
        if (hasCommentPlayer() && commentPlayer == null) {
            commentPlayer = new CommentFollowManager();
            commentPlayer.setListener(playerCallback);
            commentPlayer.refresh();
            commentPlayer.register();

        }
        SpecialCommentProtocol commentProtocol = new SpecialCommentProtocol();
        return commentProtocol.requestComments(specialId);
    }

    /**
     * @param pageIndex     页数(此参数未使用)
     * @param lastCommentId 评论id(此参数未使用)
     */
    @Override
    protected CommentListResponse loadPageData(int pageIndex, String lastCommentId) {
        // Page index and last comment id are ignored, so every page request returns the same
        // playlist comment list.
        SpecialCommentProtocol commentProtocol = new SpecialCommentProtocol();
        return commentProtocol.requestComments(specialId);
    }

    /**
     * These overrides turn the base class's APM reporting, trace start and stop, and detail-loaded
     * hooks into no-ops for playlist comments.
     */
    @Override
    protected void reportApm(String memo, ApmRecord apmRecord) {

    }

    @Override
    protected void startTrace(String flags) {

    }

    @Override
    protected void stopTrace(String flags) {

    }

    @Override
    protected void onDetailLoaded() {

    }

    @Override
    public void onCommentClick(CommentEntity entity, View clickView) {
        // The base class handles the click first, so praiseInfo.liked is read after that handling.
        // The reported label is the like text when liked is true and the cancel-like text
        // otherwise.
        super.onCommentClick(entity, clickView);
        if (null != entity){
            if (null != entity.praiseInfo){
                String operation = entity.praiseInfo.liked ? "点赞": "取消点赞";
                SpecialTraceReporter.reportSpecialView(specialId, entity.commentId, operation);
            }
        }
    }

    @Override
    protected void onCommentLongPress(CommentEntity entity, View clickView) {
        // As with clicks, hasoppose is read after the base class has handled the long press. True
        // reports the dislike label; false reports the cancel-dislike label.
        super.onCommentLongPress(entity, clickView);
        if (null != entity.praiseInfo) {
            String operation = entity.praiseInfo.hasoppose? "点踩" : "取消点踩";
            SpecialTraceReporter.reportSpecialView(specialId, entity.commentId, operation);
        }
    }

    /**
     * The follow button of a comment row: a tap follows (or unfollows) the comment's author through
     * shareComment, with the source the comment's module gives.
     */
    public CommentUtils.FollowClickListener getCommentState() {
        return new CommentUtils.FollowClickListener() {
            @Override
            public void onFollowClick(View followView, CommentEntity entity) {
                // The follow tap is routed through shareComment, so it is reported by the override
                // below before the base class acts.
                shareComment(followView, entity, followView.getContext(), CommentUtils.getSourceType(entity.moduleCode));
            }
        };
    }

    @Override
    public void shareComment(View view, CommentEntity entity, Context context, int styleType) {
        // Reported before the base call, so the label reflects the state before the action: the
        // cancel-follow text when isCommentPlaying is true for this comment id, and the follow
        // text otherwise.
        String operation = isCommentPlaying(entity.commentId) ? "取消关注" : "关注";
        SpecialTraceReporter.reportSpecialView(specialId, entity.commentId, operation);
        super.shareComment(view, entity, context, styleType);
    }

    @Override
    public void showNewComment(CommentEntity commentEntity, String moduleName) {
        // A mixid that parses to zero or less falls back to the inherited timestamp when the
        // comment page is opened.
        long mixId = NumberParser2.parseLong(commentEntity.mixid);
        String final_moduleCode;
        // The comment's own module code wins; an empty one falls back to the inherited moduleCode.
        if (!TextUtils.isEmpty(commentEntity.moduleCode) ) {
            final_moduleCode = commentEntity.moduleCode;
        } else {
            final_moduleCode = moduleCode;
        }
        CommentUtils.openCommentPage(delegateFragment,
                commentEntity, final_moduleCode, moduleName,  mixId <= 0 ? timestamp : mixId);
    }
}
