/*
 * Loads hot search recommendations for a SearchHotView, preferring a cached copy and falling back
 * to a network fetch. Empty keywords are dropped and the rest are sorted by their sort value.
 * Freshly fetched results are stamped with the current time and saved to the cache, then the list
 * is passed to the view. Failures or unsuccessful results hide the view. One subscription is held
 * at a time, so a new load or detachView cancels the previous one.
 */
package com.zaltatro.android.netmusic.search.history;

import android.text.TextUtils;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.netmusic.search.hintword.HintWordCacheStore;
import com.zaltatro.android.netmusic.search.hintword.HintWordRepository;
import com.zaltatro.android.netmusic.search.hintword.ProgramHotRecommend;
import com.zaltatro.android.netmusic.search.hintword.SearchHotBean;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SearchHotPresenterImpl implements SearchHotPresenter {

    /**
     * The latest load; replaced on each loadHotWords call.
     */
    private Subscription subscription;

    private SearchHotView view;

    @Override
    public void attachView(SearchHotView view) {
        this.setView(view);
    }

    public void setView(SearchHotView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        SubscriptionUtils.unsubscribeAll(subscription);
    }

    @Override
    public void loadHotWords() {
        // Cancels any load still running, so two results cannot reach the view out of order.
        SubscriptionUtils.unsubscribeAll(subscription);
        // concat subscribes to the fetch only if the cached source completes without emitting.
        // first() then takes the first item; if neither source emits, it signals an error, which
        // hides the view.
        subscription = rx.Observable.concat(HintWordRepository.loadCachedHotRecommend(), HintWordRepository.fetchHotRecommend())
                .first()
                .map(new rx.functions.Func1<ProgramHotRecommend, ProgramHotRecommend>() {
                    @Override
                    public ProgramHotRecommend call(ProgramHotRecommend programHotRecommend) {
                        return withDefault(programHotRecommend);
                    }

                    ProgramHotRecommend withDefault(ProgramHotRecommend programHotRecommend) {
                        // A null item becomes an empty recommend with status 0, so later steps
                        // always receive an object.
                        if (programHotRecommend == null) {
                            programHotRecommend = new ProgramHotRecommend();
                            programHotRecommend.setStatus(0);
                        }
                        return programHotRecommend;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProgramHotRecommend>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hide();
                    }

                    @Override
                    public void onNext(ProgramHotRecommend recommend) {
                        handleRecommend(recommend);
                    }

                    private void handleRecommend(ProgramHotRecommend recommend) {
                        if (recommend == null || !recommend.isSuccess()) {
                            view.hide();
                        } else {
                            if (recommend.isValid()) {
                                removeEmptyKeywords(recommend.getData().getData_list());
                                // Asked again after empty keywords were dropped, so the sort,
                                // cache save and display happen only if the recommend still
                                // passes.
                                if (recommend.isValid()) {
                                    sortHotWords(recommend.getData().getData_list());
                                    // Cached results keep their stored time. Only fresh ones get
                                    // the current time in seconds and are written back to the
                                    // cache.
                                    if (!recommend.isCache()) {
                                        // 首次加载，需要更新时间
                                        recommend.setCurrent_time(System.currentTimeMillis() / 1000);
                                        new HintWordCacheStore().saveRecommendCache(recommend);
                                    }
                                    view.showHotWords(recommend.getData().getData_list());
                                }
                            }
                        }
                    }

                });
    }

    private void sortHotWords(List<SearchHotBean> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        // Sorts in ascending order of sort value: sort 3 against sort 1 gives signum(2) = 1, so
        // the item with 3 comes later. Collections.sort is stable, so items with equal sort values
        // keep their order.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareBySort((SearchHotBean) o, (SearchHotBean) o2);
            }

            int compareBySort(SearchHotBean lhs, SearchHotBean rhs) {
                return Integer.signum(lhs.getSort() - rhs.getSort());
            }
        });
    }

    /**
     * 移除非法推荐词
     */
    private void removeEmptyKeywords(List<SearchHotBean> list) {
        if (!CollectionUtils.isNotEmpty(list)) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the loop.
        // Items with a null or empty keyword are dropped.
        for (Iterator<SearchHotBean> iterator = list.iterator(); iterator.hasNext(); ) {
            SearchHotBean item = iterator.next();
            if (TextUtils.isEmpty(item.getKeyword())) {
                iterator.remove();
            }
        }
    }
}
