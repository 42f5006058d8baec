/*
 * Lists RadioTrack entries from a RadioModel in a KGRecyclerView, one RadioViewHolder per row.
 * setDataSource copies the model's radio list into the adapter's own list and refreshes.
 * onBoundViewHolder gives each holder its track, the model and the position. getRadio is public
 * and reads the same copy with a bounds check.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.RadioViewHolder;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RadioItemAdapter extends KGRecyclerView.Adapter {
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * Kept so every bound holder receives the model that supplied the tracks.
     */
    private TabModel dataSource;
    private List<RadioTrack> radios = new ArrayList<>();
    private int itemType = 1;

    public RadioItemAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * 设置数据源
     * @param dataSource　数据源
     */
    public void setDataSource(TabModel dataSource) {
        // A null data source leaves the current list and model unchanged, and no refresh is sent.
        if (dataSource == null) {
            return;
        }

        this.dataSource = dataSource;
        // The data source is cast straight to RadioModel, so callers must pass that subtype.
        RadioModel model = (RadioModel) dataSource;
        List<RadioTrack> models = model.radioList;
        // Cleared first, so a model whose radio list is null leaves the adapter empty and showing
        // no rows.
        radios.clear();
        if (models != null) {
            radios.addAll(models);
        }
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int position) {
        // Every row uses the same layout and holder type; the position argument is not consulted.
        KGRecyclerView.ViewHolder holder = new RadioViewHolder(inflater.inflate(R.layout.blv, null), fragment);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;
        RadioViewHolder vHolder = (RadioViewHolder) holder;
        vHolder.bind(getRadio(position), dataSource, position);
    }

    @Override
    public int getCount() {
        if (radios != null)
            return radios.size();
        return 0;
    }

    public RadioTrack getRadio(int position) {
        // Returns null for a position outside the list instead of throwing.
        if (radios != null && position >= 0 && position < radios.size()) {
            return radios.get(position);
        }
        return null;
    }
}
