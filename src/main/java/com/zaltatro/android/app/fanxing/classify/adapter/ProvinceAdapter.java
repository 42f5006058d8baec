/*
 * Lists provinces by name in a RecyclerView and keeps one of them marked as selected. A click
 * compares its row with selectedPosition. It moves the selected styling from the name view tracked
 * in selectedView to the clicked one, then reports the province, its position and whether the
 * selection changed. Binding reapplies the selected or unselected style so recycled rows match
 * selectedPosition.
 */
package com.zaltatro.android.app.fanxing.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.classify.convert.TabStyleHelper;
import com.zaltatro.android.app.fanxing.classify.entity.Province;
import com.zaltatro.android.remix.R;

import java.util.List;

/**
 * 省份列表 RecyclerView 适配器
 */
public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Province> provinces;
    /**
     * -1 means no province is selected; any other value is a list index.
     */
    private int selectedPosition = -1;

    private OnProvinceSelectedListener listener;

    /** 省份选中回调 */
    public interface OnProvinceSelectedListener {
        /**
         * @param item     被选中的省份
         * @param position 原始列表中的位置
         * @param changed  是否与上次选中位置不同
         */
        void onProvinceSelected(Province item, int position, boolean changed);
    }

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    public void setProvinces(List<Province> list) {
        this.provinces = list;
        // Rebinds every row; selectedPosition is kept, so it may now point at a different province
        // in the new list.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Does not rebind rows; the new value takes effect on the next bind or click.
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnProvinceSelectedListener(OnProvinceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProvinceViewHolder(parent, viewType);
    }

    /**
     * Name view that currently carries the selected style, so the next selection change can
     * unstyle it without a rebind.
     */
    private View selectedView;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProvinceViewHolder((ProvinceViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return provinces != null ? provinces.size() : 0;
    }

    /** 省份 ViewHolder */
    public static class ProvinceViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.g0k);
        }
    }

    public ProvinceViewHolder createProvinceViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ui, parent, false);
        return new ProvinceViewHolder(view);
    }

    public void bindProvinceViewHolder(ProvinceViewHolder holder, int position) {
        // Rejects positions outside the list, which also covers a call while provinces is null.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        Province item = provinces.get(position);

        holder.nameView.setText(item.getAreaName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Example: with row 2 selected, clicking row 5 gives changed true, unbolds row 2's
                // name and bolds row 5's. Clicking row 5 again gives changed false and only calls
                // the listener.
                boolean changed = position != selectedPosition;
                if (changed) {
                    selectedPosition = position;
                    if(selectedView != null){
                        TabStyleHelper.setViewSelected(selectedView, false);
                    }
                    TabStyleHelper.setTabSelected(holder.nameView, true);
                    selectedView = holder.nameView;
                }
                // The listener runs on every click, changed or not, so a repeated tap is still
                // reported.
                if (listener != null) {
                    listener.onProvinceSelected(item, position, changed);
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the selection logic in handleClick always
                // runs.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        // Styled both ways because the holder may have been recycled from a row that was selected.
        if (position == selectedPosition) {
            selectedView = holder.nameView;
            TabStyleHelper.setTabSelected(holder.nameView, true);
        } else {
            TabStyleHelper.setTabSelected(holder.nameView, false);
        }

    }

}
