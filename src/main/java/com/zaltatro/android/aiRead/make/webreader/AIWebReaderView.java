package com.zaltatro.android.aiRead.make.webreader;

import com.zaltatro.android.app.common.mvp.BaseView;

/**
 * Webreader View Interface类
 */
public interface AIWebReaderView extends BaseView<AIWebReaderPresenter> {
    void showLoading();

    void hideLoading();


    /**
     * Called when content is ready
     */
    void onContentReady();


    void showToast2(String info);


    /**
     * Called when playback starts
     */
    void onPlaybackStarted();

    /**
     * Called when playback stops
     */
    void onPlaybackStopped();


    /**
     * Called when playback completes
     */
    void onPlayCompleted();


    /**
     * Called before each load and whenever playback restarts from scratch.
     */
    void resetPlayerUi();

    void showSpeechError(String text);

    String getArticleUrl();


    void showRetryButton();

    /**
     * loadArticle returns without any feedback when this is false.
     */
    boolean isNetworkAvailable();
}
