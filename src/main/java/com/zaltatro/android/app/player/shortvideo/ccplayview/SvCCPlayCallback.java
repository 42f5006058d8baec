package com.zaltatro.android.app.player.shortvideo.ccplayview;

/**
 * Events a play view reports while playing segment data T. Each call passes the reporting view.
 */
public interface SvCCPlayCallback<T> {
    /**
     * 准备好时回调
     */
    void onPrepared(SvCCPlayView<T> holdView);

    /**
     * 开始播放时回调
     *
     * @param playView
     */
    void onPlayStart(SvCCPlayView<T> playView);

    /**
     * 播放视图就绪时回调
     *
     * @param playView
     */
    void onPlayViewReady(SvCCPlayView<T> playView);

    /**
     * 获取所需拉伸模式
     *
     * @param holdView
     * @param videoWidth
     * @param videoHeight
     * @return
     */
    boolean shouldOverrideSize(SvCCPlayView<T> holdView, int videoWidth, int videoHeight);

    /**
     * 获取要播放的片段
     *
     * @param holdView
     * @return
     */
    boolean shouldSkipSegment(SvCCPlayView<T> holdView);

    /**
     * 进度往前推进
     *
     * @param holdView
     */
    void onSegmentAdvance(SvCCPlayView<T> holdView);

    /**
     * 播放错误
     *
     * @param holdView
     */
    void onPlayError(SvCCPlayView<T> holdView);

    /**
     * 播放机释放
     *
     * @param holdView
     */
    void onPlayRelease(SvCCPlayView<T> holdView);

    /**
     * 进度变化
     *
     * @param holdView
     * @param position
     */
    void onProgressUpdate(SvCCPlayView<T> holdView, int position);

    /**
     * seek时loading的变化
     *
     * @param holdView
     * @param isLoading
     */
    void onLoadingChanged(SvCCPlayView<T> holdView, boolean isLoading);

    /**
     * 可以开始播放
     *
     * @return
     */
    boolean canAutoPlay();

    /**
     * 发生video size的变化
     *
     * @param holdView
     * @param videoWidth
     * @param videoHeight
     */
    void onVideoSizeChanged(SvCCPlayView<T> holdView, int videoWidth, int videoHeight);

    /**
     * 发生宽高的变化
     *
     * @param holdView
     * @param client_width
     * @param client_height
     */
    void onSizeChanged(SvCCPlayView<T> holdView, int client_width, int client_height);

    /**
     * 缓冲更新
     *
     * @param holdView
     * @param bufferPercentage
     */
    void onBufferUpdate(SvCCPlayView<T> holdView, int bufferPercentage);

    /**
     * 一次完整的播放完毕
     *
     * @param holdView
     */
    void onPlayCompleted(SvCCPlayView<T> holdView);

    /**
     * 有新的循环时调用
     *
     * @param holdView
     */
    void onLoopRestart(SvCCPlayView<T> holdView);

    /**
     * 进度变化
     *
     * @param holdView
     * @param duration
     */
    void onProgress(SvCCPlayView<T> holdView, long duration);

    /**
     * 切换播放界面时回调
     *
     * @param curHoldView
     * @param lastHoldView
     * @param position
     */
    void onPlayViewSwitch(SvCCPlayView<T> curHoldView, SvCCPlayView<T> lastHoldView, int position, int playType);

    /**
     * Called when a seek begins on holdView.
     */
    void onSeekStart(SvCCPlayView<T> holdView);

    /**
     * The what value is passed through unchanged. DelegatingPlayCallback answers true when no
     * delegate is set.
     */
    boolean shouldRetryOnError(SvCCPlayView<T> holdView, int what, boolean isFullScreen);

    /**
     * Called once holdView has its first frame.
     */
    void onFirstFrame(SvCCPlayView<T> holdView);

}
