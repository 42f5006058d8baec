/*
 * Trailing tile of the photo grid. It shows how many photos are chosen out of the limit and, when
 * tapped, asks the listener to add photos. PhotosAdapter creates it for view type 2 and binds the
 * count. Each tap is reported to DataCollector before onAddClick runs.
 */
package com.zaltatro.android.albumsquare.photos;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class CountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView countText;
    private ImageView addIcon;
    private PhotoItemListener listener;

    public CountViewHolder(View itemView, PhotoItemListener listener) {
        super(itemView);
        countText = itemView.findViewById(R.id.g_l);
        addIcon = itemView.findViewById(R.id.g_k);
        //滤镜颜色
        addIcon.setColorFilter(Color.parseColor("#6F6F6F"));
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bindCount(int current, int max) {
        // With 4 photos and a limit of 9, the label reads 4/9.
        countText.setText(String.format("%d/%d", current, max));
    }

    public void onAddClick(View view) {
        if (listener != null) {
            listener.onAddPhoto(getAdapterPosition());
        }
    }

    @Override
    public void onClick(View view){
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onAddClick(view);
    }
}
