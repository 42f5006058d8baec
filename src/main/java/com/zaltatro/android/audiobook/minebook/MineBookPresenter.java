/*
 * Fetches one page of a singer's programs on the io scheduler and reports the outcome to the view
 * on the main thread. A successful, non-empty result goes to showResult. An empty one shows the
 * empty view only on page 1. A null or unsuccessful result, or an error in the stream, shows the
 * error view only on page 1, and every branch also updates the list footer. hasNextPage combines
 * the total from the latest response with a cap of maxPage pages.
 */
package com.zaltatro.android.audiobook.minebook;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.minebook.contract.MineBookContract;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MineBookPresenter extends BasePresenter implements MineBookContract.Presenter {
    MineBookContract.MineBookView view;

    public MineBookPresenter(MineBookContract.MineBookView view) {
        this.view = view;
    }

    /**
     * Starts at 1 and is replaced by the total of each successful response, empty ones included.
     */
    private int totalCount = 1;
    private int pageSize = 20;
    private int currentPage = 1;
    private int maxPage = 5;

    @Override
    public void loadPage(long singerId, int page) {
        // Kept in a field that the callbacks read when the result arrives, so a later loadPage
        // call changes which page they treat as the first.
        currentPage = page;
        rx.Observable.just(singerId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, BillInfo.BillsResult>() {
                    @Override
                    public BillInfo.BillsResult call(Long id) {
                        try {
                            // Protocol exceptions are logged and turned into null, which the
                            // subscriber handles as a failed load.
                            return new SingerAlbumProtocol().loadSingerAlbums(id, page);
                        } catch (Exception e) {
                            DebugLog.e(e);
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BillInfo.BillsResult>() {
                    @Override
                    public void call(BillInfo.BillsResult result) {
                        if (result != null && result.success) {
                            totalCount = result.total;
                            if (CollectionUtils.isNotEmpty(result.programs)) {
                                view.showResult(result);
                                view.onLoadComplete(false, hasNextPage());
                            } else {
                                if (currentPage == 1) {
                                    view.showEmpty();
                                }
                                view.onLoadComplete(true, hasNextPage());
                            }
                        } else {
                            if (currentPage == 1) {
                                view.showLoadError(result);
                            }

                            view.onLoadError(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (currentPage == 1) {
                            view.showLoadError(null);
                        }
                        view.onLoadError(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                    }
                });
    }

    private boolean hasNextPage() {
        // The following page must lie within both OpusPager.pageCount(totalCount, pageSize) and
        // maxPage; for example, at currentPage 5 the next page is 6, which is above maxPage 5, so
        // this is false whatever the total.
        return currentPage + 1 <= OpusPager.pageCount(totalCount, pageSize) && currentPage + 1 <= maxPage;
    }
}
