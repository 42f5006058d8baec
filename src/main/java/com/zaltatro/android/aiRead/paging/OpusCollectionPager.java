/*
 * Pages through the public opus list for one opusId, twenty items per request, through
 * AiReadApi.getPublicOpusList. setOpusId must come before loadFirstPage, which resets the page
 * counters; loadNextPage then asks for nextPage. Each request runs on the io scheduler and
 * delivers on the main thread. There it updates the counters and loadState and posts an
 * OpusPageEvent whose model is null on failure.
 */
package com.zaltatro.android.aiRead.paging;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.entity.AIOpusCollectionModel;
import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagedLoader;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OpusCollectionPager extends PagedLoader {

    /**
     * Stays 0 until setOpusId is called.
     */
    private long opusId;

    /**
     * 已加载到的页码
     */
    private int loadedPage = 1;
    /**
     * 下一次要请求的页码
     */
    private int nextPage = 1;

    /**
     * 总数
     */
    private int totalSize = 0;

    // 只需要初始化时使用，需要 一些 api 返回的判断状态
    private boolean loaded = false;

    /**
     * Set to 1 while a request is in flight, 3 after a success and 2 after a failure.
     */
    private ProgramLoadState loadState = new ProgramLoadState();

    public ProgramLoadState getLoadState() {
        return loadState;
    }

    @Override
    public boolean hasMorePages() {
        // With totalSize 45, loadedPage 2 gives 45 > 40, so more pages remain; loadedPage 3 gives
        // 45 > 60, so none. Before any success totalSize is 0 and the result is false.
        int page = loadedPage;
        return totalSize > page * 20;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    @Override
    public boolean loadFirstPage() {
        loadedPage = 1;
        nextPage = 1;
        loaded = false;
        loadState.setState(1);
        addSubscription(AiReadApi
                .getPublicOpusList(opusId, loadedPage, 20)
                .map(new Func1<AIOpusCollectionModel, AIOpusCollectionModel>() {
                    @Override
                    public AIOpusCollectionModel call(AIOpusCollectionModel model) {
                        // onResponse runs inside map, so it runs on the io thread before the
                        // main-thread subscriber below sees the model.
                        onResponse();
                        return model;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIOpusCollectionModel>() {
                    @Override
                    public void call(AIOpusCollectionModel aiOpusCollectionModel) {
                        totalSize = aiOpusCollectionModel.getTotalSize();
                        // After a first-page success loadedPage is 1 and nextPage is 2.
                        loadedPage = nextPage;
                        nextPage++;
                        loaded = true;
                        loadState.setState(3);
                        postFirstPageEvent(new OpusPageEvent(aiOpusCollectionModel));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // loaded turns true on failure too, so isLoaded reports a finished
                        // attempt, not a successful one.
                        loaded = true;
                        loadState.setState(2);
                        postFirstPageEvent(new OpusPageEvent(null));
                    }
                }));
        return true;
    }

    @Override
    public boolean loadNextPage() {
        loadState.setState(1);
        // Unlike loadFirstPage, nothing is reset here and onResponse is not called.
        addSubscription(AiReadApi.getPublicOpusList(opusId, nextPage, 20)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AIOpusCollectionModel>() {
                    @Override
                    public void call(AIOpusCollectionModel aiOpusCollectionModel) {
                        totalSize = aiOpusCollectionModel.getTotalSize();
                        loadedPage = nextPage;
                        nextPage++;
                        loadState.setState(3);
                        postNextPageEvent(new OpusPageEvent(aiOpusCollectionModel));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure nextPage is left unchanged, so the next call asks for the
                        // same page again.
                        loadState.setState(2);
                        postNextPageEvent(new OpusPageEvent(null));

                    }
                }));
        return true;
    }

    @Override
    public void release() {
        super.release();
    }

}
