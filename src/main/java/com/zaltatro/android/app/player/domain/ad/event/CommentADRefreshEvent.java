package com.zaltatro.android.app.player.domain.ad.event;

import com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity;

/**
 * Tells the player page what became of the ad under the cover: type 1 an ad (entity) is shown,
 * 2 the ad is cleared, 3 the ad is to be hidden.
 */
public class CommentADRefreshEvent {
    public final int type;
    public final PlayerAdEntity.ADBean entity;

    public CommentADRefreshEvent(int type, PlayerAdEntity.ADBean entity) {
        this.type = type;
        this.entity = entity;
    }
}
