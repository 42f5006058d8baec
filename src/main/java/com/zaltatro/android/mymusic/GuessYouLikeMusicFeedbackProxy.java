/*
 * Forwards user feedback on recommended music to reporters, the trash can and the blacklist, all
 * through static entry points. Garbage, singer and favourite clicks are handed straight to
 * DislikeReporter. handleNotiUnlike blacklists the song now playing. The blacklist write runs on
 * an io scheduler, and a successful result then tells the playback service, shows a toast and
 * traces a statistics event.
 */
package com.zaltatro.android.mymusic;

import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.recommend.black.BlackSongEntry;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.List;

import rx.schedulers.Schedulers;

public class GuessYouLikeMusicFeedbackProxy implements PtcBaseEntity {
    public static void garbageClick(int position, KGMusic music) {
        DislikeReporter.reportGarbage(position, music);
    }

    /**
     * The reporter takes the singer as an entity, so only the id and name are filled in here.
     */
    public static void garbageSingerClick(int position, int singerId, String singerName) {
        SingerInfo singerInfo = new SingerInfo();
        singerInfo.setSingerId(singerId);
        singerInfo.setSingerName(singerName);
        DislikeReporter.reportGarbageSinger(position,singerInfo);
    }

    public static void requestFavClick(boolean isFavour) {
        DislikeReporter.report(isFavour);
    }

    public static void handleFavTrash(List<String> hashList) {
        // A new cache is built on every call, so this class keeps no cache instance between calls.
        TrashCanCache trashCanCache = new TrashCanCache();
        trashCanCache.removeItems(hashList);
    }

    public static void handleNotiUnlike() {
        if(!UserPrefs.hasValidUser()){ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.b6o);}
        // Each guard returns before any entry is built, so an unavailable helper or a full
        // blacklist leaves playback and statistics untouched.
        if(!MyMusicHelper.isAvailable()){return;}
        if (MyMusicHelper.isBlacklistFull()) {
            ToastUtils.showToast(KGCommonApplication.getContext(), "已达到黑名单上限，请先清理黑名单再继续添加");
            return;
        }
        // The song is reached through wrapper, then music, then song, and a null at any step ends
        // the call without a toast.
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        KGMusic muisc = wrapper == null  ? null : wrapper.getKGMusic();
        final KGSong song = muisc == null ? null : muisc.getKGSong();
        if(song == null){return;}
        final BlackSongEntry entry = new BlackSongEntry();
            entry.setTime(System.currentTimeMillis());
            entry.setKey(song.getHashValue());
            entry.setName(song.getSongName());
        // observeOn(io) moves both the map and the subscriber callbacks onto an io thread, so the
        // blacklist write does not run on the caller's thread.
        rx.Observable.just(entry).observeOn(Schedulers.io()).map(new rx.functions.Func1() {
            @Override
            public Object call(Object o) {
                return addToBlacklist((BlackSongEntry) o);
            }

            public Boolean addToBlacklist(BlackSongEntry blackSongEntry) {
                // The Boolean returned here reaches onBlacklistResult, where false is shown as a
                // failure.
                return BlackListManager.getInstance(17).addItem(entry);
            }
        }).subscribe(new rx.Subscriber() {

            @Override
            public void onNext(Object object) {
                onBlacklistResult((Boolean) object);
            }

            @Override
            public void onError(Throwable e) {
                // An error and a false result both show the same failure toast, and neither one
                // traces an event.
                ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.ag_);
            }

            @Override
            public void onCompleted() {

            }

            public void onBlacklistResult(Boolean aBoolean) {
                if (!aBoolean.booleanValue()) {
                    ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.ag_);
                    return;
                }
                // This is reached only after the song was added to the blacklist. The song id is
                // passed on unchanged.
                PlaybackServiceUtil.handleDislikedSong(1, song.getSongId());
                ToastUtils.showSuccessToast(KGCommonApplication.getContext(), "我们会努力推荐你更喜欢的歌曲");
                // poolId stays empty unless the source contains the personal FM marker, so other
                // songs trace an empty svar4.
                String poolId = "";
                String fo = song.getSource();
                // The song pool is only reported for songs played from the personal FM
                if(fo != null && fo.contains("私人FM")){poolId = String.valueOf(AudioEffectPreferences.getInstance().getPersonalFmSongPool());}
                // The event records the song hash, name and source, plus the pool id from above.
                StatisticsEvent event  = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.GUESS_YOU_LIKE_RADIO_TRASH).setFt("猜你喜欢电台-垃圾桶").setSh(song.getHashValue()).setSn(song.getSongName()).setFo(song.getSource()).setSvar4(poolId);
                BackgroundServiceUtil.trace(event);
            }
        });
    }
}
