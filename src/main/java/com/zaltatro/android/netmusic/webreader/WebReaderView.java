/*
 * Defines the screen operations the presenter drives: loading and retry prompts, messages,
 * play-state changes, and a network check made before loading. It also supplies getArticleContent,
 * whose value resume passes to loadArticle as the URL.
 */
package com.zaltatro.android.netmusic.webreader;

public interface WebReaderView extends com.zaltatro.android.app.common.mvp.BaseView<WebReaderPresenter> {

    void showLoading();

    void hideLoading();

    void showMessage(String message);

    void showVoiceError(String message);

    boolean isNetworkAvailable();

    void showRetryButton();

    void showPlayingState();

    void showPausedState();

    void showEndState();

    void resetPlayState();

    void startPlayback();

    String getArticleContent();

}
