package com.zaltatro.android.common.uikit.songlist.adapter;

import android.view.ViewGroup;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.database.entity.FileFavKey;

public class SongListAdapter extends DataListAdapter<KGMusic> {

    private SongListDelegate presenter;
    private boolean editMode;

    public SongListAdapter(SongListDelegate presenter) {
        // Passing null to setDataList leaves the internal list empty, so the adapter starts with
        // no rows until data is set.
        super(null);
        this.presenter = presenter;
    }

    /** When the list is torn down: the rows' songs are dropped, so the adapter holds none of them. */
    public void release() {
        getDataList().clear();
    }

    /** In edit mode the rows show their check boxes and hide their action buttons. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataChangedSafely();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** The rows' action buttons (next play, favourite) are hidden while editing. */
    public boolean isItemHidden() {
        return editMode;
    }

    /** Redraws the row whose selection changed; the state travels as the payload. */
    public void setItemSelected(int position, boolean selected) {
        notifyItemChanged(position, selected);
    }

    /** Tells the list that the row at position was taken out of the data list. */
    public void notifyRemoved(int position, boolean animated) {
        if (animated) {
            notifyItemRemoved(position);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setPlayingFlag(boolean playingFlag) {
        super.setPlayingFlag(playingFlag);
        notifyDataChangedSafely();
    }

    /**
     * Goes through the fragment's runOnUiThread so that callers on other threads can request a
     * full redraw.
     */
    public void notifyDataChangedSafely() {
        presenter.getFragment().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Redraws only the row that getItemType last recorded as playing. The payload is false, and
     * nothing happens while that position is still -1.
     */
    public void notifyPlayingItemChanged() {
        presenter.getFragment().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int playingPosition = getPlayingPosition();
                if (playingPosition >= 0) {
                    notifyItemChanged(playingPosition, false);
                }
            }
        });
    }

    /**
     * Returns 0 for a normal row, 1 for the playing row while playback runs, and 2 for the playing
     * row while paused. Only this method records playingPosition, and only when playingFlag is
     * false.
     */
    public int getItemType(int position) {
        KGMusic kgMusic = getItem(position);
        if (kgMusic != null && !getPlayingFlag()) {
            if (new FileFavKey(kgMusic.getSongId(), kgMusic.getHash())
                    .equals(presenter.getPlaybackMonitor().getCurPlayingMusicInfo())) {
                setPlayingPosition(position);

                if (presenter.getPlaybackMonitor().isCurIsPlaying()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
        return 0;
    }

    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Types 1 and 2 share one holder. Any type outside 0 to 2 falls back to a plain song row.
        switch (viewType) {
            case 1:
            case 2:
                return new LocateItemHolder(presenter, parent);
            case 0:
                return new SongItemHolder(presenter, parent);
        }
        return new SongItemHolder(presenter, parent);
    }

    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        holder.refresh(getItem(position), position);
    }
}
