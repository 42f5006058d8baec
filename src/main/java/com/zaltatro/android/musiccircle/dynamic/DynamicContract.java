/*
 * Defines the contract between a presenter that loads a paged feed of dynamic entries and the list
 * view that shows it. DynamicListPresenter2 implements DynamicPresenter and drives the view the
 * other way. It asks the view for its adapter, context and fragment. It then pushes results back
 * through calls such as showEmptyView, appendDynamics-style adapter updates, showContent,
 * showNoContent and showErrorView, and it reports follow-state changes through showFooter.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.content.Context;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicTag;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicMenu;
import com.zaltatro.common.loadinfo.LoadInfo;

import java.util.ArrayList;
import java.util.List;

public class DynamicContract {


    public interface DynamicPresenter {
        /**
         * DynamicListPresenter2 reads the second argument as the page number. Only 1 counts as the
         * first page, which resets page, time and dedup state before the request and clears the
         * adapter when the result arrives.
         */
        void loadDynamicList(String extraInfo, int type);

        void refresh();

        /**
         * 加载更多
         */
        void loadMore(int page);

        void showHint(String content);

        /**
         * 取消请求
         */
        void cancelRequests();

        /**
         * The presenter picks follow or unfollow from the follow count held by its
         * CommentFollowManager. It does nothing when there is no helper or no network, and the
         * unfollow path first shows a confirmation dialog.
         */
        void toggleFollow(CommentEntity entity);

        /**
         * 当加载状态改变
         */
        void onLoadingChanged(boolean isLoading);

        /**
         * 空文案
         */
        String getEmptyText();

        /**
         * 空布局状态
         */
        int getContentType();

        /**
         * 预备执行评论互动行为
         */
        <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T commentEntity, final boolean like);

        /**
         * 是否正在加载
         */
        boolean isLoading();

        /**
         * 是否还有更多
         */
        boolean canLoadMore();

    }

    public interface DynamicListView {

        void showConfig(DynamicConfigInfo dynamicConfigInfo);

        /**
         * 展示话题信息
         */
        void showTopicTag(TopicTag topicHeader);

        /**
         * 绑定评论点赞、关注功能
         */
        void bindCommentHelper(CommentFollowManager commentHelper, boolean needRefreshAdapter);

        void showHint(String content);

        /**
         * 当请求完成之后，列表展示回调
         */
        void appendDynamics(List<DynamicEntity> entities, int type);

        void setHasMore(boolean hasMore);

        /**
         * Called from the presenter's follow-count listener with whether the given source id is
         * now followed.
         */
        void showFooter(boolean isShow, String userId);

        /**
         * 取消请求
         */
        void cancelRequests();

        void scrollToTop();

        void showEmptyText(String message);
        void showCount(int count);

        LoadInfo getShareHelper();

        void hideEmptyView();

        /**
         * The presenter builds statistics page paths from this fragment's parent. If that parent
         * is not a DelegateFragment, no statistic event is built.
         */
        DelegateFragment getFragment();

        Context getContext8();

        /**
         * The presenter clears this adapter on a first-page result and appends converted rows to
         * it. A null or empty adapter before a first-page load makes it show the empty view.
         */
        DynamicListAdapter getAdapter();

        void hideLoading();

        /**
         * 加载更多
         */
        void loadMore(int page);

        void showMenu(DynamicMenu dynamicMenu, ArrayList<String> allReceiverIds);

        void showError(String message);

        void jumpToDetail(String kugouId, String hash, int mvId, String source);

        void updateTitle();

        void showMessage(String message);

        boolean isVisible();

        void showEmptyView();
        void showErrorView();

        void showContent();

        void showNoContent();
    }

}
