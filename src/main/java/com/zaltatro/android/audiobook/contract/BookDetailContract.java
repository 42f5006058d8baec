package com.zaltatro.android.audiobook.contract;

import android.view.View;

import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;

/**
 * The long-audio detail page and its tabs: the page ({@link BookDetailCallback}) takes the tabs'
 * counts, footers and scroll requests; the chapter tab ({@link ChapterListView}) and the other
 * tabs ({@link BookDetailView}) are handed the page when they are made.
 */
public interface BookDetailContract {

    interface BookDetailCallback {
        /** The chapter tab's title shows the chapter count. */
        void updateChapterTitle(int count);

        void addFooterView(View footer);

        void onAudioListLoaded(AlbumAudioResponse response);

        void onCommentCountChanged(long count);

        /** How far the page's header can still scroll up. */
        int getRemainScrollY();

        /** Scrolls the header fully up, so the tab's list takes the page. */
        void scrollToMax();

        /** The chapter tab has its data: the same as {@link #updateChapterTitle(int)}. */
        default void onDataReady(int count) {
            updateChapterTitle(count);
        }

        /** The chapter list jumped to the playing chapter: the list takes the page. */
        default void onLocationChanged() {
            scrollToMax();
        }

        /** A chapter page loaded and told the album's pay state; nothing to do by default. */
        default void onFeeChanged(int payType) {
        }
    }

    interface BookDetailView {
        void setCallback(BookDetailCallback callback);
    }

    /** The chapter list's adapter as the page drives it: it marks the chapter playing now, or not. */
    interface ChapterAdapter {
        void setShowPlayingState(boolean showPlayingState);

        void notifyDataSetChanged();
    }

    interface ChapterListView {
        ChapterAdapter getAdapter();

        void setPageCallback(BookDetailCallback callback);

        /** Redraws the rows, e.g. after a download or a cache changed what they show. */
        void notifyAdapterChanged();

        default void setCallback(BookDetailCallback callback) {
            setPageCallback(callback);
        }

        default void refreshChapterState() {
            notifyAdapterChanged();
        }
    }
}
