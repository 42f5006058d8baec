package com.zaltatro.android.audiobook.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of an album on its detail page: each row shows the chapter's name, play count and
 * length, marks the chapter playing now and, where the album lets VIPs listen, the VIP chapters.
 * Offline, only chapters with a local file play on a tap. A row's action button goes to the page's
 * list callback as a tap on the row.
 */
public class ChapterListAdapter extends BaseRecyclerAdapter<KGLongAudio> implements BookDetailContract.ChapterAdapter {

    private final DelegateFragment fragment;
    private final RecyclerViewDelegate.Callback callback;
    private boolean showPlayingState = true;
    private boolean networkAvailable = true;
    private boolean vipSupported;

    public ChapterListAdapter(DelegateFragment fragment, RecyclerViewDelegate.Callback callback, int itemWidth) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /** Puts the chapters in before the row at index (an earlier page of the album). */
    public void addDataAt(int index, List<KGLongAudio> audios) {
        insertData(index, audios);
    }

    public List<KGLongAudio> getAllAudios() {
        return new ArrayList<>(getDatas());
    }

    public List<KGSong> getAllSongs() {
        return new ArrayList<KGSong>(getDatas());
    }

    public List<KGSong> getSongs() {
        return getAllSongs();
    }

    public KGSong[] toArray() {
        return getDatas().toArray(new KGSong[0]);
    }

    @Override
    public void setShowPlayingState(boolean showPlayingState) {
        this.showPlayingState = showPlayingState;
    }

    public void setNetworkState(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public void setVipSupported(boolean vipSupported) {
        this.vipSupported = vipSupported;
    }

    /** Ticks or unticks the row at position in the list's edit mode. */
    public void toggleSelect(int position) {
        if (EnvManager.isSelectedListContain(position)) {
            EnvManager.removeFromSelectedList(position, getItemId(position));
        } else {
            EnvManager.addToSelectedList(position, getItemId(position));
        }
        notifyItemChanged(position);
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bu8, parent, false);
        return new ChapterHolder(new AudioItemContent(view));
    }

    private class ChapterHolder extends KGRecyclerView.ViewHolder<KGLongAudio> implements View.OnClickListener {
        private final AudioItemContent content;

        ChapterHolder(AudioItemContent content) {
            super(content.getRootView());
            this.content = content;
            content.itemHolder.getActionView().setOnClickListener(this);
        }

        @Override
        public void refresh(KGLongAudio audio, int position) {
            if (audio == null) {
                return;
            }
            AudioItemContent.ItemViews views = content.itemHolder;
            views.setPosition(position);
            views.setAutoPlayEnabled(networkAvailable || audio.isLocal());
            views.bindAudio(audio, showPlayingState);
            AudiobookViewUtils.setCountTextLong(audio.getPlayCount(), views.getCountView());
            views.getDurationView().setText(DateUtils2.formatDuration(fragment.getContext(), audio.getDurationMillis() / 1000L));
            views.getExtraView().setVisibility(vipSupported && audio.isVipSong() ? View.VISIBLE : View.GONE);
            itemView.setSelected(EnvManager.isSelectedListContain(position));
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (callback != null && tag instanceof Integer) {
                callback.onItemClick(getRecyclerView(), v, (Integer) tag, -1);
            }
        }
    }
}
