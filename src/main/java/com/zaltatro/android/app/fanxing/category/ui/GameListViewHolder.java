/*
 * Shows a horizontal row of game entries inside a parent list and forwards a tap on an entry to a
 * GameClickListener. The constructor sets up the inner RecyclerView and computes itemWidth once.
 * setGames keeps only the SubGameEntity objects from a raw list and hands them to the inner
 * GameAdapter. Each GameViewHolder reads the outer itemWidth and listener fields, so the listener
 * may be set before or after binding; it is looked up when the click happens.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.category.entity.SubGameEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播广场游戏列表view holder
 */
public class GameListViewHolder extends RecyclerView.ViewHolder {

    private HScrollFixRecyclerView gameList; // 游戏列表
    private GameAdapter adapter; // 游戏列表的adapter
    private GameClickListener listener;
    private int itemWidth; // 游戏item view的宽度

    public GameListViewHolder(View itemView) {
        super(itemView);
        gameList = itemView.findViewById(R.id.g51);
        gameList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The flag starts on here, and setGames later resets it from the number of entries.
        gameList.setDisallowIntercept(true);
        gameList.setFocusableInTouchMode(false);
        gameList.requestFocus();
        adapter = new GameAdapter();
        gameList.setAdapter(adapter);
        // Five entries share the screen width minus 70dp, with 1px taken off each; for example a
        // 1080px screen at density 3 gives (1080 - 210) / 5 - 1 = 173px.
        itemWidth = (DisplayUtils.getScreenWidth(itemView.getContext()) - DisplayUtils.dip2px(itemView.getContext(), 70f)) / 5 - 1;
    }

    /**
     * A null list, or a list with no SubGameEntity elements, gives the adapter an empty list;
     * elements of any other type are dropped silently.
     */
    public void setGames(List games) {
        // This local variable hides the field of the same name, which is why the field is reached
        // as this.gameList below.
        List<SubGameEntity> gameList = new ArrayList<>();
        if (games != null) {
            for (Object o : games) {
                if (o instanceof SubGameEntity) {
                    SubGameEntity entity = (SubGameEntity) o;
                    gameList.add(entity);
                }
            }
        }
        adapter.setGames(gameList);
        // The flag is on only when there are more than five entries, which is more than the row
        // width set in the constructor holds.
        this.gameList.setDisallowIntercept(gameList.size() > 5);
    }

    public void setOnGameClickListener(GameClickListener listener) {
        this.listener = listener;
    }

    private class GameAdapter extends RecyclerView.Adapter {

        private List<SubGameEntity> games;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because every holder comes from createHolder.
            bindHolder((GameViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public GameViewHolder createHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.w2, parent, false));
        }

        public void bindHolder(GameViewHolder holder, int position) {
            // When the position is out of range, the holder keeps whatever it showed before.
            if (games != null && position >= 0 && position < games.size()) {
                holder.bind(games.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return games != null ? games.size() : 0;
        }

        public void setGames(List<SubGameEntity> games) {
            this.games = games;
            // The whole row is redrawn; the list is stored as given, not copied.
            notifyDataSetChanged();
        }
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public GameViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.g52);
            nameView = itemView.findViewById(R.id.g53);

            // The icon is made square at itemWidth, but only when the inflated view already has
            // layout params.
            ViewGroup.LayoutParams iParams = iconView.getLayoutParams();
            if (iParams != null) {
                iParams.width = itemWidth;
                iParams.height = itemWidth;
            }
            iconView.setLayoutParams(iParams);

            ViewGroup.LayoutParams vParams = itemView.getLayoutParams();
            if (vParams != null) {
                // Only the width is forced; the item's height stays as the layout sets it.
                vParams.width = itemWidth;
            }
            itemView.setLayoutParams(vParams);

        }

        public void bind(final SubGameEntity game) {
            // A null game leaves the previous text and icon in place, but it still gets a click
            // listener that passes null to the callback.
            if (game != null) {
                nameView.setText(game.subName);
                RequestManager.with(itemView.getContext())
                        .load(game.icon)
                        .setPlaceholderResId(R.drawable.of)
                        .into(iconView);
                // The entry with subId 0 logs an exposure event every time it is bound, not just
                // once.
                if (game.subId == 0) {
                    //全部主播游戏
                    UmsAgent.onEventWithId(itemView.getContext(), "fx_game_4968_allhero_exposure");
                }
            }
            // A new listener is set on each bind, replacing the old one, so a click always reports
            // the game bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure in click tracking is swallowed, so the game callback below still
                    // runs.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {

                    }
                    handleClick(v);
                }

                public void handleClick(View v) {
                    if (listener != null) {
                        listener.onGameClick(game);
                    }
                }

            });
        }
    }


    /**
     * 游戏列表点击的回调监听
     */
    public interface GameClickListener {
        void onGameClick(SubGameEntity game);
    }
}
