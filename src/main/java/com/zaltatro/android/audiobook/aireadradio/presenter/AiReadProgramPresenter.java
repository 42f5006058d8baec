/*
 * Searches albums by keyword one page at a time and turns each response into calls on a
 * SearchProgramContract.View2. Both loaders run AiReadApi.searchAlbum on the io scheduler, deliver
 * results on the Android main thread and register the subscription through addSubscription. Both
 * also write isEnd, which hasMore reads, so the view's "more" flag follows whichever valid
 * response arrived last. loadPrograms drives the full-screen loading, empty and error states,
 * while loadMorePrograms reports appended pages and footer errors.
 */
package com.zaltatro.android.audiobook.aireadradio.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.aireadradio.contract.SearchProgramContract;
import com.zaltatro.android.audiobook.entity.SearchProgramData;
import com.zaltatro.common.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AiReadProgramPresenter extends BasePresenter {
    private SearchProgramContract.View2 view;
    /**
     * A value of 1 marks the first page; isFirstPage checks it to decide whether the full-screen
     * loading, empty and error states apply.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Copied from the response's is_end flag; 0 means more pages remain.
     */
    private int isEnd = 0;

    public AiReadProgramPresenter(SearchProgramContract.View2 view) {
        this.view = view;
    }

    private boolean isFirstPage() {
        return pageIndex == 1;
    }

    public void loadPrograms(String key, int tabId) {
        if (isFirstPage()) {
            view.showLoading();
        }
        addSubscription(AiReadApi.searchAlbum(pageIndex, pageSize, key).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchProgramData>() {
                    @Override
                    public void call(SearchProgramData data) {
                        // A null or invalid response leaves isEnd and the shown results untouched;
                        // only on the first page does it reach the view, through onSearchStarted.
                        if (data != null && data.isValid()) {
                            view.showContent();
                            isEnd = data.getData().getIs_end();
                            view.showSearchResults(data);
                            // false ends the loading indicator, and the second argument is
                            // hasMore: for example, is_end 0 gives true and is_end 1 gives false.
                            view.setLoadingState(false, hasMore());
                        } else {
                            if (isFirstPage()) {
                                view.onSearchStarted();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors on any later page are dropped without telling the view.
                        if (isFirstPage()) {
                            view.onResume2();
                        }
                    }
                }));
    }

    /**
     * The page number comes from the caller and no loading state is shown; an invalid response and
     * a thrown error both end in the footer error text.
     */
    public void loadMorePrograms(String key, int page) {
        addSubscription(AiReadApi.searchAlbum(page, pageSize, key).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SearchProgramData>() {
                    @Override
                    public void call(SearchProgramData data) {
                        if (data != null && data.isValid()) {
                            isEnd = data.getData().getIs_end();
                            view.showContent();
                            view.onProgramAdded(data);
                            view.setLoadingState(false, hasMore());
                        } else {
                            view.onProgramSelected(data);
                            view.showMessage(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.onProgramSelected(null);
                        view.showMessage(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }
                }));
    }

    public boolean hasMore() {
        // Any nonzero isEnd counts as the end, not only 1.
        return isEnd == 0 ? true : false;
    }

    @Override
    public void detach() {
        super.detach();
    }
}
