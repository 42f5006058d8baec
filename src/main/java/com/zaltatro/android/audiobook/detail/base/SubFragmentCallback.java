package com.zaltatro.android.audiobook.detail.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.common.widget.scrollayout.KGScrollableHelper;

/**
 * A tab page of the album detail page, told by its host when it shows or hides and asked whether
 * it shows its own loading state. T is the album data the host hands it. Its list is the one the
 * page's scrolling header hands the scroll to.
 */
public interface SubFragmentCallback<T> extends KGScrollableHelper.ScrollableContainer {

    void onVisibleChanged(boolean visible);

    boolean isLoadingEnabled();

    void onPageShown();

    void onPageHidden();

    /** Whether the tab's views exist yet. */
    boolean isViewCreated();

    /** The tab's place among the page's tabs. */
    void setTabIndex(int index);

    /** The page switched to the tab at position (this tab or another). */
    void onTabChanged(int position);

    /** The host's album data arrived or changed. */
    void onParentDataReady(T data);

    /** The page has the album's data again (after a refresh or a purchase). */
    default void onAlbumInfoUpdated(T albumInfo) {
        onParentDataReady(albumInfo);
    }

    /** The tab's list; a tab with a list returns it under one of these names. */
    default View getListView() {
        return null;
    }

    default View getRecyclerView() {
        return getListView();
    }

    @Override
    default View getScrollableView() {
        return getRecyclerView();
    }

    /** A tap on the page's title: the tab's list goes back to its top. */
    default void scrollToTop() {
        locate(0);
    }

    /** Scrolls the tab's list to the row at position. */
    default void locate(int position) {
        View list = getScrollableView();
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        } else if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(position);
        } else if (list != null && position == 0) {
            list.scrollTo(0, 0);
        }
    }

    /** The page's header started or stopped scrolling; a tab that pauses work meanwhile overrides these. */
    default void onScrollStart() {
    }

    default void onScrollStop() {
    }

    /** Whether the tab takes the page's touches itself instead of the scrolling header; none does by default. */
    default boolean shouldIntercept() {
        return false;
    }
}
