/*
 * Pairs a presenter, which extends EqFragmentListener, with a view extending EqFragmentView: the
 * presenter hands out songs, answers whether an index is selectable and relays messages and
 * progress, while the view switches between empty, loading and content states and renders or
 * appends song rows.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import com.zaltatro.android.app.eq.fragment.EqFragmentListener;
import com.zaltatro.android.app.eq.fragment.EqFragmentView;
import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;
import java.util.List;

public interface MultiRoomContract3 {

    interface Presenter extends EqFragmentListener {
        ArrayList<KGMusic> getSongs();
        boolean isSelectable(int index);
        void showMessage(String msg);
        void showProgress(String message, int progress);
    }

    interface ContractView extends EqFragmentView<Presenter> {
        void showEmpty();
        void showSongs(List<SongListAdapter.SongItem2> songs);
        void appendSongs(List<SongListAdapter.SongItem2> songs, int start);
        void showNames(String[] names);
        void showContent();
        void hideLoading();
    }

}
