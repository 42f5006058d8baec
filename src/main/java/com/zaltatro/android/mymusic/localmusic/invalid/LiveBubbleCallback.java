/*
 * Performs a deferred live-room entry for the local-music live bubble; LocalInvalidClickListener
 * passes it to FxDiversionFilterHelper.filter. It keeps the click's listener, query result and
 * source, and when onFilter is called it opens KanLiveFragmentOut through the listener's fragment
 * and then enters the room, following the same steps as the listener's direct path.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.os.Bundle;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

class LiveBubbleCallback implements FxDiversionFilterHelper.OnFilterCallback {
    final Source source;
    final LocalInvalidClickListener listener;
    final FanxingValidResult validResult;
    LiveBubbleCallback(LocalInvalidClickListener listener, FanxingValidResult validResult, Source source) {
        this.listener = listener;
        this.validResult = validResult;
        this.source = source;
    }

    @Override
    public void onFilter() {
        // Without a result there is no room to enter, so nothing is opened.
        if (validResult == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_local_music_live_bubble");
        listener.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);

        // Display name and hash are read when the callback runs, not when the bubble was clicked.
        // A platform of 1 selects a PC room and any other value a mobile one, and playback details
        // are attached only for type-three results.
        String displayName = PlaybackServiceUtil.getDisplayName();
        String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        LiveRoomEnterBuilder enterBuilder = LiveRoomEnterBuilder.obtain()
                .setRoomId(validResult.roomId)
                .setKugouId(validResult.kugouId)
                .setLiveRoomType(validResult.platform == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                .setSource(source).setOfficialChannel(validResult.isOfficialChannel());
        if (MusicReportParams.isTypeThree(validResult.type)) {
            enterBuilder.setPlayback(validResult.userId, displayName, validResult.playbackTag, currentHashvalue);
        }
        enterBuilder.enter(listener.fragment.getContext());
    }
}
