/*
 * Presents one user's comments on top of AllCommentsListLoader. fetchComments pages through
 * UserCommentWithLikeProtocol 30 at a time, and the reply, detail and state hooks return null or
 * do nothing. Clicks and info loads act only on CommentEntityWithMusicInfo items: they run a
 * request on the IO scheduler and react on the main thread. The trace methods send statistics
 * events labelled by getPageTag and getPageTitle, which subclasses override.
 */
package com.zaltatro.android.app.player.comment.detail;

import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.AllCommentsListLoader;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.player.comment.request.ModuleCommentProtocol;
import com.zaltatro.android.app.player.comment.request.UserCommentWithLikeProtocol;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserCommentsPresenter extends AllCommentsListLoader {

    /**
     * The user whose comments are listed; setUserId changes it for later fetches.
     */
    protected long userId = 0;

    public UserCommentsPresenter(CommentsFragment fragment,
                                 String commentHash,
                                 String ownerId,
                                 String ownerType,
                                 String extraParams,
                                 long userId) {
        super(fragment, commentHash, ownerId, ownerType, extraParams);
        this.userId = userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Tells AllCommentsListLoader to use a follow manager; FollowedUserCommentsPresenter relies on
     * this to create it.
     */
    @Override
    protected boolean hasCommentPlayer() {
        return true;
    }

    @Override
    public CommentListResponse fetchComments(int page, String sourceId) {
        // Page 1 clears the added-id set, so removeDuplicateComments does not drop comments kept
        // from an earlier list.
        if (1 == page) {
            clearAddedIds();
        }
        UserCommentWithLikeProtocol protocol = new UserCommentWithLikeProtocol("fc67fac37aebc50aa9bfb5b8c61c32b6", userId);
        // Page size 30; the first argument is always null here.
        CommentListResponse response = protocol.loadPage(null, page, 30);
        removeDuplicateComments(response);
        return response;
    }

    @Override
    public void showNewComment(CommentEntity newComment, String payFlag) {

    }

    @Override
    protected CommentListResponse loadByContent(CommentContentEntity content) {
        return null;
    }

    @Override
    protected CommentListResponse loadReplies(CommentEntity parent, CommentContentEntity content, int page) {
        return null;
    }

    @Override
    protected void traceCommentLike(boolean isFollow, CommentEntity comment, String payFlag) {

    }

    @Override
    protected CommentResult fetchCommentState(CommentEntity comment) {
        return null;
    }

    @Override
    protected CommentResult fetchCommentDetail(CommentEntity comment) {
        return null;
    }

    /**
     * Only entities with music info are handled. The result's state decides whether the click is
     * traced as a follow (state 1) or an unfollow.
     */
    @Override
    public void handleCommentClick(final CommentEntity entity, View headView, final String tag) {
        if (entity instanceof CommentEntityWithMusicInfo) {
            Observable.just((CommentEntityWithMusicInfo) entity)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<CommentEntityWithMusicInfo, CommentResult>() {
                        @Override
                        public CommentResult call(CommentEntityWithMusicInfo entity) {
                            String moduleCode = entity.moduleCode;
                            // One specific module code is replaced by "mvcomment" before the
                            // protocol is built; every other code is passed unchanged.
                            if ("db3664c219a6e350b00ab08d7f723a79".equals(moduleCode)) {
                                moduleCode = "mvcomment";
                            }
                            ModuleCommentProtocol protocol = new ModuleCommentProtocol(moduleCode);
                            protocol.setMixSongId(entity.mixid);
                            protocol.setReturnServer(entity.cmtdreturnserver);
                            return protocol.requestWithChildrenId(entity.targetId, entity.commentId);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentResult>() {
                        @Override
                        public void call(CommentResult result) {
                            // An unsuccessful or null result sends no trace.
                            if (result != null && result.isSuccess()) {
                                traceCommentClick(result.state == 1, entity, "");
                            }
                        }
                    });
        }
    }

    /**
     * On success the fragment removes the entity through onCommentDeleted; a null or failed result
     * goes to onDeleteFailed.
     */
    @Override
    public void loadCommentInfo(final CommentEntity entity) {
        if (entity instanceof CommentEntityWithMusicInfo) {
            Observable.just((CommentEntityWithMusicInfo) entity)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<CommentEntityWithMusicInfo, CommentResult>() {
                        @Override
                        public CommentResult call(CommentEntityWithMusicInfo entity) {
                            CommentPlayerRequest request = new CommentPlayerRequest(entity.moduleCode);
                            request.setMixSongId(entity.mixid);
                            request.setReturnServer(entity.cmtdreturnserver);
                            return request.request(entity.commentId, entity.targetId);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentResult>() {
                        @Override
                        public void call(CommentResult result) {
                            if (result != null && result.isSuccess()) {
                                fragment.onCommentDeleted(entity, getResultId(result));
                            } else {
                                fragment.onDeleteFailed(getResultId(result));
                            }
                        }
                    });
        }
    }

    /**
     * isFollow chooses between follow and unfollow events. A non-null targetId adds the target to
     * the reported event. The follow path sends both a background trace and a FOLLOW_RESULT
     * report; the unfollow path sends one event.
     */
    @Override
    protected void traceCommentClick(boolean isFollow, CommentEntity comment, String payFlag) {
        if (isFollow) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_FOLLOW)
                    .setSpt(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                    .setSvar1(getPageTag())
                    .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                    .setSvar2(comment.getTypeStr()));
            if (comment.targetId != null) {
                StatisticsReporter.report(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.FOLLOW_RESULT, "全网", comment.targetId)
                        .setCustom("cs", comment.commentId)
                        .setAbsSvar6(comment.mixid)
                        .setIvarr2(comment.commentId)
                        .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                        .setFo(getPageTitle()));
            } else {
                StatisticsReporter.report(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.FOLLOW_RESULT, "全网")
                        .setCustom("cs", comment.commentId)
                        .setAbsSvar6(comment.mixid)
                        .setIvarr2(comment.commentId)
                        .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                        .setFo(getPageTitle()));
            }
        } else {
            if (comment.targetId != null) {
                StatisticsReporter.report(EasyTraceTask.createForTarget(KGApplication.getContext(), EasyTraceEvent.COMMENT_UNFOLLOW, comment.targetId)
                        .setIvarr2(comment.commentId)
                        .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                        .setFo(getPageTitle()));
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COMMENT_UNFOLLOW)
                        .setIvarr2(comment.commentId)
                        .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                        .setFo(getPageTitle()));
            }
        }
    }

    /**
     * commentPlayer must be set before this runs. svar1 is "取消关注" when the comment's author is
     * already followed and "关注" otherwise.
     */
    @Override
    protected void traceFollowAction(CommentEntity comment) {
        BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.FOLLOW_BUTTON_CLICK)
                .setFo(getPageTitle())
                .setSvar1(commentPlayer.isFollowed(comment.userId) ? "取消关注" : "关注")
                .setSty(CommentStatUtil.getSongTypeLabel(comment.moduleCode))
                .setSvar2(comment.getTypeStr())
                .setAbsSvar5(comment.buildItemExposeFormatedData(true)));
    }

    /**
     * Despite the name, nothing is removed: each entity's pack field is set to an empty string and
     * the list size stays the same. A null or empty list returns at once.
     */
    protected void removeDuplicates(ArrayList<DynamicEntity> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }

        for (final Iterator<DynamicEntity> i = list.iterator(); i.hasNext(); ) {
            final DynamicEntity s = i.next();
            s.pack = "";
        }
    }

    /**
     * Used as svar1 in follow traces; subclasses override it to label their own pages.
     */
    protected String getPageTag() {
        return "个人中心评论页";
    }

    /**
     * Used as the fo value in click and follow statistics.
     */
    protected String getPageTitle() {
        return "我的音乐评论页";
    }
}
