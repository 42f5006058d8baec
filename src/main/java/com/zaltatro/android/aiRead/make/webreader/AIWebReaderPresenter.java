/*
 * Drives web-page reading for AIWebReaderView. loadArticle sends page content to
 * AIWebReaderApi.requestCleanArticle, keeps the returned sentences, and hands them plus a closing
 * sentence to a VoiceGenerator. The generator and a VoiceConsumer are built around one shared
 * bounded queue of VoiceResult, and the consumer also holds this presenter. playSegment plays a
 * result's file through AiTryPlayManager after pausing the app's playback service. attachView or
 * setView must run before the other methods, since view is used without a null check.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.android.aiRead.make.AiTryPlayManager;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.aiRead.playmgr.PlayerCallback;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.audiobook.RxPresenter;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import retrofit2.Response;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * AiwebView presenter
 */
public class AIWebReaderPresenter extends RxPresenter implements BasePresenter {
    private AIWebReaderView view;
    private AiTryPlayManager audioPlayer;
    /**
     * Shared by the generator and the consumer; it holds at most 10 results at a time.
     */
    private BlockingQueue<VoiceResult> resultQueue = new ArrayBlockingQueue<>(10);
    private VoiceConsumer playbackController;
    private VoiceGenerator ttsQueue;
    private Subscription subscription;
    /**
     * Bound to the Looper of the thread that constructs the presenter, so posted runnables run
     * there; construction must happen on a thread with a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Sentences of the loaded article; an empty list tells startPlayback to load the article
     * again.
     */
    private List<String> sentences = new ArrayList<>();
    /**
     * Voice settings handed to the generator by loadArticle; startPlayback replaces them.
     */
    private VoiceConfig currentArticle;
    WeakReference<AIWebReaderFragment> fragmentRef;

    public AIWebReaderPresenter(PlayerCallback callback, WeakReference<AIWebReaderFragment> fragmentRef) {
        this.fragmentRef = fragmentRef;
        ttsQueue = new VoiceGenerator(resultQueue);
        playbackController = new VoiceConsumer(resultQueue, this);
        audioPlayer = new AiTryPlayManager(callback);
        // Clears audio left in webReaderDir, whose file names ignore the segment text, before this
        // presenter generates any.
        FileUtils2.deleteDir(StoragePaths.webReaderDir);
    }

    public void setCurrentArticle(VoiceConfig config) {
        this.currentArticle = config;
    }


    /**
     * Returns silently when offline or when the fragment is inactive, and with a toast when the
     * content is empty. startPlayback calls this with view.getArticleUrl() as the content.
     */
    public void loadArticle(String articleContent, final String originalUrl) {
        if (!view.isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(articleContent)) {
            view.showToast2("获取不到网页内容，请重试");
            return;
        }
        if (!isFragmentActive()) {
            return;
        }
        // Cleared before the request, so a failed load leaves the list empty and the next
        // startPlayback loads again.
        sentences.clear();
        view.resetPlayerUi();
        view.showLoading();
        subscription = AIWebReaderApi.requestCleanArticle(articleContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<AIArticleResult>>() {
                    @Override
                    public void onCompleted() {
                        if (DebugLog.enabled) {
                            DebugLog.d("AIWebReaderPresenter", "getCleanArticleContent onComplete: ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showToast2("网络异常，请重试");
                        view.showRetryButton();
                        if (DebugLog.enabled) {
                            DebugLog.d("AIWebReaderPresenter", "getCleanArticleContent onError: ");
                        }
                    }

                    @Override
                    public void onNext(Response<AIArticleResult> response) {
                        if (DebugLog.enabled) {
                            DebugLog.d("AIWebReaderPresenter", "getCleanArticleContent onNext: ");
                            DebugLog.d("AIWebReaderPresenter", "getCleanArticleContent onNext content : " + (response != null && response.body() != null && response.body().getData() != null ? response.body().getData().getContent() : null));
                        }
                        view.hideLoading();
                        if (response == null || response.body() == null) {
                            view.showToast2("网络异常，请重试");
                            view.showRetryButton();
                            return;
                        }
                        // For a non-zero errcode, 20010 shows a parameter error, 1 an article
                        // parse error, and anything else a network error. Every case offers retry,
                        // and none reports a parse failure.
                        if (response.body().getErrcode() != 0) {
                            if (response.body().getErrcode() == 20010) {
                                view.showToast2("参数错误，请重试");
                                view.showRetryButton();
                            } else if (response.body().getErrcode() == 1) {
                                view.showToast2("文章解析错误，请重试");
                                view.showRetryButton();
                            } else {
                                view.showToast2("网络错误，请重试");
                                view.showRetryButton();
                            }
                            return;
                        }
                        // Only an empty or missing sentence list is reported through
                        // reportParseError.
                        if (response.body().getData().getLists() == null || response.body().getData().getLists().isEmpty()) {
                            view.showToast2("无法获取文章内容，请重试");
                            view.showRetryButton();
                            //上报
                            reportParseError(originalUrl);
                        } else {
                            List<String> articles = response.body().getData().getLists();
                            // sentences is filled before the closing sentence is appended, so the
                            // generator's list is one longer: three returned sentences give four
                            // texts, the last being the end notice.
                            AIWebReaderPresenter.this.sentences.addAll(articles);
                            articles.add("本网页朗读结束");
                            // The generator receives the texts and settings before the consumer is
                            // told to resume.
                            ttsQueue.setTexts(articles, currentArticle);
                            playbackController.resumeNext();
                            view.onContentReady();
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * 上报目标网页内容解析失败的情况
     */
    private void reportParseError(String originalUrl) {
        // Takes the host from the URL after ensuring an http prefix; any exception is swallowed,
        // so a malformed URL never disturbs the UI.
        try{
            Uri uri = Uri.parse(UrlTextUtils.ensureHttpPrefix(originalUrl));
            EasyTraceReporter.reportSvar1To3(EasyTraceKeys.WEB_READER_PARSE_FAIL,
                    UrlTextUtils.escapeParams(originalUrl),
                    uri.getHost(),
                    "文字解析失败");
        }catch (Exception acx){
            //忽略
        }

    }

    /**
     * Quits the consumer, then the generator, destroys the player 200 ms later through handler,
     * and deletes the cache directory on a background thread.
     */
    public void release() {
        if (playbackController != null) {
            playbackController.quit();
        }
        if (ttsQueue != null) {
            ttsQueue.quit();
        }
        if (audioPlayer != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioPlayer.destroy();
                }
            }, 200);
        }
        clearCacheFiles();
    }

    private void clearCacheFiles() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils2.deleteDir(StoragePaths.webReaderDir);
            }
        });
    }


    @Override
    public void attachView(BaseView v) {
        setView((AIWebReaderView) v);
    }

    public void setView(AIWebReaderView v) {
        this.view = v;
    }


    /**
     * With true, the player is stopped and onPlaybackStarted is posted; with false, it is paused
     * and onPlaybackStopped is posted. The view call always goes through handler, so it runs after
     * the current call returns.
     */
    public void setPlaybackEnabled(boolean enabled) {
        if (enabled) {
            audioPlayer.stop();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.onPlaybackStarted();
                }
            });
        } else {
            audioPlayer.pause();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.onPlaybackStopped();
                }
            });
        }
    }


    @Override
    public void detachView() {
        super.detachView();
        // Detaching also releases, so a detached presenter has quit its consumer and generator and
        // scheduled cache deletion.
        release();
    }


    public void pauseAudio() {
        audioPlayer.resume();
    }


    /**
     * 请求后面一段文本
     */
    public void pausePlayback() {
        playbackController.requestNext();
    }


    public void resumePlayback() {
        playbackController.scheduleNext();
    }

    public void onSpeechLoadFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showSpeechError("语音加载失败，点击继续朗读重试");
            }
        });
    }


    public void onAllPlayEnded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.enabled) {
                    DebugLog.d("AIWebReaderPresenter", "webReader all play end");
                }
                view.onPlayCompleted();
            }
        });
    }


    /**
     * Resets the UI, then asks the generator for its next step before restarting the consumer.
     */
    public void resetState() {
        view.resetPlayerUi();
        ttsQueue.scheduleNext();
        playbackController.restartNext();
    }


    /**
     * With no sentences, this loads the article using the new settings. Otherwise it cancels the
     * generator, clears the consumer's queue and restarts generation at the consumer's current
     * index with config, so the article is not requested again.
     */
    public void startPlayback(VoiceConfig config, String originUrl) {
        currentArticle = config;
        if (sentences.isEmpty()) {
            loadArticle(view.getArticleUrl(), originUrl);
        } else {
            ttsQueue.cancel();
            playbackController.clearQueue();
            view.resetPlayerUi();
            ttsQueue.start(playbackController.getCurrentIndex(), config);
            playbackController.resumeNext();
        }
    }

    public void stopAll() {
        ttsQueue.restart();
        playbackController.resumeNext();
    }


    /**
     * Clearing sentences makes the next startPlayback reload. Cached audio is deleted because file
     * names depend on index and settings, not text.
     */
    public void resetAndClear() {
        sentences.clear();
        ttsQueue.reset();
        playbackController.reset();
        clearCacheFiles();
    }

    /**
     * 请求播放音频
     */
    public void playSegment(VoiceResult result) {
        // Results without a file path are ignored, and the loading indicator is left as it is.
        if (result == null || TextUtils.isEmpty(result.getFilePath())) {
            return;
        }
        view.hideLoading();
        if (audioPlayer != null) {
            // Pauses the app's playback service first so two sources don't play together.
            if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying()) {
                com.zaltatro.framework.service.util.PlaybackServiceUtil.pause();
            }
            // Checked after pausing, so the service may end up paused even when the fragment is
            // gone and nothing plays.
            if (!isFragmentActive()) {
                return;
            }
            audioPlayer.playSoundNoCache(result.getFilePath());
        }
    }

    private boolean isFragmentActive() {
        // the referenced fragment may already have been collected
        AIWebReaderFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        // False when the reference is null or collected, or when the fragment is not alive or is
        // detached.
        return fragment != null && fragment.isAlive() && !fragment.isDetached();
    }

    public void stopReading() {
        view.resetPlayerUi();
        // Pausing goes through setPlaybackEnabled(false), which also posts onPlaybackStopped.
        setPlaybackEnabled(false);
    }
}
