package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingChildSongFragment;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts.RecommendSettingSongCommonItem;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.RecommendSettingViewHolders;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.presenter.SongModel;
import com.zaltatro.android.mymusic.personalfm.model.RecSongInfo;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the recommend-setting page: a row for each song the recommendation starts from
 * (marked while the recommendation is locked, and when it is the song playing now), and the
 * edit-mode rows, over the page's SongModel.
 */
public class RecommendSettingPresenter extends KGRecyclerView.Adapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SONG = 1;

    /** The model whose items the rows show; host and model name the same one. */
    public final SongModel host;
    public final SongModel model;
    /** The page the list is in. */
    public final RecommendSettingChildSongFragment parent;
    private final LayoutInflater inflater;
    private ArrayList<RecommendSettingItem> datas = new ArrayList<>();
    private boolean lockMode;
    private RecSongInfo currentSongInfo;

    public RecommendSettingPresenter(RecommendSettingChildSongFragment parent, SongModel model) {
        this.parent = parent;
        this.host = model;
        this.model = model;
        this.inflater = LayoutInflater.from(parent.getContext());
    }

    public boolean isEditMode() {
        return parent.getRecyclerEditModeDelegate() != null && parent.getRecyclerEditModeDelegate().isEditMode();
    }

    public boolean isLockMode() {
        return lockMode;
    }

    public void setLocked(boolean locked) {
        this.lockMode = locked;
    }

    /** The song the recommendation now starts from; its row shows the hint. */
    public void setCurrentSongInfo(RecSongInfo info) {
        this.currentSongInfo = info;
        notifyDataSetChanged();
    }

    public ArrayList<RecommendSettingItem> getDatas() {
        return datas;
    }

    public void setData(List<RecommendSettingItem> items) {
        datas = items == null ? new ArrayList<RecommendSettingItem>() : new ArrayList<>(items);
    }

    /** Shows the items. */
    public void setItems(List<RecommendSettingItem> items) {
        setData(items);
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parentView, int viewType) {
        if (viewType == TYPE_SONG) {
            return new RecommendSettingViewHolders.SongItemViewHolder(inflater, parentView, this);
        }
        return new RecommendSettingViewHolders.RecommendItemViewHolder(inflater, parentView, this);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        RecommendSettingItem item = datas.get(position);
        if (holder instanceof RecommendSettingViewHolders.SongItemViewHolder) {
            RecommendSettingViewHolders.SongItemViewHolder songHolder = (RecommendSettingViewHolders.SongItemViewHolder) holder;
            songHolder.bindSong((RecommendSettingSongCommonItem) item, position);
            songHolder.showPlayingHint(currentSongInfo, (RecommendSettingSongCommonItem) item);
        } else {
            ((RecommendSettingViewHolders.RecommendItemViewHolder) holder).bindItem(item, position);
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public int getItemType(int position) {
        return datas.get(position) instanceof RecommendSettingSongCommonItem ? TYPE_SONG : TYPE_ITEM;
    }
}
