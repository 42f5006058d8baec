package com.zaltatro.android.netmusic.search.host;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.framework.netmusic.entity.RequestParams;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * The search screen as its presenters see it: the scrolling header, the tab strip and pager,
 * the result web page and the loading state.
 */
public interface SearchMainView {
    KtvScrollableLayout getScrollableLayout();

    SwipeScrollTabView getScrollTabView();

    SwipeViewPage getViewPage();

    void setRefreshing(boolean refresh);

    void setLoading(boolean isLoading);

    void onItemSelected(int position, RequestParams bean);

    boolean isAudiobookMode();

    boolean onViewTouched(View v, MotionEvent event);

    WebView getWebView();

    View getBottomView();

    View getWebContainer();

    void openWebPage(String url);

    /** The height of the header that scrolls away above the lists (as SearchPageHost has it). */
    int getScrollRange();

    /** The height of the tip laid over the lists; 0 when none shows (as SearchPageHost has it). */
    int getOverlayHeight();
}
