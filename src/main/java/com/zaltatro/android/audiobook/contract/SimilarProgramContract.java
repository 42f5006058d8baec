/*
 * Contracts for a similar-programs list: a paging callback that says whether more pages exist and
 * whether loading may start, and a view that shows or hides a SimilarProgramBean and a
 * BillsResult.
 */
package com.zaltatro.android.audiobook.contract;

import com.zaltatro.android.audiobook.rec.entity.SimilarProgramBean;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo.BillsResult;

public class SimilarProgramContract {

    public interface SimilarCallback {
        void clear();

        boolean hasMore();

        boolean canLoad();

        void onPageLoaded(int i);

        void onPageRemoved(int i);

        void onPageSelected(int i);
    }

    public interface SimilarFooter {
        void showFooter();
    }

    /**
     * Joins the retry, status and footer contracts, so showFooter has to be implemented here as
     * well.
     */
    public interface SimilarView extends ViewContract.RetryView, ViewContract.StatusView, SimilarFooter {
        int getSimilarCount();

        void hideBill(BillsResult billsResult);

        void hideSimilar(SimilarProgramBean similarProgramBean);

        void showBill(BillsResult billsResult);

        void showSimilar(SimilarProgramBean similarProgramBean);
    }
}
