/*
 * Turns a user's dislike of a song or singer into a blacklist entry and what follows from it, and
 * offers helpers over the stored trash can data. dislike checks login and network and adds the
 * item to the BlackListManager list for the chosen type. It then tells the playback service, may
 * skip the current song or refresh the middle page, posts a PositionInfo event, reports a
 * statistic and shows a toast. The other static methods build blacklist entries, sort trash
 * entries by time, remove a song entry from a list and load singer entries for display.
 */
package com.zaltatro.android.app.personalfm.exclusive.dislike;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.player.trashcan.TrashCanCache;
import com.zaltatro.android.app.player.trashcan.entity.TrashCanData;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.recommend.black.BlackEntry;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.recommend.black.BlackListManager;
import com.zaltatro.android.recommend.black.BlackSongEntry;
import com.zaltatro.android.recommend.black.SingerItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DislikeHelper {

    /**
     * Must run on the main thread. When the user is not logged in, or the network is missing or
     * not ready, it shows a message and returns before callback.onStart, so the callback hears
     * nothing.
     */
    public static void dislike(Context context, DislikeCallback callback, KGMusic kgMusic, int type, BlackItem toBlack, String sourcePage, String toast) {
        AppUtils.assertMainThread();

        if (!UserPrefs.hasValidUser()) {
            ToastUtils.show(context, R.string.b6o);
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showFailure(context, "未找到可用网络");
            return;
        }

        if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.showOfflineDialog(context);
            return;
        }

        callback.onStart();

        // Chooses the BlackListManager list: type 1 uses 17, 2 uses 18, 3 uses 30, and any other
        // type uses 19.
        int dataType = 19;
        switch (type) {
            case 1:
                dataType = 17;
                break;
            case 2:
                dataType = 18;
                break;
            case 3:
                dataType = 30;
                break;
        }

        //1，加入黑名单
        boolean filtered = BlackListManager.getInstance(dataType).addItem(toBlack);

        // When addItem reports failure, the callback gets onFinish then onFailed, and no playback,
        // event or statistic step runs.
        if (!filtered) {
            callback.onFinish();
            callback.onFailed();
            return;
        }

        //2，统计
        String sourcePagePath = null == kgMusic ? "" : kgMusic.getSourcePath();

        // A non-empty sourcePage overrides the music's own source path; with neither, the path is
        // empty.
        if (!TextUtils.isEmpty(sourcePage)) sourcePagePath = sourcePage;

        String name = BlackListManager.getTypeTitle(type) + "-不感兴趣";//拉黑来源（拉黑歌曲，拉黑歌手）
        boolean refreshCurrent = false;
        String eventTitle = "";
        String songName = "";
        String objId = "";
        if (toBlack instanceof SingerItem) {

            // Only a singer dislike of type 1 while Personal FM mode is on can skip the current
            // song.
            refreshCurrent = MyMusicHelper.isPersonalFmMode() && type == 1;

            eventTitle = "拉黑歌手";
            SingerItem item = (SingerItem) toBlack;

            name += "-拉黑歌手";
            songName = item.getName();// SongName（歌手名）
            objId = item.getSingerId() + ""; // ObjId（拉黑歌手ID）

            PlaybackServiceUtil.dislikeSinger(type, item.getSingerId(), item.getName());

        } else if (toBlack instanceof BlackSongEntry) {

            eventTitle = "拉黑歌曲";

            name += "-拉黑歌曲";
            // With a null kgMusic the song is still blacklisted, but the playback service is not
            // told and the statistic carries an empty name and id.
            if (kgMusic != null) {
                PlaybackServiceUtil.dislikeSong(type, kgMusic);

                songName = kgMusic.getSongName();// SongName（“歌曲名”）
                objId = kgMusic.getHashValue(); // ObjId（歌曲hash值）
            }
        } else {
            // Items that are neither singers nor song entries send an empty name to the statistic
            // and no dislike to the playback service.
            name = "";
        }

        if (refreshCurrent) {
            KGMusicWrapper curInfo = PlaybackServiceUtil.getCurKGMusicWrapper();
            // Skips ahead only when the disliked music is the song now playing and its source type
            // is 18. Over DLNA or a remote player a toast tells the user, and playNext runs only
            // once the playback service is initialized.
            if (kgMusic != null && PlaybackServiceUtil.isCurrentSong(curInfo, kgMusic.getPlayHash()) && kgMusic.getSourceType() == 18) {

                boolean isDlnaMode = PlaybackServiceUtil.isUsingDLNAPlayer() || PlaybackServiceUtil.isUsingRemotePlayer();
                if (isDlnaMode) {
                    ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.info_play_dlan_next);
                }

                if (PlaybackServiceUtil.isInitialized()) {
                    PlaybackServiceUtil.playNext(134);
                }
            }
        }

        // Outside Personal FM mode, a type 1 dislike refreshes the middle page instead of skipping
        // a song.
        if (!MyMusicHelper.isPersonalFmMode() && type == 1) {
            PersonalFmMiddlePage.getInstance().refresh();
        }

        PositionInfo info = new PositionInfo(306);
        EventBus.getDefault().post(info);


        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                new EasyTraceEvent(6693, eventTitle, "点击", ""));
        event.setFt(name).setSh(objId).setSn(songName).setFo(sourcePagePath);
        StatisticsReporter.report(event);

        if (TextUtils.isEmpty(toast)) {
            ToastUtils.show(context, "我们会努力推荐你更喜欢的歌曲");
        } else {
            ToastUtils.show(context, toast);
        }


        // Success ends with onFinish then onSuccess, the same finish-first order as the failure
        // path.
        callback.onFinish();
        callback.onSuccess();

    }


    /**
     * With ascending true, a later time compares as smaller: times 200 and 100 give -1, so 200
     * sorts first; false gives the reverse order.
     */
    public static Comparator<TrashEntries.TrashEntry> createTimeComparator(final boolean ascending) {
        return new Comparator<TrashEntries.TrashEntry>() {
            @Override
            public int compare(TrashEntries.TrashEntry o1, TrashEntries.TrashEntry o2) {

                int percentage = ascending ? 1 : -1;//整体乘以比例
                if (o1.time > o2.time) {
                    return percentage * -1;
                } else if (o1.time < o2.time) {
                    return percentage * 1;
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * The song hash goes into the entry's key.
     */
    public static BlackEntry createSongBlacklistItem(long time, String songhash, String songName) {
        BlackSongEntry song = new BlackSongEntry();
        song.setName(songName);
        song.setKey(songhash);
        song.setTime(time);

        return song;

    }

    public static BlackEntry createSingerBlacklistItem(long time, int singerId, String singerName) {
        SingerItem singerItem = new SingerItem();
        singerItem.setTime(time);
        singerItem.setName(singerName);
        singerItem.setSingerId(singerId);
        return singerItem;
    }

    /**
     * Removes from list 19 an entry rebuilt from the song entry's time, hash and name; with no
     * network, or the network not ready, it returns silently.
     */
    public static void blacklistSong(TrashEntries.SongEntry songEntry) {

        if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            return;
        }

        if (!UserPrefs.isNetworkReady()) {
            return;
        }

        BlackListManager.getInstance(19)
                .removeItem((BlackItem) createSongBlacklistItem(songEntry.time, songEntry.songHash, songEntry.songName));
    }

    /**
     * Only singer entries become UI items, each with type 769; song entries are skipped, so the
     * list can be empty. Missing data or an empty entry list returns null instead of an empty
     * list.
     */
    public static List<ItemContracts.RecommendSettingAbandonCommonItem> loadDislikeItems() {

        TrashCanCache cache = new TrashCanCache();
        TrashCanData data = cache.loadData();

        if (data != null) {
            ArrayList<TrashEntries.TrashEntry> all = data.getRecommendItems();
            List<ItemContracts.RecommendSettingAbandonCommonItem> uiItems = new ArrayList<>();
            if (all != null && all.size() > 0) {
                for (int i = 0; i < all.size(); i++) {
                    ItemContracts.RecommendSettingAbandonCommonItem uiItem = new ItemContracts.RecommendSettingAbandonCommonItem();

                    if (all.get(i) instanceof TrashEntries.SingerEntry) {
                        uiItem.setType(769);

                        uiItem.setSingerItem((TrashEntries.SingerEntry) all.get(i));

                        uiItems.add(uiItem);
                    }

                }
                return uiItems;
            }
        }
        return null;
    }

    /**
     * Calls come in the order onStart, onFinish, then onSuccess or onFailed; none come when
     * dislike returns during its first checks.
     */
    public interface DislikeCallback {
        void onStart();

        void onSuccess();

        void onFinish();

        void onFailed();

    }

    /**
     * The same callback for a page: a fragment has an onStart of its own, so a page hears the
     * dislike's start, end and failure under these names.
     */
    public interface DislikeListener {
        void onDislikeStart();

        void onDislikeFinish();

        void onDislikeFailed();
    }

    /** dislike for a page that hears it as a DislikeListener. */
    public static void dislike(Context context, final DislikeListener listener, KGMusic kgMusic, int type, BlackItem toBlack, String sourcePage, String toast) {
        // onSuccess is left empty because the listener has no success method, so a success reaches
        // it only as onDislikeFinish.
        dislike(context, new DislikeCallback() {
            @Override
            public void onStart() {
                listener.onDislikeStart();
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFinish() {
                listener.onDislikeFinish();
            }

            @Override
            public void onFailed() {
                listener.onDislikeFailed();
            }
        }, kgMusic, type, toBlack, sourcePage, toast);
    }
}
