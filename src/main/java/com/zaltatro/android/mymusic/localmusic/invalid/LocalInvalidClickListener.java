/*
 * Handles clicks in the expanded menu of an invalid-music song row and routes them to the owning
 * AbsInvalidMusicFragment. onClick first offers the view to DataCollector, then handleClick
 * switches on the view id. The item, MV, favorite and share cases record a trace event and
 * delegate to the fragment or LocalMusicActions. The live button checks network and online state,
 * reads the cached Fanxing query result, and either leaves room entry to LiveBubbleCallback or
 * enters the room directly.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class LocalInvalidClickListener implements View.OnClickListener {
    /**
     * Package-visible so LiveBubbleCallback can reach the same fragment for navigation and
     * context.
     */
    final AbsInvalidMusicFragment fragment;

    LocalInvalidClickListener(AbsInvalidMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
            // collection failures must not block the click
        }

        handleClick(v);
    }

    public void handleClick(View v) {
        // The tag is cast before the switch, so every view routed here must carry a LocalMusic or
        // a null tag, even the live button, which does not use it.
        LocalMusic localMusic = (LocalMusic) v.getTag();
        switch (v.getId()) {
            case R.id.ky:
                // Each trace source is the list's page path with the same fixed suffix appended.
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EXPAND_ITEM_CLICK).setSource(fragment.songNameView.getPagePath() + "/展开歌曲"));
                fragment.onSongItemClick(localMusic);
                break;
            case com.zaltatro.common.R.id.btn_mv:
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EXPAND_MV_CLICK).setSource(fragment.songNameView.getPagePath() + "/展开歌曲").setSvar1("播放展开菜单"));
                LocalMusicActions.playMv(fragment, localMusic, fragment.songNameView.getDatas(), fragment.getSourcePath());
                break;
            case com.zaltatro.common.R.id.btn_fav:
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EXPAND_FAV_CLICK).setSource(fragment.songNameView.getPagePath() + "/展开歌曲"));
                // isShowTips comes from hasFav only for a ScaleAnimatorImageView and stays false
                // for any other view; the third argument tells the fragment which kind of view was
                // clicked.
                boolean isShowTips = false;
                if (v instanceof ScaleAnimatorImageView) {
                    isShowTips = ((ScaleAnimatorImageView) v).hasFav;
                }
                fragment.onFavoriteClick(localMusic, isShowTips,v instanceof ScaleAnimatorImageView );
                break;
            case com.zaltatro.common.R.id.btn_fx:
                // Network, online state and a cached query result are checked in that order, and
                // each failed check ends the click before any trace is recorded.
                if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                    fragment.showToast(R.string.c2a);
                    return;
                }

                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineTip(fragment.getContext());
                    return;
                }

                if (FanxingLiveEntry.getQueryResult() == null) {
                    return;
                }
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EXPAND_FX_CLICK).setSource(fragment.songNameView.getPagePath() + "/展开歌曲"));

                final FanxingQueryV3Result result = FanxingLiveEntry.getQueryResult();
                // The query result is read again and null-checked again, and a result with no
                // valid entry also ends the click.
                FanxingValidResult validResult = result == null ? null : result.getValidOneResult();
                if (validResult == null) {
                    return;
                }

                // TING_LOCAL_MUSIC is read as a static field, so the P1 value (track and artist
                // joined by a hyphen) and the P2 value (current hash) set here remain on that
                // shared object after this click.
                Source source = Source.TING_LOCAL_MUSIC;
                source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());

                // For type-three results, playback is reported before filtering, so it happens on
                // both the deferred and the direct path.
                if (MusicReportParams.isTypeThree(validResult.type)) {
                    FxDiversionFilterHelper.reportPlayback(validResult.userId, PlaybackServiceUtil.getDisplayName(),
                            validResult.playbackTag, PlaybackServiceUtil.getCurrentHashvalue(), validResult.roomType
                    );
                }
                // When filter returns true, the click ends here and entry is left to
                // LiveBubbleCallback, which holds this listener, the result and the source; only
                // on false is the helper reset and the room entered directly.
                if (FxDiversionFilterHelper.filter(fragment.getContext(), validResult.roomId, source,
                        new LiveBubbleCallback(this, validResult, source))) {
                    return;
                }

                FxDiversionFilterHelper.reset();

                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                // The live container fragment is opened before the room is entered, in the same
                // order LiveBubbleCallback uses.
                fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);

                // P1 and P2 are refreshed from the player just before the builder captures the
                // source.
                source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());

                String displayName = PlaybackServiceUtil.getDisplayName();
                String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
                LiveRoomEnterBuilder enterBuilder = LiveRoomEnterBuilder.obtain()
                        .setRoomId(validResult.roomId)
                        .setKugouId(validResult.kugouId)
                        .setLiveRoomType(validResult.platform == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                        .setSource(source)
                        .setOfficialChannel(validResult.isOfficialChannel());

                if (MusicReportParams.isTypeThree(validResult.type)) {
                    enterBuilder.setPlayback(validResult.userId, displayName, validResult.playbackTag, currentHashvalue);
                }
                enterBuilder.enter(fragment.getContext());
                // The click is reported with the query result only on this direct-entry path.
                TopPopReporter.reportClick(result);
                break;
            case com.zaltatro.common.R.id.btn_share:
                BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.EXPAND_SHARE_CLICK).setSource(fragment.songNameView.getPagePath() + "/展开歌曲"));
                LocalMusicActions.share(fragment, localMusic);
                break;
            default:
                break;
        }
    }
}
