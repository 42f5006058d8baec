/*
 * RecyclerView adapter over a list of templates. Each row is inflated into a TemplateViewHolder
 * and bound with whether it is at the selected index and with the shared maxCount as its progress.
 * Neither setter redraws the rows, so callers refresh the list after changing selection or count.
 */
package com.zaltatro.android.albumsquare;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {
    private List<DiscoveryTagHelper> templates;

    private TemplateListener listener;
    private int selectedIndex ;
    /**
     * Starts at 0, so a selected row shows 0 until setMaxCount is called.
     */
    private int maxCount=0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createTemplateViewHolder.
        bindViewHolder((TemplateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createTemplateViewHolder(viewGroup, viewType);
    }

    /**
     * Sets the loading flag on that template and redraws every row. A position outside the list
     * throws IndexOutOfBoundsException.
     */
    public void showTemplateLoading2(int position,boolean loading){
        Log.d("TemplateSelectAdaptor", "showTemplateLoading() called with: index = [" + position + "], show = [" + loading + "]");
        templates.get(position).setLoading(loading);
        notifyDataSetChanged();
    }

    interface TemplateListener {
        void onTemplateSelected(DiscoveryTagHelper ad, int adapterPosition);
        String getLabel(DiscoveryTagHelper ad, int adapterPosition);
    }
    
    public TemplateAdapter(List<DiscoveryTagHelper> templates, TemplateListener listener) {
        this.templates = templates;
        // Index 0 is selected initially, so the first template shows its overlay.
        this.selectedIndex = 0;
        this.listener = listener;
    }

    public TemplateViewHolder createTemplateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ck9, parent, false);
        return new TemplateViewHolder(view);
    }

    public void bindViewHolder(TemplateViewHolder holder, int position) {
        DiscoveryTagHelper template = templates.get(position);
        // maxCount is passed as bind's progress, where it is capped at the template's total.
        holder.bind(template, selectedIndex == position,maxCount, listener);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
