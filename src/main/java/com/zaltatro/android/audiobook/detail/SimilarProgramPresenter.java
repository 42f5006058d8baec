/*
 * Presenter that feeds a similar-programs view from three RxJava requests, each run on the io
 * scheduler with results handled on the Android main thread. onPageSelected loads the first page
 * of similar albums, onPageRemoved loads further pages, and onPageLoaded loads an album list for
 * an index. Each request has its own ProgramLoadState, set to 1 when started, 3 on a successful
 * response and 2 on failure. updateFooterState combines the list and first-page states with the
 * end and empty flags to pick the view state. Both similar-album loaders share page and isEnd, and
 * every subscription is collected so clear can drop them.
 */
package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.SimilarProgramContract;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.android.audiobook.rec.entity.SimilarProgramBean;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo.BillsResult;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class SimilarProgramPresenter extends BasePresenter implements SimilarProgramContract.SimilarCallback {

    /**
     * Next similar-album page to request; starts at 1 and grows only after a valid response, so
     * isFirstPage stays true until then.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * 0 while more similar pages may exist (canLoad); set from the response's is_end, or forced to
     * 1 by an invalid response.
     */
    private int isEnd = 0;
    SimilarProgramContract.SimilarView view;
    private int pageStart = 1;
    private int sortOrder = 1;
    /**
     * Index last given to onPageLoaded, -1 before that; in updateFooterState a value of 0 is
     * treated like an empty album list.
     */
    public int selectedIndex = -1;
    private boolean emptyResult;
    private boolean endReached;
    private ProgramLoadState similarLoadState = new ProgramLoadState();
    private ProgramLoadState listLoadState = new ProgramLoadState();
    private ProgramLoadState moreLoadState = new ProgramLoadState();
    /** The album-list request of the last onPageLoaded; it is also kept with the others. */
    private rx.Subscription subscription;

    public SimilarProgramPresenter(SimilarProgramContract.SimilarView view) {

        this.view = view;
    }

    /**
     * Picks one of three outcomes. onResume2 is called when both the album list and the similar
     * first page failed. showFooter is called when the list is empty or the index is 0 and similar
     * data has ended or failed, or when similar data ended and the list failed. Otherwise
     * showContent is called, but only once both loads report finished.
     */
    private void updateFooterState() {
        if (listLoadState.isFailed() && similarLoadState.isFailed()) {

            view.onResume2();
        } else if (!((selectedIndex == 0 || emptyResult) && endReached) && !((selectedIndex == 0 || emptyResult) && similarLoadState.isFailed()) && !(endReached && listLoadState.isFailed())) {
            if (listLoadState.isFinished() && similarLoadState.isFinished()) {

                view.showContent();
            }
        } else {

            view.showFooter();
        }

    }

    @Override
    public void onPageSelected(final int selectedIndex) {
        similarLoadState.setState(1);
        // The parameter shadows the selectedIndex field; the request uses the argument and leaves
        // the field unchanged.
        addSubscription(AudioBookApi.getSimilarAlbums(selectedIndex, page, pageSize).map(new Func1<SimilarProgramBean, SimilarProgramBean>() {
            @Override
            public SimilarProgramBean call(SimilarProgramBean response) {
                // This map sits before observeOn, so onRetry is called on the io thread for each
                // response.
                view.onRetry();
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimilarProgramBean>() {
            @Override
            public void onCompleted() {
                // When the request began at page 1, a valid response has already advanced page, so
                // this recomputes the footer only after an invalid or unsuccessful response.
                if (isFirstPage()) {
                    updateFooterState();
                }
            }

            @Override
            public void onError(final Throwable e) {
                similarLoadState.setState(2);
                updateFooterState();
            }

            @Override
            public void onNext(final SimilarProgramBean bean) {
                handleBean(bean);

            }

            public void handleBean(SimilarProgramBean bean) {
                if (bean != null && bean.isSuccess()) {
                    similarLoadState.setState(3);
                    if (bean.isValid()) {
                        isEnd = bean.getData().getIs_end();
                        // The footer is recomputed before page is advanced, with the similar state
                        // already set to 3 just above.
                        updateFooterState();
                        view.showSimilar(bean);
                        view.setLoadingState(false, canLoad());
                        page++;
                    } else {
                        // An invalid body ends paging: canLoad becomes false, and endReached feeds
                        // the footer checks.
                        isEnd = 1;
                        endReached = true;
                        view.refreshView();
                    }
                } else {
                    // No view call here; onCompleted then runs updateFooterState because page is
                    // still 1.
                    similarLoadState.setState(2);
                }
            }
        }));

    }

    @Override
    public void onPageRemoved(int selectedIndex) {
        moreLoadState.setState(1);
        addSubscription(AudioBookApi.getSimilarAlbums(selectedIndex, page, pageSize).map(new Func1<SimilarProgramBean, SimilarProgramBean>() {
            @Override
            public SimilarProgramBean call(SimilarProgramBean response) {
                view.onRetry();
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SimilarProgramBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(final Throwable e) {
                moreLoadState.setState(2);
                // A request error and an unsuccessful response both show the same footer error
                // tip.
                view.showMessage(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
            }

            @Override
            public void onNext(final SimilarProgramBean bean) {
                handleBean(bean);

            }

            public void handleBean(SimilarProgramBean bean) {
                if (bean != null && bean.isSuccess()) {
                    moreLoadState.setState(3);
                    if (bean.isValid()) {
                        isEnd = bean.getData().getIs_end();
                        view.hideSimilar(bean);
                        view.setLoadingState(false, canLoad());
                        page++;
                    } else {
                        isEnd = 1;
                        view.setLoadingState(false, false);
                    }
                } else {
                    moreLoadState.setState(2);
                    view.showMessage(0, KGApplication.getContext().getResources().getString(com.zaltatro.common.R.string.kg_audiobook_item_footer_err_tips));
                }
            }
        }));
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /** The view is going away: every request still running for it is dropped. */
    @Override
    public void clear() {
        unsubscribe();
    }

    @Override
    public boolean canLoad() {
        return isEnd == 0;
    }

    @Override
    public void onPageLoaded(final int index) {

        selectedIndex = index;
        listLoadState.setState(1);
        subscription = rx.Observable.just(Integer.valueOf(index)).subscribeOn(Schedulers.io()).map(new Func1<Integer, Object>() {
            @Override
            public Object call(Integer p) {
                return fetchAlbumPage(p);
            }

            public BillsResult fetchAlbumPage(final Integer index) {
                try {
                    SingerAlbumProtocol protocol = new SingerAlbumProtocol();
                    BillsResult result = protocol.loadSingerAlbums(index.intValue(), 1);
                    view.onRetry();
                    return result;
                } catch (Exception e) {
                    DebugLog.e(e);
                    return null;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                updateFooterState();
            }

            @Override
            public void onError(final Throwable e) {
                listLoadState.setState(2);
                updateFooterState();
                view.hideBill(null);
            }

            @Override
            public void onNext(final Object bean) {
                handleResult((BillsResult) bean);

            }

            public void handleResult(BillsResult bean) {
                if (bean != null && bean.success) {
                    listLoadState.setState(3);
                    if (bean.programs != null) {
                        ArrayList<SingerProgram> programList = new ArrayList<>();
                        for (SingerProgram program : bean.programs) {
                            // Keeps programs with a positive album id, a non-empty name, and an id
                            // different from view.getSimilarCount(). Example: ids 5, 0 and 7 with
                            // getSimilarCount 7 keep only 5.
                            if (program.getAlbumId() != view.getSimilarCount() && program.getAlbumId() > 0 && !TextUtils.isEmpty(program.getAlbumName())) {
                                programList.add(program);
                            }
                        }
                        bean.programs = programList;
                        if (bean.programs.size() > 0) {

                            view.showBill(bean);
                        } else {
                            // emptyResult is never reset in this class, so once set it keeps
                            // affecting updateFooterState for later loads.
                            emptyResult = true;
                            view.showBill(null);
                        }
                    } else {
                        emptyResult = true;
                        view.showBill(null);
                    }
                } else {
                    listLoadState.setState(2);
                    view.hideBill(bean);

                }
            }
        });
        addSubscription(subscription);


    }

    private boolean isFirstPage() {
        return page == 1;
    }

    @Override
    public boolean hasMore() {
        // Reports whether a next-page request is in progress per moreLoadState, not whether pages
        // remain; canLoad answers that.
        return moreLoadState.isLoading();
    }
}
