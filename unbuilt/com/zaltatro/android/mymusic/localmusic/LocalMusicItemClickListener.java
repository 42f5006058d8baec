/*
 * Sends clicks from a local-music row's action buttons to a LocalMusicFragment, taking the track
 * from the clicked view's LocalMusic tag. The share, download, favourite, live and MV branches
 * record a trace event before acting; comment and the extra button go straight to the fragment.
 * The live button takes the longest path. It checks the network and online mode and reads a cached
 * query result. FxDiversionFilterHelper.filter then either intercepts, and the room is entered
 * later from its callback, or the room is entered directly and the click is recorded.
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

/**
 * Reads and writes the fragment's members directly (liveClicked, adapter), so it works only with a
 * LocalMusicFragment that exposes them.
 */
class LocalMusicItemClickListener implements View.OnClickListener {
   final LocalMusicFragment fragment;

    LocalMusicItemClickListener(LocalMusicFragment localMusicFragment){
        super();
        this.fragment=localMusicFragment;
    }

    public void handleViewClick(View view) {
        // The tag is cast to LocalMusic; a null tag passes null on to whichever fragment method
        // the branch calls.
        LocalMusic localMusic = (LocalMusic) view.getTag();
        int id = view.getId();
        // Two different ids both open comments.
        if (id == R.id.ku || id == com.zaltatro.common.R.id.btn_comment_count) {
            fragment.openComment(localMusic);
        } else if (id == com.zaltatro.common.R.id.btn_share) {
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LOCAL_MUSIC_SHARE).setSource("本地音乐/单曲/展开歌曲"));
            LocalMusicActions.share(fragment, localMusic);
        } else if (id == R.id.ky) {
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LOCAL_MUSIC_DOWNLOAD).setSource("本地音乐/单曲/展开歌曲"));
            fragment.downloadMusic(localMusic);
        } else if (id == com.zaltatro.common.R.id.btn_fav) {
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LOCAL_MUSIC_FAV).setSource("本地音乐/单曲/展开歌曲"));
            // hasFav is read only when the view is a ScaleAnimatorImageView; any other view gives
            // isOpen and isScale both false.
            boolean isScale = view instanceof ScaleAnimatorImageView;
            boolean isOpen = isScale && ((ScaleAnimatorImageView) view).hasFav;
            fragment.handleFavClick(localMusic, isOpen, isScale);
        } else if (id == com.zaltatro.common.R.id.btn_fx) {
            // There are two separate checks: device connectivity first (toast), then the app's
            // online mode (network-unavailable prompt). A missing query result returns before
            // liveClicked is set.
            if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                fragment.showToast(R.string.c2a);
                return;
            }
            if (!EnvManager.isOnline()) {
                DisplayUtils.showNetworkUnavailable(fragment.getContext());
                return;
            }
            if (FanxingLiveEntry.getQueryResult() == null) {
                return;
            }
            // liveClicked is set even when getValidOneResult then returns null and the method
            // returns early.
            fragment.liveClicked = true;
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LOCAL_MUSIC_FX).setSource("本地音乐/单曲/展开歌曲"));
            final FanxingQueryV3Result result = FanxingLiveEntry.getQueryResult();
            final FanxingValidResult validResult = result == null ? null : result.getValidOneResult();
            if (validResult == null) {
                return;
            }
            final Source source = Source.TING_LOCAL_MUSIC;
            // Playback reporting happens before the filter call, so it runs whether or not the
            // filter intercepts the entry.
            if (MusicReportParams.needReport(validResult.reportFlag)) {
                FxDiversionFilterHelper.reportPlayback(validResult.userId, PlaybackServiceUtil.getDisplayName(), validResult.songInfo, PlaybackServiceUtil.getCurrentHashvalue(), validResult.roomType);
            }
            // P1 (track name and artist joined by "-") and P2 (current hash) are set before filter
            // so the callback can use them; the direct path sets them again with the current
            // values.
            source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
            source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
            // 被分流拦截时，由回调进入直播间
            if (FxDiversionFilterHelper.filter(fragment.getContext(), validResult.roomId, source, new FxDiversionFilterHelper.OnFilterCallback() {
                @Override
                public void onFilter() {
                    // When filter returns true, the method returns at once. This callback then
                    // repeats the direct path's entry steps, but without reset or
                    // TopPopReporter.recordLiveClick.
                    if (validResult == null) {
                        return;
                    }
                    LiveRoomEnterBuilder liveRoomEnterBuilder;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag_new_instance", true);
                    bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                    fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                    String curKugouId = PlaybackServiceUtil.getDisplayName();
                    String currentAudioId = PlaybackServiceUtil.getCurrentHashvalue();
                    liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(validResult.roomId).setKugouId(validResult.kugouId).setLiveRoomType(validResult.liveType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(source).setOfficialChannel(validResult.isOfficialChannel());
                    if (MusicReportParams.needReport(validResult.reportFlag)) {
                        liveRoomEnterBuilder.setPlaybackFull(false, validResult.userId, curKugouId, validResult.songInfo, currentAudioId);
                    }
                    liveRoomEnterBuilder.enter(fragment.getContext());
                }
            })) {
                return;
            }
            // Only the direct, unfiltered path resets the helper and records the click through
            // TopPopReporter.
            FxDiversionFilterHelper.reset();
            LiveRoomEnterBuilder liveRoomEnterBuilder;
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag_new_instance", true);
            bundle.putString("source", "fx_click_ting_local_music_live_bubble");
            fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
            source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
            source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
            String curKugouId = PlaybackServiceUtil.getDisplayName();
            String currentAudioId = PlaybackServiceUtil.getCurrentHashvalue();
            // liveType 1 maps to LiveRoomType.PC and any other value maps to MOBILE.
            liveRoomEnterBuilder = LiveRoomEnterBuilder.obtain().setRoomId(validResult.roomId).setKugouId(validResult.kugouId).setLiveRoomType(validResult.liveType == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setSource(source).setOfficialChannel(validResult.isOfficialChannel());
            if (MusicReportParams.needReport(validResult.reportFlag)) {
                liveRoomEnterBuilder.setPlaybackFull(false, validResult.userId, curKugouId, validResult.songInfo, currentAudioId);
            }
            liveRoomEnterBuilder.enter(fragment.getContext());
            TopPopReporter.recordLiveClick(result);
        } else if (id == R.id.c7c) {
            fragment.handleExtraButton(localMusic);
        } else if (id == com.zaltatro.common.R.id.btn_mv || id == R.id.bu1) {
            // 统计
            BackgroundServiceUtil.trace(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.LOCAL_MUSIC_MV)
                    .setSource("本地音乐/单曲/展开歌曲")
                    .setSvar1("播放展开菜单"));
            // The MV action receives the adapter's whole data list along with the clicked track
            // and a fixed page path.
            LocalMusicActions.playMv(fragment, localMusic, fragment.adapter.getDatas(), "/本地音乐/单曲");
        }
    }

    public void onClick(View view) {
        try {
            // Any error from DataCollector is ignored, so every click still reaches
            // handleViewClick.
            DataCollector.getInstance().collect(view);
        } catch (Throwable th) {

        }
        handleViewClick(view);
    }

}
