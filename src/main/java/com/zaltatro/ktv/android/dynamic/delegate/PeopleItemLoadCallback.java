/*
 * Receives the module factory emitted to it and opens detailed opus playback for one nearby
 * person, using the captured opus id, that player's id and the context held by the click
 * listener's delegate, with fixed arguments 7 and false.
 */
package com.zaltatro.ktv.android.dynamic.delegate;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.level.KtvDialogFactory;

import rx.functions.Action1;

class PeopleItemLoadCallback implements Action1 {
    final NearbyPeopleItemClickListener listener;
    final long opusId;
    final PlayerBase player;

    PeopleItemLoadCallback(NearbyPeopleItemClickListener listener,
                           long opusId, PlayerBase player) {
        this.listener = listener;
        this.opusId = opusId;
        this.player = player;
    }

    @Override
    public void call(Object o) {
        openOpusProfile((KtvDialogFactory) o);
    }

    public void openOpusProfile(KtvDialogFactory factory) {
        factory.getKtvTarget().startPlayOpusDetailed(listener.delegate.context, opusId, player.getPlayerId(), 7, false);
    }
}
