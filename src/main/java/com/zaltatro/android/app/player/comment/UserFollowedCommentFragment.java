/*
 * Variant of the user comment list for comments from accounts the user follows. It keeps the
 * parent's listener wiring, receiver and stat lifecycle, and swaps the presenter, titles, stat
 * event, page size and empty text. loadMoreData asks FollowedUserCommentsPresenter.loadMore for
 * data, and onDynamicInfo appends the results to the shared adapter, or shows the empty view when
 * nothing has loaded yet.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.adapter.CommentAdapter;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.app.player.comment.detail.FollowedUserCommentsPresenter;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 我的关注对我的评论
 */
@FragmentId(id = 445191923)
public class UserFollowedCommentFragment extends UserCommentFragment {

    public static void startFollowed(DelegateFragment owner) {
        // The list always belongs to the logged-in user, so initUserInfo titles it with the "mine"
        // string.
        Bundle bundle = new Bundle();
        long userId = UserPrefs.getValidUserId();
        bundle.putLong("key_user_Id", userId);
        owner.startFragment(UserFollowedCommentFragment.class, bundle);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports FL on each view creation, after the parent has hidden its views and registered
        // the receiver.
        StatisticsReporter.report(EasyTraceKeys.FL);
    }


    @Override
    protected void updateTitle2() {
        setTitleText(getString(com.zaltatro.common.R.string.comment_user_followed_title, nickname));
    }

    @Override
    public void updateTitle() {
        if (isAlive()) {
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (marqueeView != null) {
                        marqueeView.setText(getString(com.zaltatro.common.R.string.comment_user_followed_title, nickname) + "(" + commentCount + ")");
                    }

                }
            });
        }
    }

    @Override
    protected void reportPageShow(boolean lastIsCommentPage) {
        // 由 onResume 触发且当前页不在最上层时不上报
        if (lastIsCommentPage && getCurrentFragment() != getHostFragment()) {
            return;
        }
        // Same gate as the parent, but the record uses the FK event.
        StatIntervalManager.getInstance().newRecord(getStatTag(), EasyTraceKeys.FK, null, null, null, userId == UserPrefs.getValidUserId() ? "主态" : "客态");
    }

    @Override
    protected void initCommentAdapter() {
        // The empty onItemClick makes row taps do nothing here; the follow and reply listeners
        // added in createAdapter still work.
        commentAdapter = new CommentAdapter(getHostFragment(), listView, menuListener, userId) {
            @Override
            public void onItemClick(CommentEntity commentEntity, View view) {
            }
        };
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment commentsFragment, String category_count, String category_count1, String category_count2) {
        // loadMoreData casts controller to this type, so this override and that cast must change
        // together.
        return new FollowedUserCommentsPresenter(commentsFragment, requestHash, childrenId, childrenName, null, userId);

    }

    @Override
    public void onDynamicInfo(DynamicInfoEntity d) {
        // An empty result shows the empty view only when no comments are loaded yet, so a later
        // empty page keeps the earlier rows.
        if (d == null || d.list == null || d.list.size() < 1) {
            if (!CollectionUtils.isNotEmpty(adapter.getNormalComments())) {
                showEmptyView();
            }
            return;
        }
        adapter.addNormalComments(d.list);
        adapter.notifyDataChanged();
        registerWithParent();
    }

    @Override
    public void loadMoreData() {
        // Nothing loads without a valid user. If the music store is unavailable, the loading view
        // is hidden, loading-more is set and no request is made.
        if (UserPrefs.hasValidUser()) {
            if (!MusicStoreUtils.isMusicStoreAvailable(getContext())) {
                singerNameView.setVisibility(View.GONE);
                controller.setLoadingMore(true);
                return;
            }
            PlayerUtils.setViewsVisible(true, singerNameView);
            if (downloadLayout != null) {
                CommonLoadingView commonLoadingView = (CommonLoadingView) downloadLayout.findViewById(com.zaltatro.android.remix.R.id.dcl);
                if (commonLoadingView != null) {
                    commonLoadingView.show();
                }
            }
            ((FollowedUserCommentsPresenter) controller).loadMore(0);
        }
    }

    @Override
    public void hideLoading() {
        PlayerUtils.setViewsVisible(false, singerNameView);
    }

    @Override
    protected String getEmptyText() {
        return getString(com.zaltatro.common.R.string.kg_song_my_follow_comment_no_comment);
    }

    @Override
    public void showEmptyTip(String tip) {
        songRecLayout.setText(getEmptyText());
    }

    @Override
    protected String getSourceCount() {
        return "评论区关注人评论页面";
    }


    @Override
    protected int getPageSize() {
        // Rows per page in the parent's showPage; a count of 45 gives ceil(45 / 20.0) = 3 pages.
        return 20;
    }

    @Override
    protected String getStatFrom() {
        return "评论区关注人评论页面";
    }
}
