/*
 * Horizontal strip of activity titles in which at most one entry is selected. setTitles fills the
 * list with no selection, while setSelectedActivity shows a single given activity, preselects it
 * and locks the selection so taps stop changing it. A tap on an unlocked item toggles it in the
 * adapter, rebinds every row and reports the tapped activity to the listener;
 * getSelectedCircleActivity reads the current choice back. Text and rounded background colours
 * come from SkinManager2 on each bind.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.musiccircle.BaseItemAdapter;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleActivitiesView extends RecyclerView {

    private ActivityAdapter adapter = null;
    private OnActivitySelectedListener listener = null;

    public CircleActivitiesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupAdapter();
    }

    public CircleActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter();
    }

    /**
     * Called from both constructors, so adapter is non-null for every other method.
     */
    public void setupAdapter() {
        adapter = new ActivityAdapter();
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setSelectedActivity(DynamicActivityEntity selectedActivity) {
        adapter.activities.clear();
        if (selectedActivity != null) {
            adapter.selectedPosition = 0;
            adapter.activities.add(selectedActivity);
            // The lock is set only here and never cleared, so later setTitles calls still show
            // titles but they cannot be selected. A null activity just empties the list and leaves
            // selectedPosition and the lock unchanged.
            adapter.selectionLocked = true;
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isSelectionLocked() {
        return adapter.selectionLocked;
    }

    public void setTitles(List<DynamicActivityEntity> titles) {
        adapter.activities.clear();
        // Resets the selection but keeps the lock; a null list leaves the strip empty.
        adapter.selectedPosition = -1;
        if (titles != null) {
            adapter.activities.addAll(titles);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when the list is empty or nothing is selected, including after a tap that
     * deselected the current item.
     */
    public DynamicActivityEntity getSelectedCircleActivity() {
        if (adapter.activities.size() > 0
                && adapter.selectedPosition >= 0 && adapter.selectedPosition < adapter.activities.size()) {
            return adapter.activities.get(adapter.selectedPosition);
        } else {
            return null;
        }
    }

    public void setOnActivitySelectedListener(OnActivitySelectedListener listener) {
        this.listener = listener;
    }

    private class ActivityViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;
        public TextView titleView;

        public ActivityViewHolder(View view) {
            super(view);
            // The layout's root must be a FrameLayout holding a TextView with id e30, or these
            // casts fail.
            container = (FrameLayout) view;
            titleView = (TextView) view.findViewById(R.id.e30);
        }
    }

    private class ActivityAdapter extends BaseItemAdapter {

        private List<DynamicActivityEntity> activities = new ArrayList<>();
        /**
         * -1 means no selection; any other value is an index into activities.
         */
        private int selectedPosition = -1;
        private boolean selectionLocked = false;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ActivityViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ActivityViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cn_, parent, false);
            return new ActivityViewHolder(view);
        }

        /**
         * Returns null for an empty list or an out-of-range position instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            return CollectionUtils.isEmpty(activities)
                    || position < 0 || position >= activities.size() ? null : activities.get(position);
        }

        public void bindItem(ActivityViewHolder vh, final int position) {
            vh.titleView.setText(activities.get(position).getTitle());
            // The listener keeps the position from this bind; it stays correct because every
            // selection change calls notifyDataSetChanged and rebinds all rows.
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().track(view);
                    } catch (Throwable e) {
                    }
                    onItemClicked(view);
                }

                public void onItemClicked(View view) {
                    if (selectionLocked) {
                        return;
                    }
                    // A tap on the selected item clears it, yet the listener below is still called
                    // with that activity, so it hears of both selecting and deselecting taps.
                    toggleSelection(position);
                    // Rebinds all rows so the previously selected one also loses its colours.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onActivitySelected(activities.get(position));
                    }
                }
            });

            boolean isSelected = selectedPosition == position;
            SkinManager2 sm = SkinManager2.getInstance();
            GradientDrawable drawable = null;
            // Selected text uses the COMMON_WIDGET colour; the others use PRIMARY_TEXT at half
            // alpha.
            vh.titleView.setTextColor(
                    isSelected
                            ? sm.getColor(SkinColorType.COMMON_WIDGET)
                            : CommentSkinColors.applyAlpha(sm.getColor(SkinColorType.PRIMARY_TEXT), 0.5));
            // Reuses the title's GradientDrawable when present, so a recycled holder gets no new
            // drawable; both colour branches below are always set, so no stale colour survives
            // recycling.
            Drawable background = vh.titleView.getBackground();
            if (background != null && background instanceof GradientDrawable) {
                drawable = (GradientDrawable) background;
            } else {
                drawable = new GradientDrawable();
            }

            drawable.setCornerRadius(DisplayUtils.dpToPx(13));
            // The selected background is COMMON_WIDGET at 0.06 alpha, otherwise the BOLD_LINE
            // colour, with a 13dp corner radius either way.
            drawable.setColor(isSelected
                    ? CommentSkinColors.applyAlpha(sm.getColor(SkinColorType.COMMON_WIDGET), 0.06)
                    : sm.getColor(SkinColorType.BOLD_LINE));
            vh.titleView.setBackground(drawable);
        }

        @Override
        public int getItemCount() {
            return activities.size();
        }

        /**
         * Tapping the selected position again clears it to -1; any other tap moves the selection
         * there.
         */
        public void toggleSelection(int position) {
            if (position == selectedPosition) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
            }
        }
    }

    public interface OnActivitySelectedListener {

        void onActivitySelected(DynamicActivityEntity activity);

    }

}
