/*
 * Runs when the diversion filter calls back for a held-back live room click. It opens
 * KanLiveFragmentOut as a new instance with the MV bubble source, then builds and enters the live
 * room for the data held by this$1, using the Source passed in.
 */
package com.zaltatro.android.mv;

import android.os.Bundle;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

class ChildMVPlaybackFragment$17$1 implements FxDiversionFilterHelper.OnFilterCallback {
    final Source source;
    final ChildMVPlaybackFragment$17 this$1;

    ChildMVPlaybackFragment$17$1(final ChildMVPlaybackFragment$17 this$1, final Source val$source) {
        this.this$1 = this$1;
        this.source = val$source;
    }

    @Override
    public void onFilter()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_mv_bubble");
        this.this$1.this$0.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        String currentProgramId = PlaybackServiceUtil.getDisplayName();
        String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        // A platform value of 1 selects the PC room type; any other value selects MOBILE.
        LiveRoomEnterBuilder liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(this.this$1.val$v.roomId).setKugouId(this.this$1.val$v.kugouId).setLiveRoomType(this.this$1.val$v.platform == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(this.source);
        // Playback details are attached only for type-three reports, using the current display
        // name and hash value.
        if (MusicReportParams.isTypeThree(this.this$1.val$v.reportType)) {
            liveRoomEnterBuilder.setPlayback(this.this$1.val$v.userId, currentProgramId, this.this$1.val$v.playbackTag, currentHashvalue);
        }
        if (this.this$1.val$v.isOfficialChannel()) {
            liveRoomEnterBuilder.setOfficialChannel(true);
        }
        liveRoomEnterBuilder.enter(this.this$1.this$0.activity);
    }
}
