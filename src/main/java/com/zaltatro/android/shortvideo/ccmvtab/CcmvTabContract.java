package com.zaltatro.android.shortvideo.ccmvtab;

import android.content.Context;

import java.util.List;

/**
 * Contracts between the CCMV tab view and its data source.
 */
public interface CcmvTabContract {

    interface EmptyMarker {

    }

    interface DataCallback {
        /**
         * Delivers a loaded page of items and whether more remain.
         */
        void onDataLoaded(boolean shouldReload, boolean hasMore, List<SvKanCCMVTabRecEntity.SvCCMVItemData> data);
    }

    interface CcmvTabView<T> extends DataCallback {

        Context getContext11();

        List<SvKanCCMVTabRecEntity.SvCCMVItemData> getData();

        void showItem(T item);

        void setLoading(boolean loading);

        /** The presenter that drives the view (a view that made its presenter itself holds it already). */
        default void setPresenter(Object presenter) {
        }

    }
}
