/*
 * Runs after the live diversion filter passes. It opens the live host fragment from recent with a
 * fresh-instance flag, then builds a room-entry request from the validated result and source. For
 * type-three report types it also attaches the current track's name and hash, and it enters the
 * room with the outer fragment's context.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.os.Bundle;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

class BaseLocalMusicListFragment$13$1 implements FxDiversionFilterHelper.OnFilterCallback {
    final BaseLocalMusicListFragment$13 this$1;
    final FanxingValidResult val$validResult;
    final Source val$source;

    BaseLocalMusicListFragment$13$1(BaseLocalMusicListFragment$13 this$1, FanxingValidResult validResult, Source source) {
        this.this$1 = this$1;
        this.val$validResult = validResult;
        this.val$source = source;
    }

    @Override
    public void onFilter() {
        // With no validated result, neither the host fragment nor the room is opened.
        if (this.val$validResult == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_local_music_live_bubble");
        this.this$1.this$0.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        String displayName = PlaybackServiceUtil.getDisplayName();
        String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        // A platform value of 1 selects the PC room type. Any other value selects MOBILE.
        LiveRoomEnterBuilder liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(this.val$validResult.roomId).setKugouId(this.val$validResult.kugouId).setLiveRoomType((this.val$validResult.platform == 1) ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(this.val$source).setOfficialChannel(this.val$validResult.isOfficialChannel());
        // The playback details, which are the user id, the current track's display name, the extra
        // info and its hash, are added only for type-three report types.
        if (MusicReportParams.isTypeThree(this.val$validResult.reportType)) {
            liveRoomEnterBuilder.setPlayback(this.val$validResult.userId, displayName, this.val$validResult.extraInfo, currentHashvalue);
        }
        liveRoomEnterBuilder.enter(this.this$1.this$0.getContext());
    }
}
