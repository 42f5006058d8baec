/*
 * Builds the two click handlers for the top pop panel. The bubble handler hides the panel, informs
 * the optional listener, reports the click, picks a live-room Source, and then enters the live
 * room. It enters either directly or, when the diversion filter intercepts, through the filter's
 * callback. Both entry paths open KanLiveFragmentOut and then call LiveRoomEnterBuilder with the
 * same parameters. The close handler reports close statistics, posts a hide event if the panel
 * view is visible, and marks the player state as not showing. It then posts a PlayPauseEvent and
 * finally calls the optional dismiss callback.
 */
package com.zaltatro.android.app.player.toppop;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.domain.fanxing.PlayerStateController;
import com.zaltatro.android.app.player.domain.func.data.PlayPauseEvent;
import com.zaltatro.android.app.player.domain.poppanel.PopPanelState;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.netmusic.PlayerTraceReporter;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.diversion.FxDiversionFilterHelper;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 顶部弹层 - 点击处理
 */
public class TopPopClickController {

    /**
     * 创建气泡点击监听器。
     *
     * @param rootView               所在 Fragment（用于 Context 与页面跳转）
     * @param dismissable            可隐藏接口
     * @param externalResultListener 外部结果监听器（可为 null）
     */
    public static BubbleLayout.OnBubbleClickListener createBubbleClickListener(final DelegateFragment rootView,
                                                                               final TopPopDismissible dismissable,
                                                                               final PopResultListener externalResultListener) {
        // The returned listener keeps references to the fragment, the dismissible and the external
        // listener, so they stay reachable for as long as the bubble holds it.
        return new BubbleLayout.OnBubbleClickListener() {
            @Override
            public void onBubbleClick(
                    View v, final FanxingValidResult roomResult) {
                // A null result returns before dismiss(), so the bubble stays on screen and no
                // statistics are reported.
                if (roomResult == null) {
                    DebugLog.d("TopPopClickController", "jump fail! RoomResult null!");
                    return;
                }
                // 获取歌名
                final String trackName = PlaybackServiceUtil.getDisplayName();
                // The track name and hash are read before dismissing and reused in both entry
                // paths, while setP1/setP2 below read playback state again at entry time.
                final String filehash = PlaybackServiceUtil.getCurrentHashvalue();
                // Uses the same encoding as the close listener: "0" for bubble style and "1" for
                // the other panel style.
                final String svar3 = PopPanelState.isBubbleStyle() ? "0" : "1";
                // Hiding comes before the listener callback and navigation, so both see the panel
                // already dismissed.
                dismissable.dismiss(); // 隐藏气泡
                if (externalResultListener != null) {
                    externalResultListener.onResult(roomResult);
                }
                // After this report, the source is chosen by sourceType first. For example, 5
                // gives FX_PLAYER_FOLLOW and 6 gives FX_PLAYER_RECOMMEND. Any other value falls
                // back to the panel style: TING_BUBBLE for bubble style, otherwise
                // TING_YINFU_PLAYER_POP.
                StatisticsReporter.report(new EasyTraceTask(rootView.getContext(),
                        EasyTraceEvent.TOP_POP_CLICK).setAbsSvar3(svar3));
                // 点击埋点数据设置
                final Source source = 5 == roomResult.sourceType
                        ? Source.FX_PLAYER_FOLLOW : (6 == roomResult.sourceType
                        ? Source.FX_PLAYER_RECOMMEND
                        : (PopPanelState.isBubbleStyle()
                        ? Source.TING_BUBBLE
                        : Source.TING_YINFU_PLAYER_POP));
                // 填充回放信息
                if (MusicReportParams.isTypeThree(roomResult.sourceType)) {
                    // Type-three sources report playback details before the filter runs. This step
                    // reads the display name and hash again instead of using the captured values.
                    FxDiversionFilterHelper.reportPlayback(roomResult.userId,
                            PlaybackServiceUtil.getDisplayName(), String.valueOf(roomResult.songId),
                            PlaybackServiceUtil.getCurrentHashvalue(),
                            roomResult.roomType);
                }
                // 分流拦截时，由回调完成进入直播间
                if (FxDiversionFilterHelper.filter(rootView.getContext(),
                        roomResult.roomId, source, new FxDiversionFilterHelper.OnFilterCallback() {
                            // When filter() returns true, this callback is the only path into the
                            // room. It repeats the direct path's steps.
                            @Override
                            public void onFilter() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("flag_new_instance", true); // 总是创建新实例
                                bundle.putString("source", "fx_click_ting_play_bubble");
                                // True only for FX_PLAYER_FOLLOW, that is, when sourceType is 5.
                                bundle.putBoolean("IS_INIT_TO_FOLLOW",
                                        source == Source.FX_PLAYER_FOLLOW);
                                rootView.startFragmentFromRecent(
                                        KanLiveFragmentOut.class, bundle);
                                PlayerTraceReporter.traceClick(roomResult, trackName);
                                // P1 is "track-artist" and P2 is the current hash. Both are set on
                                // the chosen Source object before it is handed to setSource.
                                source.setP1(PlaybackServiceUtil.getTrackName() + '-'
                                        + PlaybackServiceUtil.getCurrentArtistName());
                                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                                // A platform of 1 maps to a PC room and any other value maps to a
                                // mobile room.
                                LiveRoomEnterBuilder enterBuilder = LiveRoomEnterBuilder.obtain()
                                        .setRoomId(roomResult.roomId)
                                        .setKugouId(roomResult.kugouId)
                                        .setLiveRoomType(roomResult.platform == 1
                                                ? LiveRoomType.PC : LiveRoomType.MOBILE)
                                        .setOfficialChannel(roomResult.isOfficialChannel());
                                // Type-three sources carry full playback data (user, track, song
                                // id, hash), sourceType 1 carries only the hash, and other types
                                // carry none.
                                if (MusicReportParams.isTypeThree(roomResult.sourceType)) {
                                    enterBuilder.setPlayback(roomResult.userId,
                                            trackName, String.valueOf(roomResult.songId), filehash);
                                } else if (roomResult.sourceType == 1) {
                                    enterBuilder.setHashPlayback(filehash);
                                }
                                enterBuilder.setSource(source).enter(rootView.getContext());
                            }
                        })) {
                    // The filter took over, so the direct entry below must not run as well.
                    return;
                }
                // The filter state is reset before the direct entry.
                FxDiversionFilterHelper.reset();
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_new_instance", true);
                bundle.putString("source", "fx_click_ting_play_bubble");
                bundle.putBoolean("IS_INIT_TO_FOLLOW",
                        source == Source.FX_PLAYER_FOLLOW);
                // The fragment is started before the room entry call, which is the same order as
                // in the callback.
                rootView.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);

                // The click trace uses the track name captured at click time.
                PlayerTraceReporter.traceClick(roomResult, trackName);
                source.setP1(
                        PlaybackServiceUtil.getTrackName() + '-'
                                + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                LiveRoomEnterBuilder enterBuilder = LiveRoomEnterBuilder.obtain()
                        .setRoomId(roomResult.roomId)
                        .setKugouId(roomResult.kugouId)
                        .setLiveRoomType(roomResult.platform == 1
                                ? LiveRoomType.PC : LiveRoomType.MOBILE)
                        .setOfficialChannel(roomResult.isOfficialChannel());
                // Applies the same playback rule as the callback: the full set for type three, the
                // hash only for sourceType 1.
                if (MusicReportParams.isTypeThree(
                        roomResult.sourceType)) {
                    enterBuilder.setPlayback(
                            roomResult.userId, trackName,
                            String.valueOf(roomResult.songId),
                            filehash);
                } else if (roomResult.sourceType == 1) {
                    enterBuilder.setHashPlayback(filehash);
                }
                // The source carries the P1/P2 values set just above.
                enterBuilder.setSource(source)
                        .enter(rootView.getContext());
            }
        };
    }

    /**
     * 创建关闭图标点击监听器。
     *
     * @param fragment 所在 Fragment（用于 Context）
     * @param rootView 用于可见性判断
     * @param callback 外部隐藏回调（可为 null）
     */
    public static View.OnClickListener createCloseClickListener(final DelegateFragment fragment,
                                                                final View rootView,
                                                                final TopPopPanelController.DismissCallback callback) {
        // None of the steps depend on which view was clicked, except the data-collector tracking.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so statistics and hiding still
                // run.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                final String svar3 = PopPanelState.isBubbleStyle() ? "0" : "1";
                StatisticsReporter.report(new EasyTraceTask(fragment.getContext(),
                        EasyTraceEvent.TOP_POP_CLOSE).setAbsSvar3(svar3));
                // The UMS event name depends on the panel style: "fx_playerclickclose" for bubble
                // style, "fx_playerclickclose2" otherwise.
                if (PopPanelState.isBubbleStyle()) {
                    UmsAgent.onEvent("fx_playerclickclose");
                } else {
                    UmsAgent.onEvent("fx_playerclickclose2");
                }
                // The player event with code 33 and value false is posted only while the root view
                // is visible.
                if (PlayerUtils.isViewVisible(rootView)) {
                    PlayerEventBus.post(new PlayerEvent((short) 33, Boolean.valueOf(false)));
                }
                // The showing flag and the PlayPauseEvent are applied whether or not the view was
                // visible.
                PlayerStateController.setShowing(false);
                EventBus.getDefault().post(new PlayPauseEvent());
                // The callback runs last, after the state has been updated.
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        };
    }
}
