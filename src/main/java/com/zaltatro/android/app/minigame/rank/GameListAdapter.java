/*
 * Shows a list of AppItem games in which exactly one kind of row is treated as focused, and styles
 * each row on that basis. bindItem decides focus from focusedGameId: when it is 0 the row at
 * position 0 is focused, otherwise any row whose gameId matches. The holder then shows or hides
 * the play button, label style, overlay, new badge and hint. A row click asks the RecyclerView
 * saved in onAttachedToRecyclerView to scroll to that row, so row clicks depend on the adapter
 * having been attached first. The play button launches the row's game through GameLauncher.
 */
package com.zaltatro.android.app.minigame.rank;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * @Descrip:排名界面游戏列表的adapter
 */
public class GameListAdapter extends RecyclerView.Adapter {
    /**
     * Read by getItemCount and bindItem; setItems only swaps the reference and signals no change
     * to the RecyclerView here.
     */
    private List<AppItem> items;
    /**
     * Saved on attach and used by every row click listener to scroll; it stays null until the
     * adapter is attached.
     */
    private RecyclerView recyclerView;
    /**
     * Set in bindItem to the position of the focused row each time that row is bound.
     */
    private int focusIndex = 0;
    /**
     * 0 means no game was chosen, which makes the first row the focused one.
     */
    private int focusedGameId = 0;

    GameListAdapter(List<AppItem> items) {
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    void setItems(List<AppItem> items) {
        this.items = items;
    }

    /**
     * Only stores the id; rows pick up the new focus the next time they are bound.
     */
    void setFocusedGameId(int gameId) {
        focusedGameId = gameId;
    }

    int getFocusedGameId() {
        return focusedGameId;
    }

    // -- 处理ViewHolder创建 -- //
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public GameViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bzb, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindItem((GameViewHolder) holder, pos);
    }

    /**
     * Example: with focusedGameId 0, only position 0 is focused; with 1234, the row whose gameId
     * is 1234 is focused, no row is if none matches, and every matching row is if several share
     * it.
     */
    public void bindItem(GameViewHolder holder, final int position) {
        // 未指定游戏时聚焦第一项，否则聚焦指定游戏
        boolean focusChanged = focusedGameId == 0 ? position == 0
                : focusedGameId == items.get(position).gameId;
        if (focusChanged) {
            if (focusIndex != position) {
                focusIndex = position;
            }
            DebugLog.debug("kg_miniapp", "focus index: " + position);
        }
        holder.bind(focusChanged, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // -- ViewHolder -- //
    public class GameViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView newBadge;
        private Button playButton;
        private TextView labelView;
        private View selectedOverlay;
        private TextView hintView;

        /**
         * Child views are looked up once per holder, so repeated binds of a reused holder skip
         * findViewById.
         */
        GameViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.l3a);
            newBadge = itemView.findViewById(R.id.l3d);
            playButton = itemView.findViewById(R.id.l3c);
            labelView = itemView.findViewById(R.id.l3f);
            selectedOverlay = itemView.findViewById(R.id.l3b);
            hintView = itemView.findViewById(R.id.l3e);
        }

        /**
         * Every visibility and style is set in both states on each bind, because reused holders
         * keep whatever the previous row left behind.
         */
        public void bind(boolean focusChanged, final AppItem item) {
            bindPlayButton(focusChanged, item);
            bindLabelAndIcon(focusChanged, item);
            hintView.setVisibility(item.rankActivityHintShow ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so that they never stop the scroll below.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    recyclerView.smoothScrollToPosition(getAdapterPosition());
                }
            });
        }

        /**
         * Focused rows get R.color.az at 14dp with the overlay hidden; other rows get the hint
         * colour at 11dp with the overlay shown.
         */
        private void bindLabelAndIcon(boolean focusChanged, final AppItem item) {
            labelView.setText(item.label);
            labelView
                    .setTextColor(itemView.getResources().getColor(focusChanged ? R.color.az : com.zaltatro.common.R.color.v8_edit_text_hint));
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, focusChanged ? 14 : 11);
            selectedOverlay.setVisibility(focusChanged ? View.GONE : View.VISIBLE);
            // The badge is hidden whenever rankActivityHintShow is true, so it never appears
            // together with hintView.
            newBadge.setVisibility(item.isPlayed() || item.rankActivityHintShow ? View.GONE : View.VISIBLE);
            // The same default drawable serves as placeholder and error image, so a failed icon
            // load looks like one still loading.
            com.bumptech.glide.Glide.with(iconView.getContext())
                    .load(item.iconUrl)
                    .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                    .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                    .into(iconView);
        }

        private void bindPlayButton(
                boolean focusChanged, final AppItem item) {
            // The listener is set even when the button is hidden; it captures the item bound here
            // and launches it with an empty GameRouteEntity.
            playButton.setVisibility(focusChanged ? View.VISIBLE : View.GONE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    GameLauncher.launchGame(v.getContext(), item, new GameRouteEntity());
                }
            });
        }
    }
}
