/*
 * Loads a radio's opus list in pages of 200, going both ways from a chosen starting page.
 * forwardPage and backwardPage start equal, and each load uses one of them as the page number. A
 * successful page moves backwardPage down, forwardPage up, or both, so isFirstPage holds until the
 * first page after a start succeeds. loadStart flips the requested direction before storing it in
 * sortDirection, which is sent to the API and decides how assignIndexIds numbers the items.
 * loadFromDetail separately builds page-picker entries for the adapter, and selectPage resets
 * paging to a picked page before starting again.
 */
package com.zaltatro.android.aiRead.presenter;

import com.zaltatro.android.aiRead.api.AiReadApi;
import com.zaltatro.android.aiRead.detailpage.AIRadioDetail;
import com.zaltatro.android.aiRead.detailpage.entity.AIRadioOpusListModel;
import com.zaltatro.android.aiRead.mvp.RadioDetailContract.RadioOpusContract;
import com.zaltatro.android.aiRead.mvp.RadioDetailContract.RadioOpusView;
import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.ViewContract.ListCallback;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 电台作品列表处理
 */
public class RadioOpusPresenter extends BasePresenter implements RadioOpusContract {
    private RadioOpusView view;
    /**
     * Items per page, also passed to OpusPager for the page count and the page-picker entries.
     */
    private final int pageSize = 200;
    private int forwardPage = 1;
    private int backwardPage = 1;
    /**
     * Replaced by each valid page's total count; assignIndexIds also uses it for descending
     * numbering.
     */
    private int totalCount = 1;
    /**
     * After loadStart it is always 0 or 1, because reverseDirection maps 0 to 1 and any other
     * value to 0.
     */
    private int sortDirection = 0;
    ListCallback adapterView;

    public RadioOpusPresenter(RadioOpusView view, ListCallback adapter) {
        this.view = view;
        this.adapterView = adapter;
    }

    private int computePageCount() {
        return OpusPager.countPages(totalCount, pageSize);
    }

    @Override
    public boolean canForward() {
        // forwardPage is the next later page to fetch; for example, after starting at page 1 it is
        // 2, which is allowed while the page count is at least 2.
        return forwardPage <= computePageCount();
    }

    @Override
    public boolean canBackward()  {
        // backwardPage is the next earlier page to fetch; starting at page 1 leaves it at 0 after
        // the first load, which turns backward loading off.
        return backwardPage >= 1;
    }

    @Override
    public void loadStart(int direction) {
        if (DebugLog.enabled) DebugLog.log("AiRadioDetailOpusPresenterImpl", "loadStartData:" + isFirstPage());
        sortDirection = direction;
        // The API therefore receives the opposite of the argument: 0 becomes 1, and any other
        // value becomes 0.
        sortDirection = reverseDirection(sortDirection);
        if (isFirstPage()) view.showLoading();
        // Passing both flags makes pageFor use backwardPage and advancePage move both counters.
        // For example, starting at page 3 fetches page 3 and leaves backwardPage at 2 and
        // forwardPage at 4.
        loadPage(view.getRadioId(), true, true, getSourceId());
    }

    @Override
    public boolean loadPrevious() {
        loadPage(view.getRadioId(), true, false, getSourceId());
        return true;
    }

    @Override
    public boolean loadNext() {
        loadPage(view.getRadioId(), false, true, getSourceId());
        return true;
    }

    @Override
    public void reloadSorted(int targetDirection) {
        // Clears the list and returns both counters to page 1. loadStart then flips
        // targetDirection, so the API receives its opposite.
        resetPaging();
        sortDirection = targetDirection;
        loadStart(sortDirection);
    }

    @Override
    public void loadFromDetail(AIRadioDetail detail) {
        // The adapter is stopped here. Every outcome below ends with showContent or onResume2.
        adapterView.showLoading();
        Subscription subscription  = Observable.just(detail)
                .map(new Func1() {
                    @Override
                    public Object call(Object model) {
                        return buildPages((AIRadioDetail) model);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public List<OpusPageInfo> buildPages(AIRadioDetail radioDetail) {
                        // Because loadStart stored the flip of its argument, flipping again
                        // recovers the direction originally passed to loadStart when that value
                        // was 0 or 1.
                        int direction = reverseDirection(sortDirection);
                        List<OpusPageInfo> pages = OpusPager.toPageInfos(radioDetail, direction, pageSize);
                        view.dismissProgress();
                        return pages;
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
                        adapterView.updateList(null);
                        adapterView.onResume2();
                    }

                    @Override
                    public void onNext(Object pages) {
                        List<OpusPageInfo> pageInfos = (List<OpusPageInfo>)pages;
                        showPages(pageInfos);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void showPages(List<OpusPageInfo> pageInfos) {
                        // A null or empty page list ends the same way as an error.
                        if (pageInfos == null || pageInfos.isEmpty()) {
                            adapterView.updateList(null);
                            adapterView.onResume2();
                            return;
                        }
                        adapterView.showList(pageInfos);
                        adapterView.showContent();
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void selectPage(OpusPageInfo pageInfo) {
        // A null page is ignored without clearing the list.
        if (pageInfo == null) return;
        resetPaging();
        applyPageInfo(pageInfo);
        // loadStart flips its argument, so passing the reversed value keeps the API direction the
        // same; with sortDirection 0 it passes 1, which loadStart turns back into 0.
        loadStart(reverseDirection(sortDirection));
    }

    private void applyPageInfo(OpusPageInfo pageInfo) {
        backwardPage = pageInfo.getPageIndex();
        forwardPage = pageInfo.getPageIndex();
    }

    /**
     * Numbers items by their absolute position. Direction 1 counts up from the start of the page,
     * so page 2 gives 201, 202 and so on. Any other direction counts down from totalCount, so 450
     * items on page 2 gives 250, 249 and so on. The pageSize parameter hides the field of the same
     * name.
     */
    private void assignIndexIds(List<KGAIOpusData> list, int page, int pageSize, int direction) {
        if (!CollectionUtils.isNotEmpty(list)) return;
        if (direction != 1) {
            int startId = totalCount - (page-1) * pageSize;
            for (int i = 0; i < list.size(); i++) {
                final KGAIOpusData opusData = list.get(i);
                opusData.setIndexId(startId - i);
            }
        } else {
            int startId = (page-1) * pageSize + 1;
            for (int i = 0; i < list.size(); i++) {
                final KGAIOpusData opusData = list.get(i);
                opusData.setIndexId(startId + i);
            }
        }
    }

    /**
     * Shortens each add_time from date-time to date and keeps the old value if formatting throws.
     * It sets from_type to 1 and replaces a zero or negative userid with the view's user id.
     */
    private void normalizeOpusData(List<KGAIOpusData> list) {
        for (int i = 0; i < list.size(); i++) {
            KGAIOpusData data = list.get(i);
            try {
                data.setAdd_time(DateUtils2.formatDate(data.getAdd_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.setFrom_type(1);
            if (data.getUserid() <= 0) data.setUserid(view.getUserId());
        }
    }

    private void loadPage(String radioId , boolean isBackward, boolean isForward, String sourceUd) {
        // Fixed before the request, so the response is numbered for this page even if the counters
        // move meanwhile.
        final int page = pageFor(isBackward, isForward);
        Subscription subscription  = AiReadApi.getRadioOpusList(radioId, page, pageSize, sortDirection)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        AIRadioOpusListModel listModel = (AIRadioOpusListModel)o;
                        return processPage(listModel);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public AIRadioOpusListModel processPage(AIRadioOpusListModel listModel) {
                        view.dismissProgress();
                        // Invalid data skips the total update and the post-processing but still
                        // reaches renderPage.
                        if (listModel == null || !listModel.hasValidData()) return listModel;
                        totalCount = listModel.getTotalCount();
                        assignIndexIds(listModel.getOpusList(), page, pageSize, sortDirection);
                        normalizeOpusData(listModel.getOpusList());
                        return listModel;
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
                        // Only the first page drives the loading state; later pages just show the
                        // error footer.
                        if (isFirstPage()) {
                            view.hideLoading();
                            onLoadError(e);
                        }
                        view.showList(null);
                        view.showFooter(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }

                    @Override
                    public void onNext(Object o) {
                        AIRadioOpusListModel listModel = (AIRadioOpusListModel)o;
                        renderPage(listModel);
                    }

                    @SuppressWarnings("WeakerAccess")
                    public void renderPage(AIRadioOpusListModel listModel) {
                        if (listModel == null || !listModel.hasValidData()) {
                            if (isFirstPage()) view.showEmpty();
                            view.showList(listModel);
                            view.showFooter(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                        }
                        else {
                            // Until a page succeeds after a start, the result replaces the list;
                            // after that, a backward page goes to updateList and a forward page
                            // goes to appendList.
                            if (isFirstPage()) {
                                view.showList(listModel);
                                view.showContent();
                            } else if (isBackward) {
                                view.updateList(listModel);
                            } else if (isForward) {
                                view.appendList(listModel);
                            }
                            // The counters move only on success, so a failed page is requested
                            // again on the next call in that direction.
                            advancePage(isBackward, isForward);
                            view.updateFooter(false, canForward(), canBackward());
                        }
                        if (isFirstPage()) onPageLoaded(listModel);
                    }
                });
        addSubscription(subscription);
    }

    private void onLoadError(Throwable t) {
    }

    private void onPageLoaded(AIRadioOpusListModel listModel) {
    }

    /**
     * When neither flag is set, it falls back to backwardPage.
     */
    private int pageFor(boolean isBackward, boolean isForward) {
        if (isBackward) {
            return backwardPage;
        } else if (isForward) {
            return forwardPage;
        }
        return backwardPage;
    }

    private void advancePage(boolean isBackward, boolean isForward) {
        if (isBackward) backwardPage--;
        if (isForward) forwardPage++;
    }

    /**
     * True from a reset or start until the first successful page, because that page moves the two
     * counters apart.
     */
    private boolean isFirstPage() {
        return forwardPage == backwardPage;
    }

    public String getSourceId() {
        return view.getSourceId();
    }

    private void resetPaging() {
        // Clears the view's list before the counters reset, so the next load fills an empty list.
        view.clearList();
        forwardPage = 1;
        backwardPage = 1;
    }

    private int reverseDirection(int direction) {
        return (direction == 0) ? 1 : 0;
    }
}
