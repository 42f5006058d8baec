/*
 * Holds the click listener and the Source that handleClick prepared; every room field is read
 * through clickListener.validResult when onFilter runs, not copied when the callback is built.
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

/**
 * Callback passed to FxDiversionFilterHelper.filter. If the helper takes over, onFilter
 * repeats the direct room entry from handleClick with the same Source, so the P1 set before
 * interception still applies.
 */
class MVPlaybackFragment$17$1 implements FxDiversionFilterHelper.OnFilterCallback {
    final MVPlaybackFragment$17 clickListener;
    final Source enterSource;

    MVPlaybackFragment$17$1(MVPlaybackFragment$17 clickListener, Source source) {
        this.clickListener = clickListener;
        this.enterSource = source;
    }

    @Override
    public void onFilter() {
        // This opens the same KanLiveFragmentOut page with the same new-instance flag and source
        // string as the direct path in handleClick, so both paths leave the user on the same page
        // before entering the room.
        Bundle bundle = new Bundle();
        bundle.putBoolean("flag_new_instance", true);
        bundle.putString("source", "fx_click_ting_mv_bubble");
        this.clickListener.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
        String displayName = PlaybackServiceUtil.getDisplayName();
        String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
        // A liveType of 1 maps to PC and any other value maps to MOBILE; for example, liveType 0
        // or 2 both enter as MOBILE.
        LiveRoomEnterBuilder source = LiveRoomEnterBuilder.obtain().setRoomId(this.clickListener.validResult.roomId).setKugouId(this.clickListener.validResult.kugouId).setLiveRoomType(this.clickListener.validResult.liveType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(this.enterSource);
        // Playback details are attached only for type-three reports, the same check handleClick
        // uses before its reportPlayback call.
        if (MusicReportParams.isTypeThree(this.clickListener.validResult.reportType)) {
            source.setPlayback(this.clickListener.validResult.userId, displayName, this.clickListener.validResult.playbackTag, currentHashvalue);
        }
        if (this.clickListener.validResult.isOfficialChannel()) {
            source.setOfficialChannel(true);
        }
        // The entry uses the activity of the fragment that owns the click listener.
        source.enter(this.clickListener.fragment.activity);
    }
}
