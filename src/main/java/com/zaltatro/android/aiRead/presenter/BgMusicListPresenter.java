/*
 * Loads background music in pages of 20 and keeps paging counters across calls. Each loadBgMusic
 * call requests the page at pageIndex and updates totalCount from the list model's total. It then
 * fetches album audio for that page's items and parses the result with the given key, all on the
 * io scheduler. The parsed response reaches the view on the main thread. A successful response
 * that reports more data adds its item count to loadedCount and advances pageIndex, and
 * canLoadMore compares those two counters. Only the first page shows or hides the loading
 * indicator and the no-more state.
 */
package com.zaltatro.android.aiRead.presenter;

import c.s;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.api.AlbumAudioLoader;
import com.zaltatro.android.aiRead.entity.AIOpusBgMusicListModel;
import com.zaltatro.android.aiRead.entity.AIResponse;
import com.zaltatro.android.aiRead.mvp.BgMusicContract;
import com.zaltatro.android.aiRead.mvp.BgMusicContract.BgMusicView;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.common.R;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BgMusicListPresenter extends BasePresenter implements BgMusicContract.Presenter {
    private BgMusicView view;

    /**
     * Starts at 1 and is incremented only after a successful response that reports more data;
     * isFirstPage compares it with 1.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;
    /**
     * Initial total until the first valid list model replaces it with the server's count; with
     * loadedCount at 0, canLoadMore is true before any load.
     */
    private int totalCount = 10;
    private int loadedCount = 0;
    public BgMusicListPresenter(BgMusicView view) {
        this.view = view;
    }

    @Override
    public void loadBgMusic(String key) {
        if (isFirstPage()) view.showLoading();
        Subscription subscription  = AiReadApi.getBackgroundMusicList(pageIndex, pageSize)
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadSongList((AIOpusBgMusicListModel)o);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public Observable<s<ResponseBody>> loadSongList(AIOpusBgMusicListModel model) {
                        // A null or invalid model emits a single null, which passes through
                        // toResponse unparsed and reaches handleResponse as a null response, so it
                        // takes the error path.
                        if (model == null || !model.isValid()) {
                            return Observable.just(null);
                        }
                        totalCount = model.getData().getTotal_count();
                        return AlbumAudioLoader.fetchAlbumAudio(model.getDataList());
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return toResponse((s<ResponseBody>) o);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public AIResponse toResponse(s<ResponseBody> result) {
                        // Called for every emitted item, including the null one, before any
                        // parsing.
                        view.dismissProgress();
                        if (result == null) return null;
                        return AIResponseParser.parseResponse(result, key);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isFirstPage()) view.hideLoading();
                        view.updateList(null);
                        view.showFooter(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }

                    @Override
                    public void onNext(Object o) {
                        AIResponse response = (AIResponse)o;
                        handleResponse(response);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void handleResponse(AIResponse response) {
                        if (response == null || !response.isSuccess()) {
                            if (isFirstPage()) view.hideLoading();
                            view.updateList(response);
                            view.showFooter(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                        } else {
                            // Only this branch changes loadedCount and pageIndex, so a failed or
                            // final response leaves the next request on the same page.
                            if (response.hasMore()) { // has data
                                loadedCount += response.getItems().size();
                                view.showContent();
                                view.showList(response);
                                // canLoadMore is read after loadedCount has grown; for example, 20
                                // loaded of a total of 45 gives true.
                                view.updateFooter(false, canLoadMore());
                                pageIndex++;
                            } else {
                                if (isFirstPage()) view.showNoMore();
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public boolean canLoadMore() {
        // For example, after two full pages 40 < 45 is true; after a third page of 5 items 45 < 45
        // is false.
        return loadedCount < totalCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private boolean isFirstPage() {
        return pageIndex == 1;
    }
}
