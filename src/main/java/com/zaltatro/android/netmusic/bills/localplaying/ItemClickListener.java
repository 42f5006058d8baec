/*
 * Dispatches clicks from a song row's action buttons to the owning PlayingItemController and its
 * BillListView. onClick records the click, then onButtonClick reads the row's KGSong from the view
 * tag, posts a SearchItemEvent for every click and switches on the view id. Four of the six cases
 * report an onItemClick4 id, which depends on single mode, together with an onItemAction index.
 * The favourite case forwards to toggleFavorite. The live-bubble case checks network, online state
 * and the live query result, then either hands entry to the diversion filter or enters the room at
 * once.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.mymusic.localmusic.fanxing.FanxingLiveEntry;
import com.zaltatro.android.netmusic.MusicReportParams;
import com.zaltatro.android.netmusic.search.event.SearchItemEvent;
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

import de.greenrobot.event.EventBus;

/**
 * 歌曲列表的点击事件
 */
class ItemClickListener implements View.OnClickListener {
    /**
     * Every branch reads this controller's fragment, context, sourceId, singleMode and
     * actionListener, and FanxingDiversionCallback reaches the same fields through it, so it must
     * be set before any click arrives.
     */
    final PlayingItemController owner;

    ItemClickListener(PlayingItemController owner) {
        this.owner = owner;
    }

    public void onButtonClick(View v) {
        // bindButtons tags each action button and the comment-count view with the row's KGSong; of
        // the cases below only the favourite branch uses it, and it may be null for a view without
        // that tag.
        final KGSong mKGSongItem = (KGSong) v.getTag();
        EventBus.getDefault().post(new SearchItemEvent(v.getId(), owner.sourceId));
        switch (v.getId()) {
            case R.id.ku:
            case com.zaltatro.common.R.id.localmusic_song_comment_count:
                // singleMode picks the id handed to onItemClick4: in single mode R.id.ku is
                // reported even when the comment-count view was clicked, otherwise R.id.cz2; the
                // more, MV and share cases follow the same pattern.
                int commentId = owner.singleMode ? R.id.ku : R.id.cz2;
                owner.actionListener.onItemClick4(commentId, owner.sourceId, v);
                /**
                 * 评论
                 */
                owner.actionListener.onItemAction(new IndexRange(6), owner.sourceId, v);
                break;
            case R.id.ky: {
                /**
                 * 更多
                 */
                int moreId = owner.singleMode ? R.id.ky : R.id.cz4;
                owner.actionListener.onItemClick4(moreId, owner.sourceId, v);
                owner.actionListener.onItemAction(new IndexRange(3), owner.sourceId, v);
                break;
            }
            case com.zaltatro.common.R.id.btn_fav: {
                owner.actionListener.onItemAction(new IndexRange(1), owner.sourceId, v);
                /**
                 * 收藏
                 */
                boolean isUserAction = false;
                boolean isFav = false;
                if (v instanceof ScaleAnimatorImageView) {
                    final ScaleAnimatorImageView btn = (ScaleAnimatorImageView) v;
                    isUserAction = true;
                    // hasFav is the button's state as read at click time; toggleFavorite compares
                    // it with the favourites playlist to decide whether the click changes
                    // anything.
                    isFav = btn.hasFav;
                }
                owner.toggleFavorite(v, mKGSongItem, isFav, isUserAction);
                break;
            }
            case com.zaltatro.common.R.id.btn_fx:
                owner.actionListener.onItemAction(new IndexRange(5), owner.sourceId, v);
                // Checks run in order: no network shows a toast, offline mode shows the offline
                // dialog, and a missing query result or valid result ends the click silently.
                if (!DisplayUtils.isNetworkAvailable(owner.context)) {
                    owner.fragment.showToast(R.string.c2a);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(owner.context);
                    return;
                }
                if (FanxingLiveEntry.getQueryResult() == null) {
                    return;
                }
                FanxingQueryV3Result fxResult = FanxingLiveEntry.getQueryResult();
                final FanxingValidResult fanxingValidResult = fxResult == null ? null : fxResult.getValidOneResult();
                if (fanxingValidResult == null) {
                    return;
                }
                // Playback is reported for type-three diversions before the filter decides whether
                // the room is entered now or left to the callback.
                if (MusicReportParams.isTypeThree(fanxingValidResult.diversionType)) {
                    FxDiversionFilterHelper.reportPlayback(fanxingValidResult.userId, PlaybackServiceUtil.getDisplayName(), fanxingValidResult.songInfo, PlaybackServiceUtil.getCurrentHashvalue(), fanxingValidResult.roomType);
                }
                // TING_LOCAL_MUSIC is a static member of Source, so setP1 and setP2 change that
                // shared object rather than a copy; P1 becomes "track-artist" and P2 the current
                // hash.
                final Source source = Source.TING_LOCAL_MUSIC;
                source.setP1(PlaybackServiceUtil.getTrackName() + "-" + PlaybackServiceUtil.getCurrentArtistName());
                source.setP2(PlaybackServiceUtil.getCurrentHashvalue());
                // When filter returns false the helper is reset and the same entry steps as
                // FanxingDiversionCallback.onFilter run at once, except that playback goes through
                // setPlaybackFull(false, ...) and the click is reported through TopPopReporter;
                // when it returns true, entry is left to the callback passed here.
                if (!FxDiversionFilterHelper.filter(owner.context, fanxingValidResult.roomId, source, new FanxingDiversionCallback(ItemClickListener.this, fanxingValidResult, source))) {
                    FxDiversionFilterHelper.reset();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("flag_new_instance", true);
                    bundle.putString("source", "fx_click_ting_local_music_live_bubble");
                    owner.fragment.startFragmentFromRecent(KanLiveFragmentOut.class, bundle);
                    String songName = PlaybackServiceUtil.getDisplayName();
                    String hashValue = PlaybackServiceUtil.getCurrentHashvalue();
                    LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain().setRoomId(fanxingValidResult.roomId).setKugouId(fanxingValidResult.kugouId).setSource(source).setLiveRoomType(fanxingValidResult.liveMode == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE).setOfficialChannel(fanxingValidResult.isOfficialChannel());
                    if (MusicReportParams.isTypeThree(fanxingValidResult.diversionType)) {
                        builder.setPlaybackFull(false, fanxingValidResult.userId, songName, fanxingValidResult.songInfo, hashValue);
                    }
                    builder.enter(owner.context);
                    TopPopReporter.reportClick(fxResult);
                }
                return;
            case com.zaltatro.common.R.id.btn_mv: {
                // The MV click is traced before the listener calls, with the fragment's source
                // path plus a fixed suffix as its source.
                BackgroundServiceUtil.trace(new EasyTraceTask(owner.context, EasyTraceEvent.PLAYING_ITEM_MV).setSource(owner.fragment.getSourcePath() + "/展开歌曲").setSvar1("播放展开菜单"));
                int mvId = owner.singleMode ? com.zaltatro.common.R.id.btn_mv : R.id.czf;
                owner.actionListener.onItemClick4(mvId, owner.sourceId, v);
                owner.actionListener.onItemAction(new IndexRange(4), owner.sourceId, v);
                /**
                 * MV图标
                 */
                break;
            }
            case com.zaltatro.common.R.id.btn_share: {
                int shareId = owner.singleMode ? com.zaltatro.common.R.id.btn_share : R.id.czr;
                owner.actionListener.onItemClick4(shareId, owner.sourceId, v);
                owner.actionListener.onItemAction(new IndexRange(2), owner.sourceId, v);
                /**
                 * 分享
                 */
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any Throwable from the collector is ignored, so a failure in click recording never
            // stops the click from being handled.
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable ignored) {
            ;
        }

        this.onButtonClick(view);
    }
}
