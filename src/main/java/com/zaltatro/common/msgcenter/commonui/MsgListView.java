package com.zaltatro.common.msgcenter.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The message list of a chat: the newest message at the bottom, and the older ones asked for
 * (through its {@link LoadMoreListener}) when the user scrolls to the top. One such load runs at a
 * time; the page ends it with {@link #onLoadFinished()}.
 */
public class MsgListView extends ListView {

    /** Hears that the list wants the older messages. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private OnScrollListener outerScrollListener;
    private boolean loading;

    public MsgListView(Context context) {
        this(context, null);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && getFirstVisiblePosition() == 0 && getCount() > 0) {
                    requestLoadMore();
                }
                if (outerScrollListener != null) {
                    outerScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null) {
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    public void setMsgListViewListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void requestLoadMore() {
        if (canLoadMore() && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    /** No load of older messages runs now. */
    public boolean canLoadMore() {
        return !loading;
    }

    /** The load of older messages ended. */
    public void onLoadFinished() {
        loading = false;
    }

    /** The list starts over, as for a reload. */
    public void resetLoadState() {
        loading = false;
    }

    /** Shows the row at position at the top, as after older messages were put above it. */
    public void setMySelection(int position) {
        setSelection(Math.max(0, Math.min(position, getCount() - 1)));
    }

    public void scrollToBottom() {
        if (getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }
}
