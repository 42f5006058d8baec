package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.common.widget.songItem.SongItemView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.pressedLayout.KGRressedBlackTransLinearLayout;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CloudSongAdapter extends AbstractKGRecyclerAdapter {
    /**
     * Becomes true once every row is either selected or blocked; while true, bind ticks every
     * selectable row whatever selectedPositions holds.
     */
    private boolean allSelected;
    /**
     * Key under which release returns this adapter's rows to the pool, taken from the fragment's
     * hash code in the constructor.
     */
    private int poolKey;
    /**
     * Switches the end spacing from marginSmall to marginWide in bind.
     */
    private boolean compactMode;
    /**
     * Data indices of rows the user ticked, kept in the order they were ticked.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * The setters below keep the caller's list itself rather than a copy, so later changes by the
     * caller show up at the next bind.
     */
    private List<Integer> uploadedPositions = new ArrayList<>();
    private List<Integer> uploadingPositions = new ArrayList<>();
    private List<Integer> noCopyrightPositions = new ArrayList<>();
    private List<Integer> paidAlbumPositions = new ArrayList<>();
    private List<Integer> vipAlbumPositions = new ArrayList<>();
    private SongItemCreator viewHolderPool;
    private Context context;
    private DelegateFragment fragment;
    /**
     * Pixel values worked out once from 36, 18 and 20 dp with DisplayUtils.dip2px, so bind does no
     * unit conversion for each row.
     */
    private int marginWide;
    private int marginSmall;
    private int paddingStart;

    public CloudSongAdapter(DelegateFragment delegateFragment) {
        context = delegateFragment.getContext();
        this.fragment = delegateFragment;
        marginWide = DisplayUtils.dip2px(context, 36.0f);
        marginSmall = DisplayUtils.dip2px(context, 18.0f);
        paddingStart = DisplayUtils.dip2px(context, 20.0f);
        // Must match the key onMakeViewHolder passes to obtainHolder, so that release frees the
        // same rows.
        poolKey = fragment.hashCode();
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Walks the data in index order, so songs come back in list order and not in the order they
     * were ticked; stored indices past the end of the data are skipped.
     */
    public List<KGMusicForUI> getSelectedSongs() {
        List<KGMusicForUI> songs = new ArrayList<>();

        for (int i = 0; i < this.mDatas.size(); i++) {
            KGMusicForUI song = (KGMusicForUI) this.mDatas.get(i);

            if (this.selectedPositions.contains(Integer.valueOf(i))) {
                songs.add(song);
            }
        }

        return songs;
    }

    /**
     * Rows whose positions are in this list are shown ticked but locked and dimmed, and
     * toggleSelect counts them toward allSelected.
     */
    public void setUploadedPositions(List<Integer> uploadedPositions) {
        this.uploadedPositions = uploadedPositions;
    }

    public List<Integer> getUploadedPositions() {
        return uploadedPositions;
    }

    public List<Integer> getUploadingPositions() {
        return uploadingPositions;
    }

    public void setUploadingPositions(List<Integer> uploadingPositions) {
        this.uploadingPositions = uploadingPositions;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
        // Throws if setViewHolderPool was not called first or release has already run, because
        // viewHolderPool is then null.
        SongItemView.SongItemHolder holder = viewHolderPool.obtainHolder(fragment.hashCode(), 1);

        return new SongViewHolder(holder, this);
    }

    private class SongViewHolder extends KGRecyclerView.ViewHolder {
        private WeakReference<CloudSongAdapter> adapterRef;
        private SongItemView.SongItemHolder songItemHolder;

        public SongViewHolder(SongItemView.SongItemHolder songItemHolder, CloudSongAdapter adapter) {
            super(songItemHolder.getRootView());

            this.adapterRef = new WeakReference<>(adapter);
            this.songItemHolder = songItemHolder;

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each row fills the
            // list's width.
            this.itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            // Caches the view with id R.id.a5k on the pooled holder so the song item can reach its
            // content area.
            this.songItemHolder.contentView = this.itemView.findViewById(R.id.a5k);
        }

        @Override
        public void refresh(final Object data, final int position) {
            this.bind((KGMusicForUI) data, position);
        }

        /**
         * Resets every visual flag on each call because pooled views keep the state of the last
         * song they showed.
         */
        public void bind(KGMusicForUI song, int position) {
            boolean bBigRight = false;

            songItemHolder.songItem.setEditMode(true);
            songItemHolder.songItem.setShowDivider(true);
            songItemHolder.songItem.setCurIsPlaying(false);
            songItemHolder.songItem.bind((Object) song, 3);

            boolean uploadedLayout = uploadedPositions.contains(position);
            boolean uploadingLayout = uploadingPositions.contains(position);
            boolean disableLayout = noCopyrightPositions.contains(position);

            String rightHint = "";

            if (!uploadedLayout && !uploadingLayout && !disableLayout) {
                setTextAlpha(songItemHolder.songItem, true);
                setPressedEnabled(songItemHolder, true);

                boolean isPaidAbm = paidAlbumPositions.contains(position);
                boolean isVipAbm = vipAlbumPositions.contains(position);

                if (isPaidAbm) {
                    rightHint = "付费专辑";
                    bBigRight = true;
                }
                // Checked after the paid-album case, so a position in both lists shows the VIP
                // hint.
                if (isVipAbm) {
                    rightHint = "会员专享";
                    bBigRight = true;
                }

                songItemHolder.songItem.getCheckBox().setIsNotCheck(false);
                songItemHolder.songItem.showUploadedHint(true, rightHint);

                // If allSelected is set, the row is ticked even when its position is missing from
                // selectedPositions.
                if (!allSelected) {
                    if (selectedPositions.contains(position)) {
                        songItemHolder.songItem.getCheckBox().setChecked(true);
                    } else {
                        songItemHolder.songItem.getCheckBox().setChecked(false);
                    }
                } else {
                    songItemHolder.songItem.getCheckBox().setChecked(true);
                }
            } else {
                songItemHolder.songItem.getCheckBox().setChecked(true);
                songItemHolder.songItem.getCheckBox().setIsNotCheck(true);

                if (uploadedLayout) {
                    setTextAlpha(songItemHolder.songItem, false);

                    rightHint = "已上传";
                } else if (uploadingLayout) {
                    setTextAlpha(songItemHolder.songItem, false);

                    rightHint = "上传中";
                } else if (disableLayout) {
                    setTextAlpha(songItemHolder.songItem, false);

                    songItemHolder.songItem.getCheckBox().setChecked(false);

                    rightHint = "暂无版权";
                }

                songItemHolder.songItem.showUploadedHint(true, rightHint);

                setPressedEnabled(songItemHolder, false);

                // Blocked rows always show a hint, so they always take the wide-right layout.
                bBigRight = true;
            }

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) songItemHolder.songItem.getSongItemContent().getLayoutParams();

            // With a right-side hint, the end spacing moves from the content to the hint view
            if (!bBigRight) {
                // With no hint, the end spacing goes on the content: 36 dp in compact mode, 18 dp
                // otherwise.
                songItemHolder.songItem.getUploadedHintTv().setPadding(0, 0, 0, 0);

                // 紧凑模式
                if (compactMode) {
                    contentLayoutParams.setMargins(0, 0, marginWide, 0);
                } else {
                    contentLayoutParams.setMargins(0, 0, marginSmall, 0);
                }
            } else {
                // With a hint, the content loses its end margin and the hint view gets 20 dp start
                // padding plus the same end spacing.
                contentLayoutParams.setMargins(0, 0, 0, 0);

                // 紧凑模式
                if (compactMode) {
                    songItemHolder.songItem.getUploadedHintTv().setPadding(paddingStart, 0, marginWide, 0);
                } else {
                    songItemHolder.songItem.getUploadedHintTv().setPadding(paddingStart, 0, marginSmall, 0);
                }
            }

            // Sets the params again so the new margins are applied to the view.
            songItemHolder.songItem.getSongItemContent().setLayoutParams(contentLayoutParams);

            songItemHolder.songItem.getMusicfeesChargeView().setVisibility(View.GONE);

            // The bottom charge view shows only when MusicFeeUtils judges the fee bean built from
            // this song to be chargeable; the other charge view is always hidden.
            boolean isChargeableBean = MusicFeeUtils.isChargeable(FeeInfoFactory.buildFeeSongBean(song));
            if (isChargeableBean) {
                songItemHolder.songItem.getmBottomMusicfeesChargeView().setVisibility(View.VISIBLE);
            } else {
                songItemHolder.songItem.getmBottomMusicfeesChargeView().setVisibility(View.GONE);
            }
        }

        /**
         * Blocked rows dim the song and singer names to 30% opacity; normal rows go back to full
         * opacity.
         */
        private void setTextAlpha(SongItem songItem, boolean value) {
            if (!value) {
                songItem.getSongNameView().setAlpha(0.3f);
                songItem.getSingerNameView().setAlpha(0.3f);
            } else {
                songItem.getSongNameView().setAlpha(1.0f);
                songItem.getSingerNameView().setAlpha(1.0f);
            }
        }

        private void setPressedEnabled(SongItemView.SongItemHolder songItemHolder, boolean value) {
            // Does nothing unless the root view is a KGRressedBlackTransLinearLayout, the only
            // root type that can switch pressed feedback.
            if (songItemHolder != null && songItemHolder.getRootView() instanceof KGRressedBlackTransLinearLayout) {
                ((KGRressedBlackTransLinearLayout) songItemHolder.getRootView()).setEnable(value);
            }
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // getSong gives null for a position outside the data, and that null is passed on to
            // refresh.
            holder.refresh(getSong(position), position);
        }
    }

    public void setViewHolderPool(SongItemCreator viewHolderPool) {
        this.viewHolderPool = viewHolderPool;
    }

    @Override
    public Object getItem(int i) {
        return getSong(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public KGMusicForUI getSong(int i) {
        // Guards null data and out-of-range indices so callers get null instead of an exception.
        if (this.mDatas == null || i < 0 || i >= this.mDatas.size()) return null;

        return (KGMusicForUI) this.mDatas.get(i);
    }

    /**
     * Removing goes through Integer.valueOf so List.remove takes out the matching value and not
     * the element at that index.
     */
    public void toggleSelect(int position) {
        if (this.selectedPositions.contains(Integer.valueOf(position))) {
            // 取消选择
            this.selectedPositions.remove(Integer.valueOf(position));
        } else {
            // 选择
            this.selectedPositions.add(Integer.valueOf(position));
        }

        // 全选
        if (this.selectedPositions.size() + this.uploadedPositions.size() + this.uploadingPositions.size() + this.noCopyrightPositions.size() == this.mDatas.size()) {
            this.allSelected = true;
        } else {
            this.allSelected = false;
        }
    }

    public void toggleSelectAll() {
        // Clearing first means turning select-all off leaves nothing selected, and turning it on
        // rebuilds the list from scratch with no duplicates.
        this.selectedPositions.clear();

        if (this.allSelected) {
            this.allSelected = false;
        } else {
            this.allSelected = true;

            for (int i = 0; i < this.mDatas.size(); i++) {
                // Only rows that are not blocked get added, so the locked rows never reach
                // getSelectedSongs.
                if (isSelectable(i)) {
                    this.selectedPositions.add(Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * Leaves paid and VIP album rows selectable; only the three blocked lists exclude a row.
     */
    public boolean isSelectable(int i) {
        return !this.uploadedPositions.contains(Integer.valueOf(i)) && !this.uploadingPositions.contains(Integer.valueOf(i)) && !this.noCopyrightPositions.contains(Integer.valueOf(i));
    }

    public List<Integer> getNoCopyrightPositions() {
        return this.noCopyrightPositions;
    }

    public void setNoCopyrightPositions(List<Integer> noCopyrightPositions) {
        this.noCopyrightPositions = noCopyrightPositions;
    }

    public void setPaidAlbumPositions(List<Integer> paidAlbumPositions) {
        this.paidAlbumPositions = paidAlbumPositions;
    }

    public void setVipAlbumPositions(List<Integer> vipAlbumPositions) {
        this.vipAlbumPositions = vipAlbumPositions;
    }

    /**
     * Call this last: after it, creating rows fails until a new pool is set.
     */
    public void release() {
        this.viewHolderPool.release(this.poolKey);
        this.viewHolderPool = null;
        this.fragment = null;
    }
}
