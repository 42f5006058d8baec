/*
 * Fetches search hint words, cleans and orders them, and writes them to the hint cache. Any
 * failure clears the cache and resets the stored hint index to 0. hide starts the request unless
 * loadState reports loading, and show ends it. Hints with an empty keyword or empty tips are
 * dropped, and the rest are sorted by ascending sort value. loadState is 1 while loading, 3 on any
 * reply and 2 on an error.
 */
package com.zaltatro.android.audiobook.category;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.LoadingContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramSearchHintBean;
import com.zaltatro.android.audiobook.entity.SearchHintEntity;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.search.hintword.HintWordCacheStore;
import com.zaltatro.android.netmusic.search.hintword.HintWordRepository;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchHintPresenter extends BasePresenter implements LoadingContract.LoadingPresenter {
    private LoadingContract.LoadingView view;
    private ProgramLoadState loadState;

    public SearchHintPresenter(LoadingContract.LoadingView view) {
        loadState = new ProgramLoadState();
        this.view = view;
    }

    @Override
    public void hide() {
        // Returns early while loadState reports loading, so repeated calls do not start
        // overlapping fetches.
        if (loadState.isLoading())
            return;
        loadState.setState(1);
        addSubscription(HintWordRepository.fetchSearchTips()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((new rx.functions.Action1() {

                    public void onHintsLoaded(SearchHintEntity hintEntity) {
                        // State 3 is set before the checks, so even an unsuccessful or invalid
                        // reply counts as loaded rather than failed.
                        loadState.setState(3);
                        if (hintEntity == null || !hintEntity.isSuccess()) {
                            resetHints();
                            return;
                        }
                        if (!hintEntity.isValid()) {
                            resetHints();
                            return;
                        }
                        // Validity is checked a second time after pruning, because pruning may
                        // leave fewer entries than the first check saw.
                        removeInvalidHints(hintEntity.getData().getData_list());
                        if (!hintEntity.isValid()) {
                            resetHints();
                        } else {
                            // The list is sorted in place before caching, so the cache holds it in
                            // sorted order.
                            sortHints(hintEntity.getData().getData_list());
                            new HintWordCacheStore().saveSearchTipsCache(hintEntity);
                        }
                    }

                    @Override
                    public void call(Object obj) {
                        onHintsLoaded((SearchHintEntity) obj);
                    }
                }), new rx.functions.Action1() {

                    public void onHintsError(Throwable throwable) {
                        loadState.setState(2);
                        resetHints();
                    }

                    @Override
                    public void call(Object obj) {
                        onHintsError((Throwable) obj);
                    }
                }));
    }

    /** Ends the hint request when the page goes (the page calls it from onDestroyView). */
    @Override
    public void show() {
        onDestroy();
    }

    /**
     * Sorts ascending by getSort: for example, sort values 3, 1, 2 become 1, 2, 3.
     * Collections.sort is stable, so equal values keep the order the server sent.
     */
    private void sortHints(List<ProgramSearchHintBean> hints) {
        if (!CollectionUtils.hasItems(hints))
            return;
        Collections.sort(hints, new Comparator<ProgramSearchHintBean>() {
            @Override
            public int compare(ProgramSearchHintBean lhs, ProgramSearchHintBean rhs) {
                return Integer.signum(lhs.getSort() - rhs.getSort());
            }
        });
    }

    private void resetHints() {
        // Passing null clears the cached hints, and the hint index goes back to 0 with it.
        new HintWordCacheStore().saveSearchTipsCache(null);
        LongAudioPreference.getInstance().setAudioSearchHintIndex(0);
    }

    private void removeInvalidHints(List<ProgramSearchHintBean> hints) {
        if (!CollectionUtils.hasItems(hints))
            return;
        ProgramSearchHintBean hint;
        // Removes entries in place through the iterator, so the list must allow removal; a null or
        // empty list is returned unchanged.
        for (Iterator<ProgramSearchHintBean> iterator = hints.iterator(); iterator.hasNext(); ) {
            hint = iterator.next();
            if (TextUtils.isEmpty(hint.getKeyword()) || TextUtils.isEmpty(hint.getTips()))
                iterator.remove();
        }
    }
}
