/*
 * Groups two callback contracts for a topic screen with comments and holds no behavior of its own.
 * CommentActionListener carries events raised by comment actions, such as posting, adding,
 * replying, and count and list changes. TopicActionListener carries results pushed to the screen:
 * loading state, loaded comments and topic, follow state and manager-action outcomes. It also
 * exposes the adapter and the hosting activity. Nothing here fixes the order in which the
 * callbacks arrive.
 */
package com.zaltatro.android.app.topic;

import android.content.Context;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.topic.adapter.TopicMainAdapter;
import com.zaltatro.android.app.topic.entity.TopicBaseEntity;
import com.zaltatro.android.app.topic.protocol.TopicManagerProtocol;
import com.zaltatro.android.common.activity.AbsBaseActivity;

public class TopicCommentCallbacks {
    /**
     * The generic methods let callers pass any CommentEntity subtype without casting.
     */
    public interface CommentActionListener {
        /**
         * 发表观点
         */
        public void onCommentPosted(CommentContentEntity comment, String bdPath, String tml, String tvp, String tvn,
                                    String parent, String from);

        /**
         * 添加了新评论
         */
        public <T extends CommentEntity> void onCommentAdded(T comment);

        /**
         * Overload of onCommentAdded that also passes a Context.
         */
        public <T extends CommentEntity> void onCommentAdded(T comment, Context context);

        /**
         * mode is a plain string whose allowed values are set by the callers.
         */
        public <T extends CommentEntity> void onReply(T comment, String mode);

        /**
         * 刷新评论列表的状态
         */
        public void onRefresh();

        /**
         * count 改变
         */
        public void onCountChanged(String mode, int newCount, boolean actionByCurrentUser);

        /**
         * 是否正在加载
         */
        public boolean isLoading();

        /**
         * 评论列表变化
         */
        public void onListChanged(String mode, int count, boolean actionByCurrentUser, boolean isHotComment);

        /**
         * 对评论执行了操作
         */
        public <T extends CommentEntity> void onItemAction(T comment, TopicBaseEntity detailEntity, int type);
    }

    /**
     * Besides the callbacks, it exposes the list adapter and the hosting activity, so callers can
     * reach both through the listener.
     */
    public interface TopicActionListener {
        /**
         * 更新界面状态
         */
        public void onStateChanged(int state);

        /**
         * 更新关注状态
         */
        public void onFollowChanged(CommentFollowManager cf, boolean needCancel);

        /**
         * 选择了某个评论
         */
        public <T extends CommentEntity> void onCommentSelected(T comment);

        /**
         * 评论加载结果
         */
        public <T extends CommentEntity> void onCommentLoaded(T comments, boolean isHot, int sort, boolean isReset,
                                                              final String mode, int page);

        /**
         * Same as the overload above, with an extra tab string.
         */
        public <T extends CommentEntity> void onCommentLoaded(T comments, boolean isHot, int sort, boolean isReset,
                                                              final String mode, int page, String tab);

        /**
         * 话题加载结果
         */
        public void onTopicLoaded(TopicBaseEntity data, boolean trimMemory);

        /**
         * 更新话题名称
         */
        public void onNameChanged(String name);

        /**
         * 管理操作的结果
         */
        public <T extends CommentEntity> void onManagerResult(T comment, int action, TopicManagerProtocol.TopicManagerResult result);

        /**
         * 设置 loading 状态
         */
        public void onLoadingChanged(boolean isLoading);

        /**
         * 显示加载进度
         */
        public void onShowLoading();

        /**
         * 隐藏加载进度
         */
        public void onHideLoading();

        /**
         * 加载成功
         */
        public void onDataLoaded();

        /**
         * 加载失败
         */
        public void onLoadFailed();

        /**
         * Returns the adapter that backs the topic list.
         */
        public TopicMainAdapter getAdapter();

        /**
         * Returns the activity typed as AbsBaseActivity rather than a plain Context.
         */
        public AbsBaseActivity getContext();
    }
}
