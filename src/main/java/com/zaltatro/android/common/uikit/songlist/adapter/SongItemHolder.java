/*
 * Row holder for an ordinary song. A tap either toggles selection, when every row is checked, or
 * plays the whole list starting at this row after a note animation. Either way the presenter hears
 * about the click through notifyItemClick, with the tapped song keyed by its position. refresh
 * stores the song and position for these handlers and hands the view cache to the data provider.
 */
package com.zaltatro.android.common.uikit.songlist.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

public class SongItemHolder extends BaseSongHolder {

    public SongItemHolder(SongListDelegate presenter, ViewGroup parent) {
        super(presenter, LayoutInflater.from(presenter.getFragment().getContext()).inflate(R.layout.cld, parent, false));
        presenter.getDataProvider().bindSongItem(itemView, viewCache);
    }

    @Override
    protected void onItemClick(View v) {
        // With every row checked a tap only changes selection, so playback and the click notice
        // are both skipped.
        if (presenter.isAllChecked()) {
            toggleSelection(music, position);
        } else {
            final DelegateFragment fragment = presenter.getFragment();
            // The position and list are captured now because the holder can be rebound to another
            // row before the animation ends.
            final int index = position;
            final ArrayList musicList = presenter.getAdapter().getDataList();
            ActionSheetHelper.animateToPlayNoteFromLeft(fragment.getContext(), v, new ActionSheetHelper.ActionSheetCallback() {

                @Override
                public void onAnimationEnd() {
                    // The list id passed to playAll is -3, or -5 on the page whose id matches the
                    // constant below.
                    long list_id = -3;
                    if (PageIdHelper.getPageId(fragment) == 124613662) {
                        list_id = -5;
                    }

                    // An empty or null list starts no playback, though the click notice below is
                    // still sent.
                    if (musicList != null && musicList.size() > 0) {
                        Initiator initiator = Initiator.create(fragment.getPageKey());
                        PlaybackServiceUtil.playAll(fragment.getContext(), musicList, index, list_id, initiator, fragment.getContext().getMusicFeesDelegate());
                    }
                }
            });

            // The notice is sent at once and does not wait for the animation.
            presenter.notifyItemClick(0, new SparseArray<KGMusic>() {
                {
                    put(position, music);
                }
            });
        }
    }

    @Override
    public void refresh(Object item, int position) {
        music = (KGMusic) item;
        this.position = position;
        // A null item leaves the row showing its previous song while still updating music and
        // position.
        if (music == null) {
            return;
        }
        presenter.getDataProvider().refreshSongItem(viewCache, music, position);
    }
}
