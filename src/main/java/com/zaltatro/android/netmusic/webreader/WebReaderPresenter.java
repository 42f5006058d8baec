/*
 * Coordinates the reader. It loads an article's paragraphs, feeds them to a VoiceGenerator and
 * plays them through a VoiceConsumer, both sharing one ArrayBlockingQueue of ten segments, so
 * synthesis stays at most ten segments ahead of playback. Every generator command (startWithTexts,
 * startFrom, restart) is paired with consumer.requestNext, because the consumer plays only when
 * asked. Consumer callbacks may arrive on the consumer's thread and are posted to mainHandler
 * before touching the view. Cached audio is deleted in the background at construction, release and
 * resetPlayback.
 */
package com.zaltatro.android.netmusic.webreader;

import android.os.Handler;
import android.text.TextUtils;

import c.s;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class WebReaderPresenter implements com.zaltatro.android.app.common.mvp.BasePresenter, VoiceConsumer.VoiceConsumerCallback {

    private BlockingQueue<VoiceSegment> queue;
    private VoiceGenerator generator;
    private VoiceConsumer consumer;
    private VoiceConfig params;
    private WebReaderView view;
    private Handler mainHandler;
    private List<String> texts;

    public WebReaderPresenter() {

        // Capacity 10 is where the generator's put starts to block.
        queue = new ArrayBlockingQueue<VoiceSegment>(10);
        // new Handler() binds to the constructing thread's looper, so the presenter must be built
        // on the main thread for view updates to land there.
        mainHandler = new Handler();

        texts = new ArrayList<>();
        generator = new VoiceGenerator(queue);
        consumer = new VoiceConsumer(queue);
        consumer.setCallback(this);
        // Cache keys hold no text, so files left from an earlier article could otherwise match by
        // index and settings.
        clearCache();
    }

    @Override
    public void attachView(com.zaltatro.android.app.common.mvp.BaseView view) {
        setView((WebReaderView) view);
    }

    public void setParams(VoiceConfig params) {
        this.params = params;
    }

    public void loadArticle(String url) {

        // Returns silently when offline; requires a view attached through attachView or setView.
        if (!view.isNetworkAvailable()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            view.showMessage("获取不到网页内容，请重试");
            return;
        }

        // Emptied before the request, so a resume during loading takes the loadArticle path again.
        texts.clear();
        view.resetPlayState();
        view.showLoading();

        WebReaderModel.fetchCleanArticle(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object result) {
                        handleResult((s<ArticleResult>) result);

                    }

                    @Override
                    public void onCompleted() {

                        if (DebugLog.DEBUG) {
                            DebugLog.d("WebReaderPresenter", "getCleanArticleContent onComplete: ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showMessage("网络异常，请重试");
                        view.showRetryButton();
                        if (DebugLog.DEBUG) {
                            DebugLog.d("WebReaderPresenter", "getCleanArticleContent onError: ");
                        }
                    }

                    public void handleResult(s<ArticleResult> result) {

                        if (DebugLog.DEBUG) {
                            DebugLog.d("WebReaderPresenter", "getCleanArticleContent onNext: ");
                            DebugLog.d("WebReaderPresenter", "getCleanArticleContent onNext content : " + (result != null && result.d() != null && result.d().getData() != null ? result.d().getData().getContent() : null));
                        }

                        view.hideLoading();

                        if (result == null || result.d() == null) {
                            view.showMessage("网络异常，请重试");
                            view.showRetryButton();
                            return;
                        }

                        if (result.d().getErrcode() != 0) {
                            if (result.d().getErrcode() == 20010) {
                                view.showMessage("参数错误，请重试");
                                view.showRetryButton();
                                return;
                            }
                            if (result.d().getErrcode() == 1) {
                                view.showMessage("文章解析错误，请重试");
                                view.showRetryButton();
                                return;
                            }
                            view.showMessage("网络错误，请重试");
                            view.showRetryButton();
                            return;
                        }

                        if (result.d().getData().getLists() == null || result.d().getData().getLists().isEmpty()) {
                            view.showMessage("无法获取文章内容，请重试");
                            view.showRetryButton();
                            return;
                        }

                        // texts gets only the article paragraphs, while the closing sentence is
                        // appended to the list handed to the generator. Example: 3 paragraphs give
                        // texts size 3 and generator indexes 0 to 3, with index 3 reading the
                        // closing line.
                        List<String> lists = result.d().getData().getLists();
                        texts.addAll(lists);
                        lists.add("本网页朗读结束");

                        generator.startWithTexts(lists, params);
                        // The consumer's take() waits until the generator puts the first segment.
                        consumer.requestNext();
                        view.startPlayback();
                    }
                });

    }

    /**
     * Both helper threads are stopped before the cache directory is deleted.
     */
    public void releaseResources() {

        if (generator != null) {
            generator.release();
        }
        if (consumer != null) {
            consumer.release();
        }

        clearCache();
    }

    private void clearCache() {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.deleteFile(StoragePaths.webReaderDir);
            }
        });
    }

    public void setView(WebReaderView view) {
        this.view = view;
    }

    public void setPlaying(boolean isPlaying) {
        if (consumer != null) {
            consumer.setPlaying(isPlaying);
        }
    }

    @Override
    public void detachView() {
        releaseResources();
    }

    @Override
    public void onVoiceStart() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showPlayingState();
            }
        });
    }

    @Override
    public void onVoiceComplete() {

    }

    @Override
    public void onVoicePause() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.showPausedState();
            }
        });
    }

    @Override
    public void onVoiceFetchError() {

        // The generator does not advance past a failed segment, so reading resumes only when
        // something asks it to generate again.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showVoiceError("语音加载失败，点击继续朗读重试");
            }
        });
    }

    @Override
    public void onVoiceError() {

    }

    @Override
    public void onAllVoicesEnd() {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                if (DebugLog.DEBUG) {
                    DebugLog.d("WebReaderPresenter", "webReader all play end");
                }

                view.showEndState();
            }
        });

    }

    /**
     * Posts one generation request for the generator's current index, which retries a segment that
     * failed.
     */
    public void stop() {

        view.resetPlayState();
        generator.scheduleGenerate();
    }

    /**
     * Without loaded texts, treats the view's article content as the URL and loads it. Otherwise
     * it cancels generation, clears the queue and stops the player, then regenerates from the
     * consumer's current index with the new settings. Example: while index 4 plays, a speed change
     * restarts synthesis at 4 under a new cache key, and paragraph 4 plays again from its start.
     */
    public void resume(VoiceConfig newParams) {
        params = newParams; // 更新参数

        if (texts.isEmpty()) {
            loadArticle(view.getArticleContent());
        } else {
            generator.cancel();
            consumer.stopPlayback();

            view.resetPlayState();

            generator.startFrom(consumer.getCurrentIndex(), newParams);
            consumer.requestNext();
        }
    }

    public void restart() {

        // Restarts from index 0 after clearing segments already queued.
        queue.clear();
        // Texts and params are kept; only the position returns to the first text.
        generator.restart();
        consumer.requestNext();

    }

    public void resetPlayback() {

        // After this the consumer index is -1 and texts are empty, so the next resume loads the
        // article again.
        texts.clear();
        generator.reset();
        consumer.reset();
        clearCache();
    }
}
