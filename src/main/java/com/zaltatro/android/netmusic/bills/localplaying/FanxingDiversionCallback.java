/*
 * Runs the deferred live-room entry for a live-bubble click once the diversion filter calls back.
 * onFilter first opens KanLiveFragmentOut as a new instance with a fixed source tag. It then
 * builds a LiveRoomEnterBuilder from the stored valid result and Source and enters the room with
 * the owning controller's context. The ItemClickListener is held only to reach that controller's
 * fragment and context.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.os.Bundle;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

class FanxingDiversionCallback implements FxDiversionFilterHelper.OnFilterCallback {
    final ItemClickListener listener;
        final FanxingValidResult validResult;
        final Source source;

        FanxingDiversionCallback(ItemClickListener owner, FanxingValidResult fanxingValidResult, Source source) {
            this.listener = owner;
            this.validResult = fanxingValidResult;
            this.source = source;
        }

        @Override
        public void onFilter() {
            // With no valid result there is no room id to enter, so nothing is opened.
            if (this.validResult == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag_new_instance", true);
            bundle.putString("source", "fx_click_ting_local_music_live_bubble");
            this.listener.owner.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
            // Song name and hash are read when onFilter runs, so they follow the song playing at
            // that moment, not at the time of the click.
            String songName = PlaybackServiceUtil.getDisplayName();
            String hashValue = PlaybackServiceUtil.getCurrentHashvalue();
            // liveMode 1 selects LiveRoomType.PC; any other value, 0 included, selects MOBILE.
            LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setRoomId(this.validResult.roomId).setKugouId(this.validResult.kugouId).setSource(this.source).setLiveRoomType(this.validResult.liveMode == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setOfficialChannel(this.validResult.isOfficialChannel());
            // Playback details are attached only when MusicReportParams.isTypeThree accepts the
            // diversion type; other types enter the room without them.
            if (MusicReportParams.isTypeThree(this.validResult.diversionType)) {
                builder.setPlayback(this.validResult.userId, songName, this.validResult.songInfo, hashValue);
            }
            builder.enter(this.listener.owner.context);
        }
}
