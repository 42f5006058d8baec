/*
 * Adapts a song list to a recycler view that renders the currently playing song as a
 * LocalPlayingItem row. The playing song id and hash are read from the playback service at
 * construction and can be replaced later. getItemType returns 1 for the row whose item matches the
 * playing song, but only after onBind has turned the mark on. onMakeViewHolder builds a
 * PlayingItemViewHolder only for that type and keeps it as currentHolder. The holder's refresh
 * hands binding to a PlayingItemController and writes the bound position and hash back into the
 * adapter's public fields.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.mymusic.playing.PlayingItemUtil;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.localplaying.BillListView;
import com.zaltatro.android.netmusic.bills.localplaying.IndexRange;
import com.zaltatro.android.netmusic.bills.localplaying.PlayingItemController;
import com.zaltatro.android.netmusic.bills.widget.SimpleMenuItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.entity.SongGroup;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Wraps the list adapter with a player indicator for the playing item.
 *
 * @param <T> the listAdapter data type
 */
public class PlayingHighlightAdapter<T> extends BaseRecyclerAdapter<T> implements BillListView {

    /**
     * Each holder creates its own PlayingItemController from the adapter's fragment and reaches
     * the adapter through a weak reference.
     */
    public static class PlayingItemViewHolder<T> extends KGRecyclerView.ViewHolder<T> {

        private View playingItem;
        private WeakReference<PlayingHighlightAdapter> adapterRef;
        PlayingItemController helper;
        private DelegateFragment fragment;

        public PlayingItemViewHolder(View itemView, PlayingHighlightAdapter adapter) {
            super(itemView);
            playingItem = itemView;
            adapterRef = new WeakReference<>(adapter);
            playingItem.setId(com.zaltatro.common.R.id.local_music_audio_item);
            // A new holder always has a null fragment here, so the fragment is taken from
            // getFragment, which returns null in this class unless a subclass overrides it.
            if (fragment == null) fragment = adapter.getFragment();
            helper = new PlayingItemController(fragment, adapter, 0);
        }

        @Override
        public void refresh(T data, int position) {
            // The data is reduced to a KGSong: a KGSong is used directly, a KGMusic is converted,
            // and a SongGroup supplies its song and marks the row as a group.
            super.refresh(data, position);
            boolean isGroup = false;
            KGSong kgSong = null;
            if (data instanceof KGSong) {
                kgSong = (KGSong) data;
            } else if (data instanceof KGMusic) {
                kgSong = ((KGMusic) data).toKGSong();
            } else if (data instanceof SongGroup) {
                isGroup = true;
                kgSong = ((SongGroup) data).getSong();
            }

            // The position and hash are written back so that getPlayingPosition reports the row
            // this holder bound last.
            PlayingHighlightAdapter adapter = adapterRef.get();
            adapter.playStatus = position;
            adapter.songHash = kgSong.getHash();
            helper.setSourceId(position);
            // The pair stored by showPair is handed to the controller as its pending favourite
            // state before binding.
            helper.setPendingFavState(adapter.pairInfo);
            helper.bindItem(kgSong, position, playingItem, isGroup);
            // local playing item extra attrs settings
            adapter.onBindItem(data, position, (LocalPlayingItem) playingItem);
        }

        /**
         * Refreshes the skin only when the row view is a LocalPlayingItem.
         */
        public void updateSkin2() {
            if (playingItem != null)
                if (playingItem instanceof LocalPlayingItem) {
                    ((LocalPlayingItem) playingItem).updateSkin();
                }
        }
    }

    /**
     * Written by the holder's refresh with the position it bound, and returned by
     * getPlayingPosition.
     */
    public int playStatus;
    public String songHash;

    protected CommentListCallback itemViewHelper;
    /**
     * Does nothing here. It runs after the controller has bound the row, so an override can adjust
     * the row view last.
     */
    protected void onBindItem(T item, int position, LocalPlayingItem childView) {

    }

    @Override
    public int getPlayingPosition() {
        return playStatus;
    }

    @Override
    public void onBind() {
        // Until this runs, isPlayingMarkDisabled returns true, so no row gets type 1 and no holder
        // is made.
        showPlayingIcon = true;
    }

    public boolean showPlayingIcon;

    /** The songs of the list, in their order. */
    @Override
    public java.util.ArrayList<T> getItems() {
        return getDatas();
    }

    /** No row is marked as playing until onBind turns the mark on. */
    protected boolean isPlayingMarkDisabled() {
        return !showPlayingIcon;
    }
    /**
     * Set from PlayingItemUtil.isPageEnabled in setFxPlayingFrom and returned by isEditing.
     */
    private boolean isMusicFeeTrack;
    private String fileHash = "";

    @Override
    public void setFxPlayingFrom(String fileHash) {
        this.fileHash = fileHash;
        isMusicFeeTrack = PlayingItemUtil.isPageEnabled(fileHash);
    }

    private String hashValue = "";

    /** The list is let go: the playing row's holder is dropped. */
    @Override
    public void onRelease() {
        currentHolder = null;
    }

    @Override
    public void setCurrentHashValue(String hash) {
        hashValue = hash;
    }

    @Override
    public void setPlayingId(long songId) {
        this.playingSongId = songId;
    }

    private long playingSongId;

    /**
     * Seeds the playing id and hash from the playback service, so rows match the song that was
     * playing at creation until setPlayingId is called again.
     */
    public PlayingHighlightAdapter() {
        setPlayingId(PlaybackServiceUtil.getCurrentSongId());
        setCurrentHashValue(PlaybackServiceUtil.getCurrentHashvalue());
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
    }

    @Override
    public void setCount(int count) {
    }

    /**
     * The most recent holder made for type 1. refreshPlayingHolder updates its skin, and onRelease
     * clears it.
     */
    private PlayingItemViewHolder currentHolder;

    public boolean isAlbumMode() {
        return false;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 with the mark enabled gets a holder. Every other type returns null, which
        // onBoundViewHolder skips.
        if (showPlayingIcon && viewType == 1) {
            currentHolder = new PlayingItemViewHolder(new LocalPlayingItem(parent.getContext(),
                    new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)), this);
            return currentHolder;
        }

        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // With no data, nothing is bound.
        if (getDatas().isEmpty()) {
            return;
        }

        holder.refresh(getDatas().get(position), position);

    }

    @Override
    public int getItemType(int position) {
        // The item comes from getDatas, but a non-empty display list takes its place. This class
        // returns null from getDisplayList, so only a subclass reaches that branch.
        Object obj = null;
        if (getDatas() != null && getDatas().size() > 0) {
            obj = getDatas().get(position);
        }
        if (getDisplayList() != null && getDisplayList().size() > 0) {
            obj = getDisplayList().get(position);
        }

        // type 1 marks the row of the currently playing song
        if (obj != null && obj instanceof KGSong) {
            // Under SingerDetailFragment, the song is matched by the playback service's own
            // comparison. Elsewhere it is matched by id, and only when playingSongId > 0, so an id
            // of 0 never matches. For example, with playingSongId 42, a KGSong with id 42 gets
            // type 1 if the mark is enabled.
            if (getFragment() != null && getFragment() instanceof SingerDetailFragment) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong((KGSong) obj)) {
                    if (!isPlayingMarkDisabled()) {
                        return 1;
                    }
                }
            } else {
                if (playingSongId > 0 && ((KGSong) obj).getSongId() == playingSongId) {
                    if (!isPlayingMarkDisabled()) {
                        return 1;
                    }
                }
            }
        }
        // A KGMusicForUI is matched by its music id against the same positive playing id.
        if (obj != null && obj instanceof KGMusicForUI) {
            if (playingSongId > 0 && ((KGMusicForUI) obj).getMusicId() == playingSongId) {
                if (!isPlayingMarkDisabled()) {
                    return 1;
                }
            }
        }
        // A SongGroup is matched by the id of the song it holds.
        if (obj != null && obj instanceof SongGroup) {
            KGSong song = ((SongGroup) obj).getSong();
            if (playingSongId > 0 && song.getSongId() == playingSongId) {
                if (!isPlayingMarkDisabled()) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @Override
    public boolean isEditing() {
        return isMusicFeeTrack;
    }

    /**
     * Does nothing without itemViewHelper. Otherwise it wraps the id in a SimpleMenuItem and
     * forwards it with the position and view. The only exception is id czf while isAlbumMode is
     * true, which this class never returns.
     */
    @Override
    public void onItemClick4(int id, int position, View view) {
        if (itemViewHelper == null) {
            return;
        }
        SimpleMenuItem fakeMenuItem = new SimpleMenuItem();
        fakeMenuItem.setItemId(id);
        if (id == R.id.czf && isAlbumMode()) {
            // 专辑模式下不显示专辑选项
        } else {
            itemViewHelper.onMenuItemClick(fakeMenuItem, position, view);
        }
    }

    protected void refreshPlayingHolder() {
        if (currentHolder != null) {
            currentHolder.updateSkin2();
        }
    }

    /**
     * Set by showPair and read by each holder's refresh.
     */
    private Pair pairInfo;

    @Override
    public void showPair(Pair pair) {
        pairInfo = pair;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void onItemAction(IndexRange indexRange, int pos, View anchor) {

    }

    /**
     * Returns null here, and the holders take this value as their fragment unless a subclass
     * overrides it.
     */
    public DelegateFragment getFragment() {
        return null;
    }

    @Override
    public List<KGMusicForUI> getDisplayList() {
        return null;
    }

    @Override
    public int[] getSelectedIds() {
        return new int[0];
    }
}
