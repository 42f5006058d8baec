package com.zaltatro.android.mv.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.mv.comment.entity.MVComment;

import java.util.List;

/**
 * The comment list of the MV page: a list of the hot and latest comments with a spacer at its top
 * (so that the list can scroll under the player), a total count, and a footer that loads the next
 * page when the list is scrolled to its end.
 */
public class MVCommentView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnCommentLoadMoreListener {
        void onLoadMore();
    }

    /** What the presenter adds to each comment's exposure data; set before setComments. */
    public String commentExtra;

    private final ListView listView;
    private final Space spaceView;
    private final TextView footerView;
    private final CommentAdapter adapter;
    private OnCommentLoadMoreListener loadMoreListener;
    private CommentAdCallback pendantLifeCycleMgr;
    private int totalCount;
    private int spaceHeight;
    private boolean loadMoreFailed;

    public MVCommentView(Context context) {
        this(context, null);
    }

    public MVCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        spaceView = new Space(context);
        spaceView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(spaceView, null, false);
        footerView = new TextView(context);
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMore();
            }
        });
        listView.addFooterView(footerView, null, false);
        adapter = new CommentAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && getShowCount() < totalCount && !loadMoreFailed) {
                    requestMore();
                }
                if (scrollState == SCROLL_STATE_IDLE && pendantLifeCycleMgr != null) {
                    pendantLifeCycleMgr.onScrollIdle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void requestMore() {
        loadMoreFailed = false;
        footerView.setVisibility(View.GONE);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public ListView getCommentListView() {
        return listView;
    }

    /** The number of comments in the list now. */
    public int getShowCount() {
        return adapter.getCount();
    }

    public void setOnCommentItemClickListener(CommentAdapter.ItemListener listener) {
        adapter.setItemListener(listener);
    }

    public void setOnCommentLoadMoreListener(OnCommentLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setPendantLifeCycleMgr(CommentAdCallback pendantLifeCycleMgr) {
        this.pendantLifeCycleMgr = pendantLifeCycleMgr;
    }

    public void setComments(List<MVComment> comments, List<MVComment> hotComments) {
        loadMoreFailed = false;
        footerView.setVisibility(View.GONE);
        adapter.setComments(comments, hotComments);
    }

    public void clearComments() {
        adapter.clear();
    }

    /** A comment the user just sent goes on top and counts toward the total. */
    public void addComment(MVComment comment) {
        adapter.addComment(comment);
        totalCount++;
    }

    /** A comment shown again (a reply that came back) goes on top without changing the total. */
    public void insertComment(MVComment comment) {
        adapter.addComment(comment);
    }

    public void updateComment(MVComment comment) {
        adapter.updateComment(comment);
    }

    /** A deleted comment leaves the list and the total. */
    public void removeComment(MVComment comment) {
        if (adapter.removeComment(comment) && totalCount > 0) {
            totalCount--;
        }
    }

    public void hideEmptyView() {
        footerView.setVisibility(View.GONE);
    }

    /** The footer offers a retry when the next page failed to load. */
    public void showLoadMoreError() {
        loadMoreFailed = true;
        footerView.setText(com.zaltatro.android.remix.R.string.fx_mp_load_failed_retry);
        footerView.setVisibility(View.VISIBLE);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /** Back to the top of the list, as after a new MV was loaded. */
    public void reload() {
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
    }

    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSpaceHeight() {
        return spaceHeight;
    }

    public void setSpaceHeight(int height) {
        this.spaceHeight = height;
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) spaceView.getLayoutParams();
        params.height = height;
        spaceView.setLayoutParams(params);
    }

    public void release() {
        loadMoreListener = null;
        adapter.setItemListener(null);
        if (pendantLifeCycleMgr != null) {
            pendantLifeCycleMgr.release();
        }
    }
}
