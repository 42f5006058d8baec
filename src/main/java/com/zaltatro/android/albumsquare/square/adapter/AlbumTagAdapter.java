/*
 * Shows a list of tag entities as rounded pill items and keeps exactly one adapter position
 * highlighted with a filled background and white text, while the others get a light fill and gray
 * text. Every holder reads and writes the shared selectedPosition field. A click reports the tag
 * index to the callback, moves selectedPosition, and rebinds the old and new rows so the highlight
 * follows the tap. setTags swaps the list and redraws every row, but it leaves selectedPosition
 * unchanged.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.entity.AlbumTagEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

public class AlbumTagAdapter extends KGRecyclerView.Adapter {

    private List<AlbumTagEntity> tags;
    /**
     * Index 0 is the fill for unselected items and index 1 is the fill for the selected item; both
     * strings are parsed on every bind.
     */
    private final String[] tabColors = new String[]{"#f2f5f9", "#0090ff"};

    /**
     * Starts at 1, so before any click the row at adapter position 1 is highlighted, not the first
     * row. It holds raw adapter positions, the same values bindTag compares against.
     */
    private int selectedPosition = 1;

    /**
     * Converts 15dp to pixels once, using the application context; at a density of 2.0 that is
     * about 30px.
     */
    private int cornerRadius = DisplayUtil.dip2px(KGCommonApplication.getContext(), 15.0f);

    private AlbumContentCallback tagClickListener;

    public AlbumTagAdapter(List<AlbumTagEntity> tags) {
        this.tags = tags;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws every row.
     */
    public void setTags(List<AlbumTagEntity> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        return new TagViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cw, viewGroup, false));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        viewHolder.refresh(tags.get(position), position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the constructor may be given null.
        return tags == null ? 0 : tags.size();
    }

    public void setTagClickListener(AlbumContentCallback tagClickListener) {
        this.tagClickListener = tagClickListener;
    }


    public class TagViewHolder extends KGRecyclerView.ViewHolder {

        private TextView tabNameView;

        @Override
        public void refresh(Object entity, int position) {
            AlbumTagEntity tagEntity = (AlbumTagEntity) entity;
            bindTag(tagEntity, position);
        }

        public TagViewHolder(View itemView) {
            super(itemView);

            tabNameView = (TextView) itemView.findViewById(R.id.eyi);
        }

        public void bindTag(AlbumTagEntity albumTagEntity, int position) {
            // Passes the live adapter position to the base refresh, not the position argument.
            super.refresh(albumTagEntity, getAdapterPosition());
            // A fresh drawable is built on every bind, so rows never share one mutable background.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(cornerRadius);
            if (getAdapterPosition() == selectedPosition) {
                gradientDrawable.setColor(Color.parseColor(tabColors[1]));
                tabNameView.setTextColor(Color.WHITE);
            } else {
                gradientDrawable.setColor(Color.parseColor(tabColors[0]));
                tabNameView.setTextColor(tabNameView.getContext().getResources()
                        .getColor(com.zaltatro.common.R.color.album_square_gray400));
            }
            itemView.setBackground(gradientDrawable);

            tabNameView.setText(albumTagEntity.getTab_name());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                        // click tracking must never break the click itself
                    }

                    // Selection only moves when a listener is set; without one a click does
                    // nothing beyond tracking.
                    if (tagClickListener != null) {
                        // The callback gets the adapter position minus the recycler view's
                        // headerAreaCount(). For example, adapter position 3 with 1 header reports
                        // 2, while selectedPosition below stores the unadjusted 3.
                        tagClickListener.onTagSelected(getAdapterPosition()
                                - AlbumTagAdapter.this.getRecyclerView().headerAreaCount());
                        // The old value is saved before it is overwritten so both rows can be
                        // rebound. Clicking the selected row again notifies that same row twice.
                        int oldPosition = selectedPosition;
                        selectedPosition = getAdapterPosition();
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(selectedPosition);
                    }
                }
            });
        }
    }
}
