/*
 * Handles clicks on the buttons of an expanded local-music row, branching on the clicked view's id
 * to comments, MV playback, favorites, sharing, an operation menu or entry into a live room.
 * onClick first hands the view to the DataCollector, then handleClick reads the LocalMusic from
 * the view's tag and picks a branch. Most branches first send an EasyTraceTask whose source is the
 * adapter's page source plus a fixed suffix. The live-room branch reads the cached
 * FanxingLiveEntry query result and the current playback state, then either lets the diversion
 * filter take over through a BaseLocalMusicListFragment$13$1 callback or enters the room directly.
 */
package com.zaltatro.android.mymusic.localmusic;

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

class BaseLocalMusicListFragment$13 implements View.OnClickListener {
    /**
     * The owning fragment, which gives every branch its context, adapter, navigation and dialogs.
     */
    final BaseLocalMusicListFragment this$0;

    BaseLocalMusicListFragment$13(BaseLocalMusicListFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * The view's tag must be a LocalMusic. Any id not listed returns without action.
     */
    public void handleClick(View view) {
        // The cast runs before the switch, so a tag that is not a LocalMusic throws even for an id
        // that falls to the default branch, while a null tag is passed on as a null track.
        LocalMusic localMusic = (LocalMusic) view.getTag();
        // Declared outside the switch because only the favorites branch assigns it.
        boolean isChecked;
        switch (view.getId()) {
            default:
                return;
            case R.id.c7c:
                // Passes the row's track to the fragment's accessor, with no trace sent first.
                BaseLocalMusicListFragment.access$22700(this.this$0, localMusic);
                return;
            case R.id.ku:
            case com.zaltatro.common.R.id.btn_comment_count:
                // Two ids share this branch, and neither sends a trace.
                this.this$0.showComments(localMusic);
                return;
            case com.zaltatro.common.R.id.btn_mv:
            case R.id.bu1:
                BackgroundServiceUtil.trace(new EasyTraceTask(this.this$0.getContext(), EasyTraceEvent.LOCAL_MUSIC_EXPAND_MV).setSource(this.this$0.adapter.getPageSource() + "/展开歌曲").setSvar1("播放展开菜单"));
                // The adapter's full list and the fragment's source path go along with the chosen
                // track.
                LocalMusicActions.playMv(this.this$0, localMusic, this.this$0.adapter.getDatas(), this.this$0.getSourcePath());
                return;
            case com.zaltatro.common.R.id.btn_fx:
                // The checks run in order: network, then online mode, then a cached query result.
                // The trace is sent only after all three pass.
                if (!DisplayUtils.isNetworkAvailable(this.this$0.getApplicationContext())) {
                    this.this$0.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(this.this$0.getContext());
                    return;
                }
                if (FanxingLiveEntry.getQueryResult() == null) {
                    return;
                }
                EasyTraceTask fxTraceTask = new EasyTraceTask(this.this$0.getContext(), EasyTraceEvent.LOCAL_MUSIC_EXPAND_FX_LIVE);
                fxTraceTask.setSource(this.this$0.adapter.getPageSource() + "/展开歌曲");
                BackgroundServiceUtil.trace(fxTraceTask);
                // The result is read a second time after the trace, and this second read is the
                // one checked for null below.
                FanxingQueryV3Result result = FanxingLiveEntry.getQueryResult();
                // A missing result, or one with no valid entry, ends the click without entering.
                final FanxingValidResult validResult = (result == null) ? null : result.getValidOneResult();
                if (validResult == null) {
                    return;
                }
                // The same source object goes to the filter callback, so values set on it before
                // filtering are the ones the callback sees.
                final Source source = Source.TING_LOCAL_MUSIC;
                if (MusicReportParams.isTypeThree(validResult.reportType)) {
                    // Runs before filtering, so for report type three the playback report is sent
                    // whether or not the click is intercepted.
                    FxDiversionFilterHelper.reportPlayback(validResult.userId, PlaybackServiceUtil.getDisplayName(), validResult.extraInfo, PlaybackServiceUtil.getCurrentHashvalue(), validResult.roomType);
                }
                // Set before the interception check, so the callback entry carries the same track
                // info in its source.
                source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                // 被拦截时由回调进入直播间
                if (FxDiversionFilterHelper.filter(this.this$0.getContext(), validResult.roomId, source, new BaseLocalMusicListFragment$13$1(this, validResult, source))) {
                    return;
                }
                // Reached only when the filter did not intercept, and runs before any navigation.
                FxDiversionFilterHelper.reset();
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                // Opens the live fragment as a new instance with the same bundle the callback
                // uses, before the room entry is built.
                this.this$0.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                // The track fields are written again from playback state just before entry; for
                // example, track "Song" by artist "Singer" gives p1 "Song-Singer".
                source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                String displayName = PlaybackServiceUtil.getDisplayName();
                String currentHashvalue = PlaybackServiceUtil.getCurrentHashvalue();
                // Platform 1 maps to a PC room, and any other value maps to a mobile room.
                // Playback details are added only for report type three.
                LiveRoomEnterBuilder liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(validResult.roomId).setKugouId(validResult.kugouId).setLiveRoomType((validResult.platform == 1) ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(source).setOfficialChannel(validResult.isOfficialChannel());
                if (MusicReportParams.isTypeThree(validResult.reportType)) {
                    liveRoomEnterBuilder.setPlayback(validResult.userId, displayName, validResult.extraInfo, currentHashvalue);
                }
                // Entry uses the fragment's context, as the callback path does.
                liveRoomEnterBuilder.enter(this.this$0.getContext());
                // Sent only on the direct-entry path, not from the intercepted callback.
                TopPopReporter.reportClick(result);
                return;
            case com.zaltatro.common.R.id.btn_fav:
                EasyTraceTask favTraceTask = new EasyTraceTask(this.this$0.getContext(), EasyTraceEvent.LOCAL_MUSIC_EXPAND_FAV);
                favTraceTask.setSource(this.this$0.adapter.getPageSource() + "/展开歌曲");
                BackgroundServiceUtil.trace(favTraceTask);
                // The view type is passed on too, so addToFavorites can tell a scale image from
                // other views.
                boolean isScaleImage = view instanceof ScaleAnimatorImageView;
                // isChecked is true only for a ScaleAnimatorImageView that is currently checked.
                // Any other view passes false.
                if (!isScaleImage || !((ScaleAnimatorImageView) view).hasFav) {
                    isChecked = false;
                } else {
                    isChecked = true;
                }
                this.this$0.addToFavorites(localMusic, isChecked, isScaleImage);
                return;
            case com.zaltatro.common.R.id.btn_share:
                EasyTraceTask shareTraceTask = new EasyTraceTask(this.this$0.getContext(), EasyTraceEvent.LOCAL_MUSIC_EXPAND_SHARE);
                shareTraceTask.setSource(this.this$0.adapter.getPageSource() + "/展开歌曲");
                BackgroundServiceUtil.trace(shareTraceTask);
                // Sharing runs right after its trace, with only the fragment and the track.
                LocalMusicActions.share(this.this$0, localMusic);
                return;
            case R.id.ky:
                EasyTraceTask optionTraceTask = new EasyTraceTask(this.this$0.getContext(), EasyTraceEvent.LOCAL_MUSIC_EXPAND_OPERATION);
                optionTraceTask.setSource(this.this$0.adapter.getPageSource() + "/展开歌曲");
                BackgroundServiceUtil.trace(optionTraceTask);
                // Passes the track to the fragment's accessor after the operation trace.
                BaseLocalMusicListFragment.access$12100(this.this$0, localMusic);
                return;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any collection error is swallowed, so the click is always handled.
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable throwable) {

        }
        // Reached after collection whether or not the collector threw.
        handleClick(view);
    }
}
