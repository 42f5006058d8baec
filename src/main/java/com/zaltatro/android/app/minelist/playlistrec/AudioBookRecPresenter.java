/*
 * Loads two results for the recommendation screen, a Yueku book recommendation and an anchor
 * status check, and reports each to the AiRecCallback given to the constructor. Each request runs
 * on the io scheduler and delivers on the main thread, so the handlers and the callback always run
 * there. Each request has its own ProgramLoadState (1 loading, 2 no data, 3 data), which callers
 * can read through the two getters while a request is in flight. Both subscriptions go to the base
 * presenter through addSubscription, and release only forwards to the base class.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import com.zaltatro.android.app.minelist.ProgramAnchorEntity;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.mymusic.playlist.airec.contract.AiRecContract;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AudioBookRecPresenter extends BasePresenter implements AiRecContract.AiRecListener {
    /**
     * Set to 1 when loadYueku starts a request and to 2 or 3 when it ends; a call that returns
     * early leaves it unchanged.
     */
    ProgramLoadState yuekuLoadState = new ProgramLoadState();
    ProgramLoadState anchorLoadState = new ProgramLoadState();
    AiRecContract.AiRecCallback callback;
    /**
     * Incremented once per loadAnchor call.
     */
    private int anchorRetryCount = 0;
    private Subscription yuekuSubscription;
    private Subscription anchorSubscription;

    public AudioBookRecPresenter(AiRecContract.AiRecCallback callback) {
        this.callback = callback;
    }

    /**
     * Yueku 返回结果有2种情况
     * 1.返回有效数据
     * 2.无返回数据
     */
    @Override
    public void loadYueku() {
        // Both early returns skip the state update and the callback, so the caller hears nothing
        // when the feature is off or the AI recommendation is closed.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled())
            return;
        if (NavProgramManager.getInstance().isAiRecClosed()) {
            return;
        }
        // 1:加载中 2:无数据 3:有数据
        yuekuLoadState.setState(1);
        // Each call replaces this field, but every subscription is also registered through
        // addSubscription, so earlier requests still reach the base presenter.
        yuekuSubscription = AudioBookApi.getYuekuRecommend().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioBookYuekuRecommendEntity>() {
                    @Override
                    public void call(AudioBookYuekuRecommendEntity entity) {
                        handleYueku(entity);
                    }

                    public void handleYueku(AudioBookYuekuRecommendEntity entity) {
                        // A null entity or a status other than 1 matches no branch, so the state
                        // stays at 1 and the callback is not called.
                        if (entity != null && entity.getStatus() == 1) {
                            // A null data object and an empty album list both count as no data,
                            // and the callback gets null instead of the entity.
                            if (entity.getData() == null
                                    || !CollectionUtils.isNotEmpty(entity.getData().getAlbums())) {
                                yuekuLoadState.setState(2);
                                callback.onYuekuLoaded(null);
                            } else {
                                yuekuLoadState.setState(3);
                                callback.onYuekuLoaded(entity);
                                // Only a non-empty result is cached, and only after the callback
                                // has received it.
                                new BookRecCache().saveBookDiscoveryRec(entity);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleYuekuError(throwable);
                    }

                    public void handleYuekuError(Throwable throwable) {
                        // An error is reported like an empty result, but the callback runs before
                        // the state changes, so a callback that reads getYuekuLoadState still sees
                        // 1.
                        callback.onYuekuLoaded(null);
                        yuekuLoadState.setState(2);
                    }
                });
        addSubscription(yuekuSubscription);

    }

    /**
     * 主播返回结果可能为null，或返回data为null
     */

    @Override
    public void loadAnchor() {
        // Unlike loadYueku, there is no preference or closed check, so every call sends a request.
        anchorLoadState.setState(1);
        anchorRetryCount++;
        anchorSubscription = AudioBookApi.checkCertificateStatus().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ProgramAnchorEntity>() {
                    @Override
                    public void call(ProgramAnchorEntity entity) {
                        handleAnchor(entity);
                    }

                    public void handleAnchor(ProgramAnchorEntity entity) {
                        // Status 1 with null data gives state 2 and a null result.
                        if (entity != null && entity.getStatus() == 1) {
                            if (entity.getData() != null) {
                                anchorLoadState.setState(3);
                                callback.onAnchorLoaded(entity);
                            } else {
                                anchorLoadState.setState(2);
                                callback.onAnchorLoaded(null);
                            }
                        } else {
                            // A null entity or any status other than 1 ends the same way as
                            // missing data.
                            anchorLoadState.setState(2);
                            callback.onAnchorLoaded(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleAnchorError(throwable);
                    }

                    public void handleAnchorError(Throwable throwable) {
                        if (DebugLog.enabled)
                            DebugLog.log("devlog", throwable.toString());
                        // Unlike the Yueku error path, the state is set before the callback, so
                        // the callback sees 2.
                        anchorLoadState.setState(2);
                        callback.onAnchorLoaded(null);
                    }
                });
        addSubscription(anchorSubscription);
    }

    /**
     * Requests already running keep going, because they are held only by the base presenter's
     * subscription list.
     */
    @Override
    public void stop() {
    }

    @Override
    public ProgramLoadState getYuekuLoadState() {
        return yuekuLoadState;
    }

    @Override
    public ProgramLoadState getAnchorLoadState() {
        return anchorLoadState;
    }

    @Override
    public void release() {
        super.release();
    }
}
