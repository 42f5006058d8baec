/*
 * Feeds song rows to a recycler list by inflating one row layout into an AIReadSongViewHolder and
 * refreshing it with its song, position and a cached share tag. The tag is read from
 * ShareSongHelper only when refreshShareTag is called, so callers must call it and then rebind
 * rows for the highlighted song to change.
 */
package com.zaltatro.android.aiRead.make.songlist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.msgchat.sharesong.ShareSongHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AIReadSongAdapter extends AbstractKGRecyclerAdapter<KGSong> {

    private LayoutInflater inflater;
    private DelegateFragment fragment;

    public AIReadSongAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int i) {
        return new AIReadSongViewHolder(this.inflater.inflate(R.layout.a2a, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            // The three-argument refresh goes to the holder's tag-aware binding, which compares
            // this tag with each song's key.
            viewHolder.refresh(getItem(i), i, currentShareTag);
        }
    }

    /**
     * Stays null until refreshShareTag runs; each bind passes whatever value is stored here.
     */
    private String currentShareTag;

    protected String getShareTag() {
        return ShareSongHelper.getCurrentSongTag();
    }

    public void refreshShareTag() {
        currentShareTag = getShareTag();
    }
}
