/*
 * RecyclerView adapter that shows an array of DiscoveryTagHelper gradient swatches, marks one
 * selected position, and reports clicks to the listener. The constructor computes a single padding
 * from the screen size so that five and a half 33dp items with 11 gaps fill the width less 16dp
 * margins. setSelectedPosition rebinds every row, so the mark moves in one step.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.app.deskwidget.widget.RoundBgImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class DeskWidgetPickerAdapter extends RecyclerView.Adapter {
    private Context context;
    private DiscoveryTagHelper[] items;
    private DeskWidgetPickerAdapter.OnItemClickListener listener;
    /**
     * -1 matches no position, so nothing starts selected.
     */
    private int selectedPosition = -1;
    private int itemSpacing;

    public DeskWidgetPickerAdapter(Context context, DiscoveryTagHelper[] items) {
        this.context = context;
        this.items = items;
        // spacing around each item, derived from the usable width minus the item sizes
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        int widthSize = screenWidth - 2 * DisplayUtils.dip2px(context, 16);
        boolean isScreenLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape, the screen height is used in place of the width.
        if (isScreenLandscape) {
            widthSize = screenHeight - 2 * DisplayUtils.dip2px(context, 16);
        }
        // Example: 1080px wide at 3px per dp gives 16dp = 48 and 33dp = 99, so widthSize = 1080 -
        // 96 = 984, and (984 - 495 - 49) / 11 = 40.
        itemSpacing = (widthSize - 5 * DisplayUtils.dip2px(context, 33) - DisplayUtils.dip2px(context, 33) / 2) / 11;
        int initialHeight = 2 * itemSpacing + DisplayUtils.dip2px(context, 33);
        // If one item with spacing above and below (e.g. 2*40 + 99 = 179px) is taller than
        // dimension g7, the width is halved and the spacing recomputed with the same formula.
        if (initialHeight > context.getResources().getDimensionPixelOffset(R.dimen.g7)) {
            widthSize = (widthSize / 2);
            itemSpacing = (widthSize - 5 * DisplayUtils.dip2px(context, 33) - DisplayUtils.dip2px(context, 33) / 2) / 11;
        }
    }

    public void setOnItemClickListener(DeskWidgetPickerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row, so the old mark is cleared as the new one is set.
        notifyDataSetChanged();
    }

    public DeskWidgetPickerAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new DeskWidgetPickerAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bx0, parent, false));
    }

    public void bindItem(final DeskWidgetPickerAdapter.ItemViewHolder holder, final int position) {
        final DiscoveryTagHelper item = items[position];
        // The same spacing is applied on all four sides, so the gap between neighbours is twice
        // itemSpacing.
        holder.rootView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        holder.thumbnail.setBgColors(item.getStartColor(), item.getEndColor());
        if (selectedPosition == position) {
            holder.thumbnail.setPick(true);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setPick(false);
            holder.selectedMark.setVisibility(View.GONE);
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed, so they never stop the listener from being
                // called.
                try { DataCollector.getInstance().trackClick(v); } catch (Throwable ignored) {}
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItem((DeskWidgetPickerAdapter.ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list rather than failing.
        return items == null ? 0 : items.length;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        RoundBgImageView thumbnail;
        ImageView selectedMark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ksd);
            thumbnail = (RoundBgImageView) itemView.findViewById(R.id.kse);
            selectedMark = (ImageView) itemView.findViewById(R.id.ksf);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DiscoveryTagHelper item);
    }
}
