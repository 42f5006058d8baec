/*
 * Shows a game's icon and name in a feed row and, on tap, records the click and opens the game
 * either in the mini-game manager fragment or in a web page. bind caches the entity and feed
 * model. onItemClick needs both, labels and reports the click only for GameCenterModel items, and
 * then hands off to openGame, which chooses the destination from the entity's jump type.
 */
package com.zaltatro.android.app.tabting.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.minigame.api.GameContentEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.GameCenterModel;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class GameViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private DelegateFragment fragment;
    private final KGCornerImageView iconView;
    private final TextView nameView;

    private GameContentEntity entity;
    private TabModel item;
    private int position;

    public GameViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(this);
        iconView = (KGCornerImageView) itemView.findViewById(R.id.jzd);
        nameView = (TextView) itemView.findViewById(R.id.jzf);

    }

    public void bind(GameContentEntity entity, TabModel item, int position) {
        this.item = item;
        this.entity = entity;
        this.position = position;

        // A null entity leaves the previous icon and name on screen, and taps on the row do
        // nothing.
        if (this.entity == null) {
            return;
        }

        com.bumptech.glide.Glide.with(fragment.getContext()).load(this.entity.getIcon_url())
            .centerCrop()
            .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
            .into(iconView);

        nameView.setText(entity.getGame_name());
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        if (entity != null && item != null) {

            // The game name is copied into the model's label before tracking, so the report names
            // the game tapped. Other model types navigate without this report.
            if (item instanceof GameCenterModel) {
                GameCenterModel clickItem = (GameCenterModel) item;
                clickItem.label = entity.getGame_name();
                TingTrackUtils.trackClick(clickItem, "", "");
            }
            openGame(view, entity);
        }
    }

    private void openGame(View view, GameContentEntity entity) {
        // Only an exact, case-sensitive "play" opens the native manager; null or any other value
        // falls through to the web page. The null check comes first to avoid calling equals on
        // null.
        if (entity.getJump_type() != null && entity.getJump_type().equals("play")) {
            // AppItem is built positionally from the entity, with the literal 0 and empty strings
            // filling the remaining constructor arguments.
            AppItem appItem = new AppItem(entity.getGame_type(), 0,
                    entity.getGame_id(), entity.getPlayers(),
                    entity.getGame_url(), entity.getIcon_url(), "",
                    entity.getGame_name(), entity.getDetail(), "", entity.getOs_ver());
            Bundle bundle = new Bundle();
            // The manager fragment gets the game as a parcelable under the key intent_game.
            bundle.putParcelable("intent_game", appItem);

            fragment.startFragment(MgrFragment.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", entity.getGame_url());


            // The web path goes through FragmentLauncher instead of the host fragment and passes
            // only the game URL under web_url.
            FragmentLauncher.launch(KGFelxoWebFragment.class, bundle);
        }
    }
}
