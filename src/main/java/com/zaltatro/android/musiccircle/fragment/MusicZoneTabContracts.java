/*
 * Pairs the contracts of a tabbed music zone screen: the view switches tabs, reports page loads
 * and item changes, and hands out its list presenter, host fragment and adapter, while the
 * presenter handles clicks and refresh.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter.MusicZoneAdapter;

public class MusicZoneTabContracts {
    public interface MusicZoneTabView {
        void onPageLoad();
        void setCurrentTab(int tab);
        MusicZoneContracts.MusicZoneListPresenter getPresenter();
        void onItemChanged(long dynamicID, int param);
        DelegateFragment getHostFragment();
        MusicZoneAdapter getAdapter();
        void onDataRefresh();
        void onLoadComplete();
    }

    public interface MusicZoneTabPresenter {
         void onViewClick(View v);
         void onRefresh();
    }
}
