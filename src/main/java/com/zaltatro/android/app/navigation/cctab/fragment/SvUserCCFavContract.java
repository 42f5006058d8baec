/*
 * Pairs a presenter, which loads pages, takes confirmed selected ids and handles item taps, with a
 * view that receives list and delete results and toggles loading.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.content.Context;

import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.List;
import java.util.Set;

public interface SvUserCCFavContract {
    interface ContractPresenter {

        void setSelectedIds(Set<String> set);

        void requestData(boolean initialLoad);

        boolean hasMorePages();

        boolean isReadyToLoad();

        void onItemSelected(SvpLvOpus.SvpLvItem item);
    }

    interface ContractView<P> {
        Context getHostContext();

        void setPresenter(P presenter);

        /**
         * In the controller, nextPage becomes the page index, and hasNext and isInitLoad pick the
         * pull mode.
         */
        void onListLoaded(boolean successful, boolean hasNext, boolean hasNoData, int nextPage, List<SvpLvOpus.SvpLvItem> list, boolean isInitLoad);

        void onDeleteResult(boolean success, String message, Set<String> deletedIds);

        void showLoading(boolean show);
    }
}
