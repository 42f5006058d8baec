/*
 * Lists the comments that a user has liked, reusing UserCommentFragment with its own title, empty
 * text, statistics labels and a LikedCommentsPresenter as the page source. launch opens it for the
 * current valid user id. The title shows the nickname, and updateTitle adds the comment count.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.player.comment.detail.LikedCommentsPresenter;
import com.zaltatro.android.app.player.comment.data.StatIntervalManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * Description: 用户喜欢的歌曲评论列表
 */
@FragmentId(id = 615447569)
public class UserLikeCommentFragment extends UserCommentFragment {

    public static void launch(DelegateFragment fragment) {
        Bundle args = new Bundle();
        args.putLong("key_user_Id", UserPrefs.getValidUserId());
        fragment.startFragment(UserLikeCommentFragment.class, args);
    }

    @Override
    protected void updateTitle2() {
        String topTitle = getString(R.string.comment_user_like_title, nickname);
        setMarqueeTitle(topTitle);
    }

    @Override
    public void updateTitle() {
        if (refreshListView != null) {
            // Posting to the list view runs the text update on its UI thread; if the list view
            // does not exist yet, the title is not updated.
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    if (marqueeView != null) {
                        marqueeView.setText(getString(R.string.comment_user_like_title,
                                nickname) + "(" + commentCount + ")");
                    }
                }

            });
        }
    }


    /**
     * 当前杂集浮层显示，或者本页主动加载的才上报点
     */
    @Override
    protected void reportPageShow(boolean isOnResume) {
        // On resume, the show event is recorded only while the host fragment is the current
        // fragment; calls not made on resume always record. The last field is "主态" when userId is
        // the current valid user id, and "客态" otherwise.
        if (!isOnResume || getCurrentFragment() == getHostFragment()) {
            StatIntervalManager.getInstance().newRecord(getStatTag(), EasyTraceKeys.USER_LIKE_COMMENT_PAGE_SHOW, null, null, null, userId == UserPrefs.getValidUserId() ? "主态" : "客态");
        }
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment fragment,
                                                        String requestHash, String hotFlag, String isRoot) {
        // hotFlag and isRoot are not passed on; the presenter gets the children fields and userId
        // instead.
        return new LikedCommentsPresenter(fragment, requestHash, childrenId, childrenName, null, userId);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.kg_song_my_like_comment_no_comment);
    }

    @Override
    public void setTitleText(String markAuthor) {
        // The argument is ignored; the layout always shows the empty text.
        songRecLayout.setText(getEmptyText());
    }

    @Override
    protected String getSourceCount() {
        return "我赞过评论页";
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

    @Override
    protected String getStatFrom() {
        return "我赞过评论页";
    }
}
