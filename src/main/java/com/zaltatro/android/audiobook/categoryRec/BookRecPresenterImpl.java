/*
 * Loads two recommendation sections for a tag, partition and categorical, as separate RxJava
 * subscriptions that each try the cache before the network. Each response goes through map, where
 * a missing body becomes a status-0 entity, and then reaches the view on the main thread; fresh
 * non-empty results are stamped and saved to BookRecCache. The two ProgramLoadState fields track
 * each section. Every completion, success or error, calls updateViewState, which combines them
 * with the view's tags and category states to choose a view callback.
 */
package com.zaltatro.android.audiobook.categoryRec;

import c.s;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.categoryRec.contract.CategoryRecContract;
import com.zaltatro.android.audiobook.categoryRec.data.CategoryRecApiClient;
import com.zaltatro.android.audiobook.categoryRec.entity.BookCatrgoricalRecEntity;
import com.zaltatro.android.audiobook.categoryRec.entity.BookPartitionRecEntity;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookRecPresenterImpl extends BasePresenter implements CategoryRecContract.BookRecPresenter {

    private CategoryRecContract.BookRecView view;
    /**
     * Per-section states: 1 when a request starts, 3 after a status-1 response, 2 after any other
     * status or an error. loadRecIfNeeded and the AdLoadStateChecker calls read them.
     */
    private ProgramLoadState partitionState = new ProgramLoadState();
    private ProgramLoadState categoryState = new ProgramLoadState();

    public BookRecPresenterImpl(CategoryRecContract.BookRecView view) {
        this.view = view;
    }

    @Override
    public void loadRec(final String tagId,int type) {
        // Within this class showLoading is called only here, so loadRecIfNeeded restarts sections
        // without showing loading again.
        view.showLoading();
        loadPartitionRec(tagId,type);
        loadCategoricalRec(tagId,type);
    }

    public void loadPartitionRec(final String tagId, int type) {
        partitionState.setState(1);
        // concat subscribes to the cached source first and moves on to the fetch only if the cache
        // completes without emitting. first() takes one item and unsubscribes, so a cache hit
        // never starts a request. If both sources complete empty, first() signals an error and the
        // error action runs.
        addSubscription(Observable.concat(CategoryRecApiClient.loadCachedPartitions(tagId,type), CategoryRecApiClient.fetchPartitions(tagId,type))
                .first().subscribeOn(Schedulers.io()).map(new Func1<s<BookPartitionRecEntity>, BookPartitionRecEntity>() {
                    @Override
                    public BookPartitionRecEntity call(s<BookPartitionRecEntity> response) {
                        // A null body is replaced by a status-0 entity, so the subscriber takes
                        // its else branch and showPartitionRec gets that empty entity, not null.
                        BookPartitionRecEntity entity = response.d();
                        if (entity == null) {
                            entity = new BookPartitionRecEntity();
                            entity.setStatus(0);
                        }
                        // This runs inside map, upstream of observeOn, so this call is not moved
                        // to the main thread.
                        view.onRetry();
                        return entity;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BookPartitionRecEntity>() {
                    @Override
                    public void call(BookPartitionRecEntity partitionRecCache) {
                        // Status 1 counts as success even with an empty data list: the state
                        // becomes 3 and the entity is shown, but nothing is saved and
                        // refreshPending is not touched.
                        if (partitionRecCache != null && partitionRecCache.getStatus() == 1) {
                            if (CollectionUtils.isNotEmpty(partitionRecCache.getData())) {
                                // Only non-cached results are stamped and saved; an entity read
                                // back from the cache keeps its stored time. The save is keyed by
                                // tagId alone, and type is not passed.
                                if (!partitionRecCache.isCache()) {
                                    // current_time is in seconds: 5_250 ms becomes 5 after the
                                    // integer division.
                                    partitionRecCache.setCurrent_time(System.currentTimeMillis() / 1000L);
                                    new BookRecCache().savePartitionRec(partitionRecCache,tagId);
                                }
                                partitionState.setRefreshPending(true);
                            }
                            partitionState.setState(3);
                            view.showPartitionRec(partitionRecCache);
                        } else {
                            partitionState.setState(2);
                            view.showPartitionRec(partitionRecCache);
                        }
                        updateViewState();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        partitionState.setState(2);
                        // Errors, including first() finding that neither source emitted, pass
                        // null, so showPartitionRec has to accept null as well as a status-0
                        // entity.
                        view.showPartitionRec(null);
                        throwable.printStackTrace();
                        updateViewState();
                    }
                }));
    }

    /**
     * Follows the same steps as loadPartitionRec for the categorical section, using its own cache
     * and fetch sources, categoryState and saveCategoryRec.
     */
    public void loadCategoricalRec(final String tagId,int type) {
        categoryState.setState(1);
        addSubscription(Observable.concat(CategoryRecApiClient.loadCachedCategoricals(tagId,type), CategoryRecApiClient.fetchRecommendedCategoricals(tagId,type))
                .first().subscribeOn(Schedulers.io()).map(new Func1<s<BookCatrgoricalRecEntity>, BookCatrgoricalRecEntity>() {
                    @Override
                    public BookCatrgoricalRecEntity call(s<BookCatrgoricalRecEntity> response) {
                        BookCatrgoricalRecEntity entity = response.d();
                        if (entity == null) {
                            entity = new BookCatrgoricalRecEntity();
                            entity.setStatus(0);
                        }
                        view.onRetry();
                        return entity;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BookCatrgoricalRecEntity>() {
                    @Override
                    public void call(BookCatrgoricalRecEntity categoricalRecCache) {
                        if (categoricalRecCache != null && categoricalRecCache.getStatus() == 1) {
                            if (CollectionUtils.isNotEmpty(categoricalRecCache.getData())) {
                                if (!categoricalRecCache.isCache()) {
                                    categoricalRecCache.setCurrent_time(System.currentTimeMillis() / 1000L);
                                    new BookRecCache().saveCategoryRec(categoricalRecCache,tagId);
                                }
                                categoryState.setRefreshPending(true);
                            }
                            categoryState.setState(3);
                            view.showCategoricalRec(categoricalRecCache);
                        } else {
                            categoryState.setState(2);
                            view.showCategoricalRec(categoricalRecCache);
                        }
                        updateViewState();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        categoryState.setState(2);
                        view.showCategoricalRec(null);
                        updateViewState();
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void loadRecIfNeeded(final String tagId,int type) {
        // Each section restarts independently, only when its own isActive() is false.
        if (!partitionState.isActive()) {
            loadPartitionRec(tagId,type);
        }
        if (!categoryState.isActive()) {
            loadCategoricalRec(tagId,type);
        }
    }

    private void updateViewState() {
        // The gate reads view.getCategoryState(), not the categoryState field; until that state is
        // finished, no callback is made.
        if (!view.getCategoryState().isFinished()) {
            return;
        } else {
            // When isLoadDone() is true or the view's category state failed, onResume2 runs and
            // the checks below are skipped. Code below runs only when that state is finished and
            // neither condition holds.
            if (isLoadDone() || view.getCategoryState().isFailed()) {
                view.onResume2();
                return;
            }
        }
        // showContent follows AdLoadStateChecker.anySucceeded over the tags, partition and
        // category states.
        if (shouldReload()) {
            view.showContent();
        }
        ProgramLoadState tagsState = view.getTagsState();
        // onFragmentDestroy needs allFinished over all three states, allFailed over partition and
        // category, and allFailed false over all three.
        if (AdLoadStateChecker.allFinished(tagsState, partitionState, categoryState)
                && !AdLoadStateChecker.allFailed(partitionState, categoryState, tagsState)
                && AdLoadStateChecker.allFailed(partitionState, categoryState)) {
            view.onFragmentDestroy();
        }
    }

    @Override
    public void refreshRec() {
        updateViewState();
    }


    /**
     * Returns the AdLoadStateChecker.allFailed result for the partition, category and tags states;
     * updateViewState treats true as a reason to call onResume2.
     */
    public boolean isLoadDone() {
        ProgramLoadState tagsState = view.getTagsState();
        if (AdLoadStateChecker.allFailed(partitionState, categoryState, tagsState)) {
            return true;
        }
        return false;
    }

    private boolean shouldReload() {
        return AdLoadStateChecker.anySucceeded(view.getTagsState(), partitionState,
                categoryState);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
