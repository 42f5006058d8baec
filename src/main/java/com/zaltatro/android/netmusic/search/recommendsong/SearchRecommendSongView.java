/*
 * Contract between RecommendSongPresenter and its screen. After showLoading, the presenter calls
 * hideLoading and then exactly one of showSongs, showEmpty or showError; getFragment supplies the
 * context the request needs.
 */
package com.zaltatro.android.netmusic.search.recommendsong;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;

public interface SearchRecommendSongView extends BaseView<RecommendSongPresenter> {
    void showLoading();

    void showSongs(ArrayList<KGMusic> recommendSongList);

    void showEmpty();

    void showError();

    void hideLoading();

    DelegateFragment getFragment();
}
