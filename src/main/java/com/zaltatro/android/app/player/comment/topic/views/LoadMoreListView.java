/*
 * ListView that asks an OnLoadMoreListener for the next page once the last item scrolls into view,
 * and can show a loading footer or a "no more" footer. It installs its own scroll listener on the
 * superclass and forwards each event to the one given through setOnScrollListener. The flags
 * isLoading, isNoMore and loadMoreEnabled gate the trigger. The caller must call setLoading(false)
 * when a page arrives, or no further load starts; isLoading begins true, so nothing fires until
 * that first call. updateFooter ties the enabled flag to the no-more footer.
 */
package com.zaltatro.android.app.player.comment.topic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.view.KgListView;

public class LoadMoreListView extends KgListView {

    private AbsListView.OnScrollListener scrollListener = null;
    private OnLoadMoreListener loadMoreListener = null;

    /**
     * Starts true, so no load fires until the caller calls setLoading(false).
     */
    private boolean isLoading = true;
    private boolean loadMoreEnabled = true;
    private boolean isNoMore = false;

    /**
     * Number of items back from the end the user must scroll for isNoMore to clear.
     */
    private int threshold = 3;
    private boolean showLoadingFooter = false;

    private View loadingFooter = null;
    private View noMoreFooter = null;

    private String noMoreMessage = null;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    /**
     * Keeps the internal listener installed on the superclass; the caller's listener is stored and
     * called first in each event.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }

    private void initScrollListener() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                if (loadMoreEnabled) {
                    /**
                     * 正在加载或者已经没有更多数据了,则不触发加载更多动作
                     */
                    if (!isLoading && !isNoMore) {
                        // True when the last item is visible, for example first 40 plus visible 10
                        // against total 50.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            if (loadMoreListener != null) {
                                addLoadingFooter();
                                // Set before the callback so repeated onScroll calls during the
                                // load don't fire it again.
                                isLoading = true;
                                loadMoreListener.onLoadMore();
                            }
                        }
                    }
                }
                if (isNoMore) {
                    // With total 50 and threshold 3, the flag clears once first plus visible drops
                    // below 47, so scrolling back down to the end can trigger a load again.
                    if ((firstVisibleItem + visibleItemCount) < (totalItemCount - threshold)) {
                        isNoMore = false;
                    }
                }
            }
        });
    }


    public LoadMoreListView setNoMore(boolean no) {
        isNoMore = no;
        return this;
    }

    public void addLoadingFooter() {
        // Does nothing unless setShowLoadingFooter(true) was called; otherwise each call inflates
        // and adds a fresh footer.
        if (showLoadingFooter) {
            removeNoMoreFooter();
            loadingFooter = LayoutInflater.from(getContext()).inflate(R.layout.bt9, null);
            loadingFooter.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                }
            });
            addFooterView(loadingFooter);
        }
    }

    public void removeLoadingFooter() {
        if (loadingFooter != null) {
            removeFooterView(loadingFooter);
            loadingFooter = null;
        }
    }

    public void addNoMoreFooter() {
        if (loadingFooter != null) {
            removeLoadingFooter();
        }
        removeNoMoreFooter();
        // Inflated with the list as parent for its layout params but not attached; the cast below
        // relies on the layout's root being a TextView.
        noMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.cp_, this, false);
        noMoreFooter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
        if (!TextUtils.isEmpty(noMoreMessage)) {
            ((TextView) noMoreFooter).setText(noMoreMessage);
        }
        addFooterView(noMoreFooter);
    }

    public void removeNoMoreFooter() {
        if (noMoreFooter != null) {
            removeFooterView(noMoreFooter);
            noMoreFooter = null;
        }
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        // Clearing the flag also removes the loading footer; setting it true adds no footer.
        if (!loading) {
            removeLoadingFooter();
        }
    }

    public void setLoadingEnable(boolean loadingEnable) {
        loadMoreEnabled = loadingEnable;
        // Disabling stops new loads, but isNoMore still clears when the user scrolls back.
        if (!loadingEnable) {
            removeLoadingFooter();
        }
    }

    public void setMsgNoMore(String msg) {
        noMoreMessage = msg;
    }

    /**
     * 初始化页脚
     *
     * @param hasMore            boolean 是否还有更多
     * @param updateNoMoreFooter boolean 是否更新没有更多的footer
     */
    public void updateFooter(boolean hasMore, boolean updateNoMoreFooter) {
        // hasMore false turns off loading; when updateNoMoreFooter is also true, the no-more
        // footer replaces any loading footer.
        setLoadingEnable(hasMore);//设置是否还有更多下一页
        if (updateNoMoreFooter) {
            if (hasMore) {
                removeNoMoreFooter();//删除footer
            } else {
                addNoMoreFooter();//增加footer
            }
        }
    }

    /**
     * 是否展示加载更多footer
     */
    public LoadMoreListView setShowLoadingFooter(boolean show) {
        showLoadingFooter = show;
        return this;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {

        void onLoadMore();

    }

}
