package com.zaltatro.android.netmusic.bills.lifecycle;

import com.zaltatro.android.netmusic.bills.classfication.adapter.AlbumDetailAdapter;

/**
 * What a song list page (an album's) hands on to a part that follows its life: the list's adapter,
 * the page shown and hidden, resumed and paused, its songs loaded, the playing song changed, and
 * the page gone. A page that has such a part sets it; the page calls it.
 */
public interface BillsLifecycleDelegate {

    void setAdapter(AlbumDetailAdapter adapter);

    void init();

    void onShow();

    void onHide();

    void onResume();

    void onPause();

    void onDataLoaded();

    void onMetaChanged();

    void onDestroy();
}
