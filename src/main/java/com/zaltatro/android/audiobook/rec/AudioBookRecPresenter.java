/*
 * Loads the paged list of recommended albums for a listening tab and pushes it into a TingTabView.
 * onRecEntityLoaded restarts paging at page 1 through LocalBookRecHelper, and each later
 * onLoadMore fetches currentPage from AudioBookApi. Both chains map the response on the io
 * scheduler and handle it on the main thread. A successful, valid page updates totalCount,
 * loadedCount and currentPage, which hasMore and the next onLoadMore depend on, while loadState
 * records whether a request is running. Albums with no name or with a non-positive id are dropped
 * before the view sees them.
 */
package com.zaltatro.android.audiobook.rec;

import android.text.TextUtils;

import c.s;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.AudiobookTingTabContract;
import com.zaltatro.android.audiobook.api.ApiHeaders;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.localrec.LocalBookRecHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioBookRecPresenter extends BasePresenter implements AudiobookTingTabContract.TingTabPresenter {
    private int pageSize=30;
    /**
     * totalCount is the total the server reports, and hasMore compares it with loadedCount. For
     * example, a total of 45 after one page of 30 gives 30 < 45, so more remain; after a second
     * page of 15 the count is 45 and none remain.
     */
    private int totalCount=0;
    private int loadedCount=0;
    // states: 1 loading, 2 error, 3 finished
    ProgramLoadState loadState=new ProgramLoadState();
    /**
     * Both page counters start at 2, but onRecEntityLoaded resets them to 1. currentPage is the
     * page the next onLoadMore requests, and it advances only after a valid page.
     */
    private int firstPage=2;
    private int currentPage=2;
    AudiobookTingTabContract.TingTabView view;
    public AudioBookRecPresenter(AudiobookTingTabContract.TingTabView view){
        this.view=view;
    }
    @Override
    public void onRecEntityLoaded(AudioBookTingTabRecEntitiy moudle) {
        firstPage=1;
        currentPage=1;
        // Marked as loading before subscribing, so isLoadingNow reports true at once.
        loadState.setState(1);
        addSubscription(
                LocalBookRecHelper.fetchNextRecPage(moudle,firstPage,pageSize)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, AudioBookTingTabRecEntitiy>() {
                    @Override
                    public AudioBookTingTabRecEntitiy call(Object o) {
                        return toEntity((s<AudioBookTingTabRecEntitiy>)o);
                    }

                    public AudioBookTingTabRecEntitiy toEntity(s<AudioBookTingTabRecEntitiy> response) {
                        AudioBookTingTabRecEntitiy entity = response.d();
                        // A null result from d() is replaced by an empty entity with status 0, so
                        // onNext never receives null from this map.
                        if (entity == null) {
                            entity = new AudioBookTingTabRecEntitiy();
                            entity.setStatus(0);
                        }
                        view.onRetry();
                        return entity;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleEntity((AudioBookTingTabRecEntitiy) o);

                            }

                            @Override
                            public void onCompleted() {
                                // Runs after onNext, so the finished state is set only once the
                                // page has been handled.
                                loadState.setState(3);
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadState.setState(2);
                                view.onResume2();
                            }
                            public void handleEntity(AudioBookTingTabRecEntitiy entity){
                                // A missing or unsuccessful response calls the same view method as
                                // a stream error.
                                if (entity == null || !entity.isSuccess()) {
                                   view.onResume2();
                                    return;
                                }
                                if(entity.isValid()){
                                    // A first page replaces the counts instead of adding to them,
                                    // and loadedCount takes the size before filterInvalidAlbums
                                    // removes anything.
                                    totalCount=entity.getData().getTotal();
                                    loadedCount=entity.getAlbumDatas().size();
                                    view.showContent();
                                    // showAlbums gets the filtered list, then currentPage moves
                                    // on, for example from 1 to 2, so the next onLoadMore asks for
                                    // page 2.
                                    view.showAlbums(filterInvalidAlbums(entity.getAlbumDatas()));
                                    currentPage++;
                                }else{
                                    view.setLoading(true);
                                }
                            }
                        })
        );
    }
    /**
     * Drops albums with a null or empty name or an id of 0 or less, changing the given list in
     * place and returning that same list. Invalid albums are collected first and removed
     * afterwards, because removing inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private List<AudioBookAlbumBean> filterInvalidAlbums(List<AudioBookAlbumBean>albums){
        List<AudioBookAlbumBean>invalidAlbums=new ArrayList<>();
        for (AudioBookAlbumBean album:albums){
            if(TextUtils.isEmpty(album.getAlbum_name())||album.getAlbum_id()<=0){
                invalidAlbums.add(album);
            }
        }
        albums.removeAll(invalidAlbums);
        return albums;
    }
    @Override
    public void onLoadMore() {
        // Unlike onRecEntityLoaded, this keeps the page counters and requests currentPage from the
        // remote API.
        loadState.setState(1);
        addSubscription(
                AudioBookApi.getListenRecList(currentPage,pageSize, ApiHeaders.audioAppConfig)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Object, AudioBookTingTabRecEntitiy>() {
                            @Override
                            public AudioBookTingTabRecEntitiy call(Object o) {
                                return toEntity((s<AudioBookTingTabRecEntitiy>)o);
                            }

                            public AudioBookTingTabRecEntitiy toEntity(s<AudioBookTingTabRecEntitiy> response) {
                                AudioBookTingTabRecEntitiy entity = response.d();
                                if (entity == null) {
                                    entity = new AudioBookTingTabRecEntitiy();
                                    entity.setStatus(0);
                                }
                                view.onRetry();
                                return entity;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleEntity((AudioBookTingTabRecEntitiy) o);

                            }

                            @Override
                            public void onCompleted() {
                                loadState.setState(3);
                            }

                            @Override
                            public void onError(Throwable e) {
                                loadState.setState(2);
                                // A failed load-more is reported as such, while a failed first
                                // page shows the view's failure state.
                                view.onLoadMoreFailed();
                            }
                            public void handleEntity(AudioBookTingTabRecEntitiy entity){
                                if (entity == null || !entity.isSuccess()) {
                                    view.onLoadMoreFailed();
                                    return;
                                }
                                if(entity.isValid()){
                                    totalCount=entity.getData().getTotal();
                                    // Load-more pages add to loadedCount. An invalid page leaves
                                    // both counters and currentPage unchanged, so the same page is
                                    // requested again next time.
                                    loadedCount+=entity.getAlbumDatas().size();
                                    // appendAlbums adds to what the first page showed instead of
                                    // replacing it.
                                    view.appendAlbums(filterInvalidAlbums(entity.getAlbumDatas()));
                                    currentPage++;
                                }else{
                                    view.setLoading(false);
                                }
                            }
                        })
        );
    }

    /** The view is going away: the requests still running for it are dropped. */
    @Override
    public void loadData() {
        unsubscribe();
    }

    @Override
    public boolean isLoadingNow() {
        // Reads loadState, which both requests set to loading when they start and which only
        // onCompleted or onError changes.
        return loadState.isLoading();
    }

    @Override
    public boolean hasMore() {
        return loadedCount<totalCount;
    }
}
