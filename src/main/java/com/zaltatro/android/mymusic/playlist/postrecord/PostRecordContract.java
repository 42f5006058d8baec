/*
 * Declares the contract between a screen and its presenter. The view side shows or appends lists
 * of PlaylistChoice, and switches between content, empty, network-error and loading states. The
 * presenter side drives loading and paging, category selection, song filtering and post results.
 * BasePresenter supplies start and attachView, which PostRecordPresenter inherits.
 */
package com.zaltatro.android.mymusic.playlist.postrecord;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiczone.entity.PlaylistPostResultEntity;
import com.zaltatro.android.mymusic.playlist.postrecord.model.PlaylistChoice;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.android.userCenter.event.PlaylistUpdateEvent;

import java.util.List;

public interface PostRecordContract {
  interface PostRecordView {
    void showContent();

    void showSongs(List<PlaylistChoice> songs);

    /**
     * Adds songs after those already shown. appendStartPos gives the position where the new block
     * begins.
     */
    void appendSongs(List<PlaylistChoice> songs, int appendStartPos);

    void showNetworkError();

    void showEmpty();

    void hideLoading();

    DelegateFragment getFragment();

    Context getViewContext();
  }

  interface PostRecordPresenter extends BasePresenter {
    void setLoading(boolean loading);

    void loadMore();

    void onCategorySelected(PostResult.Reference ref);

    int getSelectedCount();

    /**
     * Returns a filtered list of choices judged against the given anchor, with allow passed
     * through to the filter.
     */
    List<PlaylistChoice> filterSongs(PlaylistChoice anchor, boolean allow);

    int getMaxSongCount();

    void onUserLoaded(PlaylistUpdateEvent event, int index);

    void showToast(String msg);

    void showDialog(String msg);

    void onPostResult(PlaylistPostResultEntity data, boolean[] result);

    void close();

    void showTip(String msg);
  }

  interface BasePresenter {
    void start();

    void attachView(PostRecordView view);
  }
}
