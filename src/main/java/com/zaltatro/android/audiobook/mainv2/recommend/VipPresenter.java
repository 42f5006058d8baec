/*
 * Loads the three parts of the VIP page, a partition recommendation, VIP tags and free-category
 * recommendations, each through its own RxJava chain registered with addSubscription. Two chains
 * try a cached source before the network one, and all three call view.onRetry() before switching
 * to the main thread. Each chain sets its ProgramLoadState and always calls its part's show
 * method, with the entity on success, the failed entity on a bad status, or null on error. After
 * each part ends, dispatchResult reads all three states to choose between onResume2 and
 * showContent.
 */
package com.zaltatro.android.audiobook.mainv2.recommend;

import c.s;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.AudioFreeClassifyRecEntity;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

import com.zaltatro.common.utils.CollectionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VipPresenter extends BasePresenter implements VipContract.Presenter {

    /**
     * Each state is set to 1 when its load starts, then to 2 on any failure path or 3 on success.
     * The is* methods read these states through the getters.
     */
    ProgramLoadState recState = new ProgramLoadState();
    ProgramLoadState tagsState = new ProgramLoadState();
    ProgramLoadState classifyState = new ProgramLoadState();

    private VipContract.View2 view;

    public VipPresenter(VipContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadRecVipData() {
        recState.setState(1);
        // The cached free-zone source is tried first, and first() stops at its first item, so the
        // network is used only when the cache emits nothing. If both sources emit nothing, first()
        // ends in onError with NoSuchElementException.
        addSubscription(Observable.concat(AudioBookApi.getCachedFreeZonePartition(), AudioBookApi.getFreeZonePartition())
                .first()
                .subscribeOn(Schedulers.io())
                .map(new Func1<s<AudioRecVipDataEntity>, AudioRecVipDataEntity>() {
                    @Override
                    public AudioRecVipDataEntity call(s<AudioRecVipDataEntity> response) {
                        AudioRecVipDataEntity audioRecVipDataEntity = response.d();
                        // A null d() is replaced by an entity with status 0, which onNext treats
                        // as a failure and still passes to showRecVip.
                        if (audioRecVipDataEntity == null) {
                            audioRecVipDataEntity = new AudioRecVipDataEntity();
                            audioRecVipDataEntity.setStatus(0);
                        }
                        // This call sits before observeOn, so it runs off the main thread ahead of
                        // each result.
                        view.onRetry();
                        return audioRecVipDataEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioRecVipDataEntity>() {
                    @Override
                    public void onCompleted() {
                        dispatchResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        recState.setState(2);
                        // showRecVip serves both success and failure. Here it receives null, while
                        // a bad status passes the entity itself.
                        view.showRecVip(null);
                        dispatchResult();
                    }

                    @Override
                    public void onNext(AudioRecVipDataEntity audioRecVipDataEntity) {
                        if (audioRecVipDataEntity != null && audioRecVipDataEntity.getStatus() == 1) {
                            if (CollectionUtils.isNotEmpty(audioRecVipDataEntity.getData())) {
                                // Only a network result with non-empty data is stamped with the
                                // time in seconds and saved through savePartionsBookRec. Cached
                                // copies are not saved again.
                                if (!audioRecVipDataEntity.isCache()) {
                                    audioRecVipDataEntity.setCurrent_time(System.currentTimeMillis() / 1000);
                                    new BookRecCache().savePartionsBookRec(audioRecVipDataEntity);
                                }
                            }
                            recState.setState(3);
                            view.showRecVip(audioRecVipDataEntity);
                        } else {
                            recState.setState(2);
                            view.showRecVip(audioRecVipDataEntity);
                        }
                    }
                }));
    }

    @Override
    public void loadVipTags() {
        tagsState.setState(1);
        // Tags have no cached source and come straight from getVipTags.
        addSubscription(AudioBookApi.getVipTags()
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioVipTagsEntity, AudioVipTagsEntity>() {
                    @Override
                    public AudioVipTagsEntity call(AudioVipTagsEntity audioVipTagsEntity) {
                        view.onRetry();
                        return audioVipTagsEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioVipTagsEntity>() {
                    @Override
                    public void onCompleted() {
                        dispatchResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tagsState.setState(2);
                        view.showVipTags(null);
                        dispatchResult();
                    }

                    @Override
                    public void onNext(AudioVipTagsEntity audioVipTagsEntity) {
                        if (audioVipTagsEntity != null && audioVipTagsEntity.getStatus() == 1) {
                            tagsState.setState(3);
                            // On success the tag data is stored through TagFilterHelper before the
                            // view sees it.
                            TagFilterHelper.saveVipTagsData(audioVipTagsEntity.getData());
                            view.showVipTags(audioVipTagsEntity);
                        } else {
                            tagsState.setState(2);
                            view.showVipTags(audioVipTagsEntity);
                        }
                    }
                }));
    }

    @Override
    public void loadFreeClassify() {
        classifyState.setState(1);
        // This follows the same cached-then-network pattern as loadRecVipData. Fresh results with
        // data are stored with saveClassifyBookRec.
        addSubscription(Observable.concat(AudioBookApi.getCachedFreeTagRecommend(), AudioBookApi.getFreeTagRecommend())
                .first()
                .subscribeOn(Schedulers.io())
                .map(new Func1<s<AudioFreeClassifyRecEntity>, AudioFreeClassifyRecEntity>() {
                    @Override
                    public AudioFreeClassifyRecEntity call(s<AudioFreeClassifyRecEntity> response) {
                        AudioFreeClassifyRecEntity audioFreeClassifyRecEntity = response.d();
                        if (audioFreeClassifyRecEntity == null) {
                            audioFreeClassifyRecEntity = new AudioFreeClassifyRecEntity();
                            audioFreeClassifyRecEntity.setStatus(0);
                        }
                        view.onRetry();
                        return audioFreeClassifyRecEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioFreeClassifyRecEntity>() {
                    @Override
                    public void onCompleted() {
                        dispatchResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        classifyState.setState(2);
                        view.showFreeClassify(null);
                        dispatchResult();
                    }

                    @Override
                    public void onNext(AudioFreeClassifyRecEntity audioFreeClassifyRecEntity) {
                        if (audioFreeClassifyRecEntity != null && audioFreeClassifyRecEntity.getStatus() == 1) {
                            if (CollectionUtils.isNotEmpty(audioFreeClassifyRecEntity.getData())) {
                                if (!audioFreeClassifyRecEntity.isCache()) {
                                    audioFreeClassifyRecEntity.setCurrent_time(System.currentTimeMillis() / 1000);
                                    new BookRecCache().saveClassifyBookRec(audioFreeClassifyRecEntity);
                                }
                            }
                            classifyState.setState(3);
                            view.showFreeClassify(audioFreeClassifyRecEntity);
                        } else {
                            classifyState.setState(2);
                            view.showFreeClassify(audioFreeClassifyRecEntity);
                        }
                    }
                }));
    }

    /**
     * It calls onResume2 when isAllSuccess holds, and otherwise showContent once any state reports
     * isFinished(). Each of the three chains calls it on completion or error, so it can run up to
     * three times in one round.
     */
    private void dispatchResult() {
        if (isAllSuccess()) {
            view.onResume2();
        } else if (isAnyLoading()) {
            view.showContent();
        }
    }

    public boolean isAllLoaded() {
        return getRecState().isFinished()
                && getTagsState().isFinished()
                && getClassifyState().isFinished();
    }

    /**
     * This is true when isFailed() is true for both the recommendation state and the classify
     * state, whatever the tags state is.
     */
    public boolean isRecAndFreeSucceeded() {
        return getRecState().isFailed()
                && getClassifyState().isFailed();
    }

    @Override
    public boolean isPartial() {
        // isRecAndFreeSucceeded makes rec and classify isFailed() true, so !isAllSuccess can hold
        // only if tags isFailed() is false. isPartial is therefore true exactly when all three
        // states report isFinished(), rec and classify report isFailed(), and tags does not.
        return isAllLoaded() && !isAllSuccess() && isRecAndFreeSucceeded();
    }

    /**
     * This is true as soon as any one of the three states reports isFinished().
     */
    private boolean isAnyLoading() {
        return getRecState().isFinished()
                || getTagsState().isFinished()
                || getClassifyState().isFinished();
    }

    /**
     * This checks isFailed() on all three states, and isPartial relies on its negation.
     */
    public boolean isAllSuccess() {
        return (getTagsState().isFailed()
                && getRecState().isFailed()
                && getClassifyState().isFailed());
    }

    @Override
    public ProgramLoadState getRecState() {
        return recState;
    }

    @Override
    public ProgramLoadState getTagsState() {
        return tagsState;
    }

    @Override
    public ProgramLoadState getClassifyState() {
        return classifyState;
    }

    @Override
    public void unsubscribe() {
        // It delegates to BasePresenter, which holds the three chains registered through
        // addSubscription.
        super.unsubscribe();
    }

}
