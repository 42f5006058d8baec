/*
 * Shows a radio tab model as a standard RecyclerView list of radio tracks. setData copies the
 * model's track list and refreshes the list. Every row is built from one layout. On bind, each
 * holder gets the track at its position, the model and the index.
 */
package com.zaltatro.android.app.tabting.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.holder.TabtingRadioViewHolder;
import com.zaltatro.android.app.tabting.feed.model.RadioModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

public class KuqunRadioAdapter extends RecyclerView.Adapter {

    private List<RadioTrack> items = new ArrayList<>();
    private DelegateFragment fragment;
    private LayoutInflater inflater;
    /**
     * Holds the last model passed to setData. It is handed unchanged to every holder on bind.
     */
    private TabModel loader;
    private int viewType = 1;

    public KuqunRadioAdapter(DelegateFragment fragment){
        this.fragment = fragment;
        inflater = LayoutInflater.from(this.fragment.getContext());
    }

    /**
     * A null model is ignored. Otherwise the model is cast to RadioModel, and its radioList, if
     * present, replaces the current tracks. A null radioList empties the list.
     */
    public void setData(TabModel loader){
        if(loader == null){
            return;
        }
        this.loader = loader;
        List<RadioTrack> list = ((RadioModel)loader).radioList;
        items.clear();
        if(list != null){
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Public lookup that returns null for an index outside 0..size-1 instead of throwing.
     * onBindViewHolder relies on this, so a holder can be bound with a null track.
     */
    public RadioTrack getItem(int index){
        if(items != null && index >= 0 && index < items.size()){
            return items.get(index);
        }

        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types get the same TabtingRadioViewHolder and layout. The null root means the
        // XML root layout parameters are not applied.
        return new TabtingRadioViewHolder(inflater.inflate(R.layout.blr, null), fragment);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null){
            return;
        }

        ((TabtingRadioViewHolder)holder).bindItem(getItem(position), loader, position);
    }

    @Override
    public int getItemCount() {
        if(items != null){
            return items.size();
        }
        return 0;
    }
}
