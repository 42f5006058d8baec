/*
 * Loads three independent parts of a recommendation page, VIP picks, a paged guess-like list and
 * tag recommendations, each through its own RxJava chain registered with addSubscription. Each
 * chain fetches on the io scheduler and calls view.onRetry() before switching to the main thread.
 * It then sets that part's ProgramLoadState and passes the result, or null, to the matching View2
 * method. dispatchResult reads all three states after each VIP or tags outcome and after each
 * first-page list outcome, then chooses between onResume2 and showContent. The page counter, the
 * end flag and the accumulated items live only here.
 */
package com.zaltatro.android.audiobook.mainv2.recommend;

import c.s;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioGuessItemLikeData;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.mainv2.recommend2.GuessLikeUtils;

import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuessLikePresenter extends BasePresenter implements GuessLikeContract.Presenter {

    /**
     * This is the next page to request, and it starts at 1, which isFirstPage treats as the first
     * page. It advances only after a successful page, so a failed page is requested again with the
     * same number on the next call.
     */
    private int pageIndex = 1;
    /**
     * This fixed size is passed to every getAlbumSelection call.
     */
    private int pageSize = 20;

    /**
     * It is copied from the is_end value of each successful page; hasMore reports more pages only
     * while it is 0, its starting value.
     */
    private int isEnd = 0;

    /**
     * Each load sets its state to 1 when it starts, then to 2 on every failure path or 3 on
     * success. dispatchResult and the is* methods read these states through the getters.
     */
    ProgramLoadState recState = new ProgramLoadState();
    ProgramLoadState guessState = new ProgramLoadState();
    ProgramLoadState tagsState = new ProgramLoadState();
    ProgramLoadState extraState = new ProgramLoadState();

    /**
     * Valid items from every successful page are appended here in order and are never removed.
     * GuessLikeUtils.fillDataIndexes receives the whole accumulated list with each new page.
     */
    private List<AudioGuessItemLikeData> guessItems = new ArrayList<>();

    private GuessLikeContract.View2 view;

    public GuessLikePresenter(GuessLikeContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadRecVipData() {
        recState.setState(1);
        // concat subscribes to the cached source first, and first() keeps only its first item, so
        // the network request runs only when the cache completes without emitting. If neither
        // source emits, first() fails with NoSuchElementException and onError runs.
        addSubscription(Observable.concat(AudioBookApi.getCachedVipListenPartition(), AudioBookApi.getVipListenPartition())
                .first()
                .subscribeOn(Schedulers.io())
                .map(new Func1<s<AudioRecVipDataEntity>, AudioRecVipDataEntity>() {
                    @Override
                    public AudioRecVipDataEntity call(s<AudioRecVipDataEntity> response) {
                        AudioRecVipDataEntity audioRecVipDataEntity = response.d();
                        // A null d() becomes a placeholder with status 0, so onNext takes the
                        // failure branch instead of handling null.
                        if (audioRecVipDataEntity == null) {
                            audioRecVipDataEntity = new AudioRecVipDataEntity();
                            audioRecVipDataEntity.setStatus(0);
                        }
                        // This call sits before observeOn, so it runs off the main thread ahead of
                        // this result's delivery.
                        view.onRetry();
                        return audioRecVipDataEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioRecVipDataEntity>() {
                    @Override
                    public void onCompleted() {
                        // In RxJava onCompleted follows onNext, so dispatchResult sees the state
                        // that onNext has just set.
                        dispatchResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        recState.setState(2);
                        // No entity exists on this path, so the view gets null, while the status
                        // failure path below passes the entity itself.
                        view.showRecVipFailed(null);
                        dispatchResult();
                    }

                    @Override
                    public void onNext(AudioRecVipDataEntity audioRecVipDataEntity) {

                        if (audioRecVipDataEntity != null && audioRecVipDataEntity.getStatus() == 1) {
                            if (CollectionUtils.isNotEmpty(audioRecVipDataEntity.getData())) {
                                // Only a fresh network result is stamped with the current time in
                                // seconds and written to BookRecCache, and a cached copy keeps its
                                // stored time. A status-1 result with empty data is still shown as
                                // a success but is not saved.
                                if (!audioRecVipDataEntity.isCache()) {
                                    audioRecVipDataEntity.setCurrent_time(System.currentTimeMillis() / 1000);

                                    new BookRecCache().saveVipBookRec(audioRecVipDataEntity);
                                }
                            }
                            recState.setState(3);
                            view.showRecVip(audioRecVipDataEntity);
                        } else {
                            recState.setState(2);
                            view.showRecVipFailed(audioRecVipDataEntity);

                        }
                    }
                }));
    }

    @Override
    public void loadGuessLike() {
        guessState.setState(1);
        addSubscription(AudioBookApi.getAlbumSelection(pageIndex, pageSize)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AduioGuessLikeDataBean, AduioGuessLikeDataBean>() {
                    @Override
                    public AduioGuessLikeDataBean call(AduioGuessLikeDataBean aduioGuessLikeDataBean) {
                        view.onRetry();
                        return aduioGuessLikeDataBean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AduioGuessLikeDataBean>() {
                    // This is left empty because each list outcome is handled in onNext or
                    // onError, and only first-page outcomes call dispatchResult.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        guessState.setState(2);
                        // A failure on a later page goes only to showGuessLikeMore and leaves
                        // dispatchResult alone.
                        if (isFirstPage()) {
                            dispatchResult();

                            view.showGuessLikeRefresh(null);
                        } else {
                            view.showGuessLikeMore(null);
                        }
                    }

                    @Override
                    public void onNext(AduioGuessLikeDataBean audioidsBean) {

                        if (audioidsBean != null && audioidsBean.getStatus() == 1) {
                            // The value is taken from each successful page, and a nonzero value
                            // makes hasMore false.
                            isEnd = audioidsBean.getData().getIs_end();

                            guessState.setState(3);

                            // Only the items that filterValidItems keeps are appended.
                            // fillDataIndexes then gets the list spanning all pages together with
                            // this page's bean.
                            guessItems.addAll(GuessLikeUtils.filterValidItems(audioidsBean));
                            GuessLikeUtils.fillDataIndexes(guessItems, audioidsBean);

                            // dispatchResult runs before showGuessLikeRefresh, with guessState
                            // already at 3, so the page-level choice is made before the list is
                            // shown.
                            if(isFirstPage()) {
                                dispatchResult();
                                view.showGuessLikeRefresh(audioidsBean);
                            } else {
                                view.showGuessLikeMore(audioidsBean);
                            }

                            // The counter advances only on success. After page 1 loads, pageIndex
                            // is 2, and every later result goes to showGuessLikeMore.
                            pageIndex++;
                        } else {
                            guessState.setState(2);
                            if(isFirstPage()) {
                                dispatchResult();
                                view.showGuessLikeRefresh(null);
                            } else {
                                view.showGuessLikeMore(null);
                            }
                        }
                    }
                }));
    }

    @Override
    public void refresh() {
        // This calls loadGuessLike with the current pageIndex and resets nothing, neither
        // pageIndex, isEnd nor guessItems. So once page 1 has loaded, a refresh requests the next
        // page.
        loadGuessLike();
    }

    @Override
    public void loadTagsRecommend() {
        tagsState.setState(1);
        // This part has no cached source, so tags come only from getVipTagRecommend.
        addSubscription(AudioBookApi.getVipTagRecommend()
                .subscribeOn(Schedulers.io())
                .map(new Func1<AudioVipTagsRecommendEntity, AudioVipTagsRecommendEntity>() {
                    @Override
                    public AudioVipTagsRecommendEntity call(AudioVipTagsRecommendEntity audioVipTagsRecommendEntity) {
                        view.onRetry();
                        return audioVipTagsRecommendEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioVipTagsRecommendEntity>() {
                    @Override
                    public void onCompleted() {
                        dispatchResult();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the view gets no tags callback, unlike the status failure path,
                        // which passes null to showTagsRecommend.
                        tagsState.setState(2);
                        dispatchResult();
                    }

                    @Override
                    public void onNext(AudioVipTagsRecommendEntity audioVipTagsEntity) {

                        if (audioVipTagsEntity != null && audioVipTagsEntity.getStatus() == 1) {
                            tagsState.setState(3);
                            // removeEmptyRecommend is applied to the data before the entity
                            // reaches the view, and its return value is not used.
                            TagFilterHelper.removeEmptyRecommend(audioVipTagsEntity.getData());
                            view.showTagsRecommend(audioVipTagsEntity);
                        } else {
                            tagsState.setState(2);
                            view.showTagsRecommend(null);
                        }
                    }
                }));
    }

    /**
     * It calls onResume2 when isAllSuccess holds, or showContent when isAnyLoading holds, and
     * otherwise does nothing. It runs after each part's outcome, so it can fire up to three times
     * in one round while other parts are still at state 1.
     */
    private void dispatchResult() {
        if (isAllSuccess()) {
            view.onResume2();
        } else if (isAnyLoading()) {
            view.showContent();
        }
    }

    /**
     * This is true as soon as any one of the three states reports isFinished().
     */
    private boolean isAnyLoading() {
        return getRecState().isFinished()
                || getGuessState().isFinished()
                || getTagsState().isFinished();
    }

    private boolean isFirstPage() {
        return this.pageIndex == 1;
    }

    @Override
    public boolean isAllSuccess() {
        // This is true only when isFailed() is true for all three states. dispatchResult checks it
        // first, so it wins over isAnyLoading.
        return (getRecState().isFailed()
                && getGuessState().isFailed()
                && getTagsState().isFailed());
    }

    @Override
    public boolean isGuessLoading() {
        return guessState.isFinished();
    }

    @Override
    public boolean isAllLoaded() {
        // This needs isFinished() from all three states, where isAnyLoading needs only one.
        return getRecState().isFinished()
                && getGuessState().isFinished()
                && getTagsState().isFinished();
    }

    @Override
    public boolean hasMore() {
        // This stays true until a successful page reports a nonzero is_end, and a failed page
        // leaves the previous value in place.
        return isEnd == 0;
    }

    @Override
    public ProgramLoadState getGuessState() {
        return guessState;
    }

    @Override
    public ProgramLoadState getTagsState() {
        return tagsState;
    }

    @Override
    public ProgramLoadState getRecState() {
        return recState;
    }

    @Override
    public void unsubscribe() {
        // It delegates to BasePresenter, which holds every chain registered through
        // addSubscription.
        super.unsubscribe();
    }
}
