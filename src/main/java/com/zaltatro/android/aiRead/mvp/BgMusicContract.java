package com.zaltatro.android.aiRead.mvp;

import com.zaltatro.android.aiRead.entity.AIResponse;

/**
 * The background-music picker of an AI read: the presenter pages through the music list, the view
 * shows each page, its footer state, and the empty and failed states. The presenter names some
 * steps in its own words; those hand on to the view's own.
 */
public interface BgMusicContract {

    interface BgMusicView {
        /** A page of songs came back and goes at the list's end. */
        void onDataLoaded(AIResponse result);

        void onDataMoreLoaded(AIResponse result);

        void onWaitFirstStart();

        /** The footer: whether more can load, and whether the last load went through. */
        void onLoadComplete(boolean more, boolean success);

        /** The footer shows the failure's message. */
        void onLoadError(int code, String message);

        /** The first page came back empty. */
        void onNoData();

        void onDataEmpty();

        void showLoading();

        void showContent();

        void hideLoading();

        void dismissProgressDialog();

        default void dismissProgress() {
            dismissProgressDialog();
        }

        default void showList(AIResponse result) {
            onDataLoaded(result);
        }

        default void updateList(AIResponse result) {
            onDataMoreLoaded(result);
        }

        default void showFooter(int code, String message) {
            onLoadError(code, message);
        }

        default void updateFooter(boolean more, boolean success) {
            onLoadComplete(more, success);
        }

        default void showNoMore() {
            onNoData();
        }
    }

    interface Presenter {
        /** Loads the next page of the list; key is the page's source path. */
        void loadBgMusic(String key);

        boolean canLoadMore();

        void onDestroy();

        default void loadSongs(String key) {
            loadBgMusic(key);
        }

        default void release() {
            onDestroy();
        }
    }
}
