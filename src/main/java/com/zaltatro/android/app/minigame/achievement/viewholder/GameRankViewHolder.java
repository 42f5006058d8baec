/*
 * Fills one row of a game ranking list from a GameListBean: the game name, an icon loaded with
 * Glide, an optional segment badge and the score. Each bind replaces the row's click listener. A
 * click is first reported to DataCollector. Then the current category games are read from the
 * GameHomeManager callback's state, and the listener is told about each AppItem whose gameId
 * equals the bean's game id. The listener therefore receives an AppItem from the home state, not
 * the bean itself.
 */
package com.zaltatro.android.app.minigame.achievement.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.achievement.api.GameInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.List;
import java.util.Locale;

public class GameRankViewHolder extends RecyclerView.ViewHolder {
    private ImageView iconView;
    private TextView nameText;
    private ImageView segmentIcon;
    private TextView tagText;
    private TextView scoreText;

    public GameRankViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.kxx);
        nameText = (TextView) itemView.findViewById(R.id.kx7);
        segmentIcon = (ImageView) itemView.findViewById(R.id.kxy);
        tagText = (TextView) itemView.findViewById(R.id.kxz);
        scoreText = (TextView) itemView.findViewById(R.id.ky0);
    }

    /**
     * Runs on every bind because holders are reused: the new click listener captures this
     * position, entity and listener, replacing those of the row's previous game.
     */
    public void bind(final int position, final GameInfoEntity.DataBean.GameListBean entity, final OnGameClickListener listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View view) {
                // With no registered callback, a click does nothing beyond the collection done in
                // onClick.
                MiniGameController callback = GameHomeManager.getInstance().getCallback();
                if (callback != null) {
                    GameHomeState state = callback.getState();
                    List<AppItem> categoryGames = state.getCategoryGames();
                    // Every AppItem is checked, so duplicate entries with the same game id make
                    // the listener fire once per match; with no match the listener is not called
                    // at all.
                    for (AppItem appItem : categoryGames) {
                        if (appItem.gameId == entity.getGame_id()) {
                            listener.onGameClick(position, entity.getSegment(), appItem);
                        }
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // The click is reported before the real handler runs, and catching Throwable
                // rather than only Exception keeps even errors from reaching onClickImpl.
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                    // collection failures must not block the click
                }
                onClickImpl(view);
            }
        });

        nameText.setText(entity.getGame_name());
        // Placeholder and error use the same default drawable, so a slow load and a failed load
        // both show that image.
        Glide.with(iconView.getContext())
                .load(entity.getIcon_url())
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .into(iconView);

        int segment = entity.getSegment();
        // Only a positive segment gets a badge, taken from index 1 of the level resource array.
        // For 0 or below the badge is hidden with INVISIBLE, which keeps its layout space. Setting
        // visibility on both paths clears a badge left over from a recycled row.
        if (segment > 0) {
            int levelResources[] = LevelResourceProvider.getLevelResources(segment);
            segmentIcon.setImageResource(levelResources[1]);
            segmentIcon.setVisibility(View.VISIBLE);
        } else {
            segmentIcon.setVisibility(View.INVISIBLE);
        }

        // The locale is fixed, so the number is formatted the same way on every device; a score of
        // 1200 becomes "1200分".
        scoreText.setText(String.format(Locale.CHINA, "%d分", entity.getScore()));
    }

    /**
     * Receives the row position, the bean's segment and the AppItem matched from the home state.
     */
    public interface OnGameClickListener {
        void onGameClick(int position, int segment, AppItem appItem);
    }
}
