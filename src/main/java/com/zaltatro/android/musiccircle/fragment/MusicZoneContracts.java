/*
 * Pairs the view and presenter contracts of a music zone list: the view renders MusicZoneBean
 * lists, messages with status codes and refresh or load-complete states, while the presenter
 * receives selection, loading, refresh and per-dynamic-ID change callbacks.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.adapter.MusicZoneAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;

import java.util.List;

public class MusicZoneContracts {
    public interface MusicZoneListView {

        void showMessage(String message , int statuCode);
        void onDataRefresh();
        void onLoadComplete();
        void showList(List<MusicZoneBean> list);
        MusicZoneAdapter getAdapter();
    }

    public interface MusicZoneListPresenter {
         void onItemSelected(MusicZoneBean musicZoneUser);
         void onListLoaded(List<MusicZoneBean> beans);
         void onLoadMore();
         void onRefresh();
         void onItemChanged(long dynamicID, int param);
    }

}
