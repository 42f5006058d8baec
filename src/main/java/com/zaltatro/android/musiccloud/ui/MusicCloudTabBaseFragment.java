/*
 * Forms the base of the music cloud tabs: it holds a TabStateListener and forwards refresh, paging
 * and load-state requests to it. The state setters record a numeric state before they notify.
 * Subclasses supply the list by overriding getRecyclerView and getScrollableView, and the other
 * scroll hooks default to doing nothing.
 */
package com.zaltatro.android.musiccloud.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

public class MusicCloudTabBaseFragment extends DelegateFragment implements ScrollableHelper.ScrollableContainer {

    private TabStateListener stateListener;//状态回调
    /**
     * 1 means loading, 2 normal, 3 error and 4 empty; the value is 0 until a state setter runs.
     */
    private int state;//状态

    public void setStateListener(TabStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** The main tab tells its tabs that the skin changed: the tab applies it as on its own change. */
    public void onUpdateSkin() {
        onSkinAllChanged();
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Does nothing unless a subclass returns a RecyclerView that uses a LinearLayoutManager;
        // the base class returns null.
        if (getRecyclerView() != null && getRecyclerView().getLayoutManager() instanceof LinearLayoutManager)
            ((LinearLayoutManager) getRecyclerView().getLayoutManager()).scrollToPosition(0);
    }

    //状态处理------------------------------

    protected void onRefreshRequested() {
        if (stateListener != null)
            stateListener.onRefresh();
    }

    /**
     * Calls onTopReached, while onScrollLoadRequested calls onLoadMore, so each request maps to
     * the listener method shown here and not to the one with the same name.
     */
    protected void onLoadMoreRequested() {
        if (stateListener != null)
            stateListener.onTopReached();
    }

    protected void onScrollLoadRequested() {
        if (stateListener != null)
            stateListener.onLoadMore();
    }

    protected void onStateNormal() {
        state = 2;
        if (stateListener != null)
            stateListener.onNormal();
    }

    protected void onStateError() {
        state = 3;
        if (stateListener != null)
            stateListener.onError();
    }

    protected void onStateLoading() {
        state = 1;
        if (stateListener != null)
            stateListener.onLoading();
    }

    protected void onStateEmpty() {
        state = 4;
        if (stateListener != null)
            stateListener.onEmpty();
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onTouchScroll(MotionEvent evnt, int deltaX, int deltaY, int scrollState) {
    }

    /**
     * Defaults to false; a subclass must override this to allow loading more.
     */
    public boolean canLoadMore() {
        return false;
    }

    public int getState() {
        return state;
    }

    protected RecyclerView getRecyclerView() {
        return null;
    }

    public void onScrollPosition(int scrollPosition, int firstVisibleItem, int visibleItemCount) {
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * Takes the scroll position from the listener and returns 0 when none is set.
     */
    public int getScrollOffset() {
        if (stateListener != null) {
            return stateListener.getScrollY();
        }
        return 0;
    }

    public interface TabStateListener {
        void onRefresh();

        void onTopReached();

        void onLoadMore();

        int getScrollY();

        void onLoading();

        void onEmpty();

        void onNormal();

        void onError();
    }
}
