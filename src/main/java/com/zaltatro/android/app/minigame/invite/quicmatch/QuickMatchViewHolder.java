/*
 * View holder that shows games in a row of four cells, each cell wrapped in a GameCellHolder that
 * sets its label and loads its icon with Glide. bind casts its object to AppItem and wraps it in a
 * one-element list. bindGames then fills cells by index and hides the unused ones.
 */
package com.zaltatro.android.app.minigame.invite.quicmatch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.invite.adapter.ItemViewHolder;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Row with four fixed game cells. bind takes the row's AppItem, shown in the first cell.
 */
public class QuickMatchViewHolder extends ItemViewHolder {

    /**
     * Filled in the constructor in the order l4j, l4k, l4m, l4m's neighbours l4l and l4m, which
     * fixes which cell shows list index 0.
     */
    private List<GameCellHolder> cells = new ArrayList<>(4);

    @Override
    public void bind(Object obj) {
        // Throws ClassCastException for anything but an AppItem; QuickMatchAdapter routes only
        // AppItems to this holder.
        bindGames(Collections.singletonList((AppItem) obj));
    }

    QuickMatchViewHolder(View view) {
        super(view);
        cells.add(new GameCellHolder(view.findViewById(R.id.l4j)));
        cells.add(new GameCellHolder(view.findViewById(R.id.l4k)));
        cells.add(new GameCellHolder(view.findViewById(R.id.l4l)));
        cells.add(new GameCellHolder(view.findViewById(R.id.l4m)));
    }

    /**
     * Shows up to four games and ignores any beyond four; for example, two games leave cells 0 and
     * 1 visible and cells 2 and 3 hidden.
     */
    public void bindGames(List<AppItem> list) {
        for (int i = 0; i < cells.size(); i++) {
            if (i >= list.size()) {
                // INVISIBLE rather than GONE, so hidden cells keep their space and the row layout
                // does not shift.
                cells.get(i).view.setVisibility(View.INVISIBLE);
            } else {
                cells.get(i).view.setVisibility(View.VISIBLE);
                cells.get(i).bind(list.get(i));
            }
        }

    }

    public static class GameCellHolder {

        private View view;
        private ImageView icon;
        private TextView label;

        /**
         * kxx holds the icon and kx7 holds the label inside each cell view.
         */
        GameCellHolder(View view) {
            this.view = view;
            icon = view.findViewById(R.id.kxx);
            label = view.findViewById(R.id.kx7);
        }

        public void bind(final AppItem item) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            label.setText(item.label);
            // Uses the same default icon while loading and on failure.
            Glide.with(icon.getContext()).load(item.iconUrl).placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                    .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center).into(icon);
        }
    }
}
