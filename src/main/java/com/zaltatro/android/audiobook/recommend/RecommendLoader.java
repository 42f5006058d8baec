/*
 * Loads recommended albums and reports the result to a YuekuRecListener, tracking progress in a
 * ProgramLoadState that callers can query. loadRecommend returns early when either of two
 * preferences rules it out. Otherwise it tries the cached source and then the network, and handles
 * the first entity on the main thread. On success it calls onYuekuRecLoaded and saves the entity;
 * on failure it calls onYuekuRecFailed. The subscription is passed to BasePresenter's
 * addSubscription.
 */
package com.zaltatro.android.audiobook.recommend;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.recommend2.YuekuRecCallbacks;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.CollectionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 为你推荐
 */
public class RecommendLoader extends BasePresenter {

    ProgramLoadState
        state = new ProgramLoadState();

    YuekuRecCallbacks.YuekuRecListener
        view;

    private Subscription subscription ;

    public RecommendLoader(YuekuRecCallbacks.YuekuRecListener view){
        this.view = view;
    }

    public void loadRecommend(){
        // When either preference check fails, no state change or callback happens, so the listener
        // hears nothing.
        if (!AudioEffectPreferences.getInstance().isPersonFmEnabled()){
           return ;
        }
        if (LongAudioPreference.getInstance().isProgramRecentlyClosed()){
           return ;
        }
        // The state is set before subscribing, which lets ProgramRecDelegate.requestData see
        // isLoading and skip repeat calls.
        state.setState(1);

        // concat subscribes to the cached source first, and first() takes the first entity and
        // unsubscribes, so the network call is made only if the cache completes without emitting.
        // If neither source emits, first() signals NoSuchElementException to the error callback.
        subscription = rx.Observable.concat(AudioBookApi.getCachedYuekuRecommend(),AudioBookApi.getYuekuRecommend())
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<AudioBookYuekuRecommendEntity>() {
                    @Override
                    public void call(AudioBookYuekuRecommendEntity yuekuRecommendEntity) {
                        // A null entity, a status other than 1, or a missing or empty album list
                        // all lead to state 2 and onYuekuRecFailed.
                        if (yuekuRecommendEntity != null && yuekuRecommendEntity.getStatus() == 1){
                            if (yuekuRecommendEntity.getData()!=null && CollectionUtils.isNotEmpty(yuekuRecommendEntity.getData().getAlbums())){
                                state.setState(3);
                                view.onYuekuRecLoaded(yuekuRecommendEntity);
                                // Every success is saved again, including one read from the cache,
                                // which resets the cache timestamp.
                                new RecommendStorage().saveRecommend(yuekuRecommendEntity);
                            }else {
                                state.setState(2);
                                view.onYuekuRecFailed();
                            }
                        }else {
                            state.setState(2);
                            view.onYuekuRecFailed();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the listener is called before the state changes, the reverse of
                        // the order in the success path.
                        view.onYuekuRecFailed();
                        state.setState(2);
                    }
                });
        addSubscription(subscription);

    }

    public ProgramLoadState getState() {
        return state;
    }

    @Override
    public void release() {
        super.release();
    }
}
