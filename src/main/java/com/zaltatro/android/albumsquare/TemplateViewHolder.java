/*
 * Holds the views of one template row and fills them in bind: thumbnail, a count range label,
 * title, hint visibility, and, for the selected row only, an overlay, a badge and a progress
 * label. A tap on the thumbnail records the click, then calls onTemplateSelected when the row was
 * selected at bind time, or getLabel otherwise.
 */
package com.zaltatro.android.albumsquare;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class TemplateViewHolder extends RecyclerView.ViewHolder {
    private final ImageView thumbnail;
    private final TextView countText;
    private final TextView titleText;
    private final ImageView overlayIcon;
    private final ImageView badgeIcon;
    private final TextView progressText;
    private View hintView;

    public TemplateViewHolder(@NonNull View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.m_x);
        countText = itemView.findViewById(R.id.ma2);
        titleText = itemView.findViewById(R.id.m_y);
        overlayIcon = itemView.findViewById(R.id.m_z);
        badgeIcon = itemView.findViewById(R.id.ma0);
        progressText = itemView.findViewById(R.id.ma1);
        hintView=itemView.findViewById(R.id.c75);
    }

    /**
     * Each bind sets a new click listener that captures this item and its selected flag. The
     * adapter position is read at click time.
     */
    public void bind(DiscoveryTagHelper item, boolean selected,int progress, TemplateAdapter.TemplateListener listener) {
        // 设置图片
        thumbnail.setImageResource(item.imageRes);

        // 设置数量和标题
        countText.setText(String.format("%d-%d张", item.count,item.total));
        titleText.setText(item.title);

        // GONE removes the hint from the layout entirely rather than just hiding it.
        hintView.setVisibility(item.hasHint()?View.VISIBLE:View.GONE);

        // 设置点击事件
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from click collection are swallowed, so the tap is still handled.
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {

                }
                handleClick(v);
            }

            private void handleClick(View v) {
                if (selected) {
                    if (listener != null) {
                        listener.onTemplateSelected(item,getAdapterPosition());
                    }
                } else {
                    if (listener != null) {
                        // The returned label is discarded.
                        listener.getLabel(item,getAdapterPosition());
                    }
                }
            }
        });

        // 根据选中状态显示/隐藏覆盖层
        if (selected) {
            overlayIcon.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // Progress is capped at the total. For example, progress 12 with total 9 shows "9/9".
            progressText.setText(String.format("%d/%d", Math.min(progress,item.total),item.total));
        } else {
            // INVISIBLE keeps the views' space, so selected and unselected rows lay out the same.
            overlayIcon.setVisibility(View.INVISIBLE);
            badgeIcon.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.INVISIBLE);
        }
    }

}
