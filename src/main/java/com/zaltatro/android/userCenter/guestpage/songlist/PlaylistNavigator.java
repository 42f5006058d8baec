/*
 * Routes a tap on a playlist in the personal center to the right detail page, and prepares
 * playlist lists for the list and search screens. openPlaylist picks a screen from the playlist's
 * edit, sync, source and ownership flags. It builds a GuestSpecialListEntity that is saved
 * asynchronously per user and also passed in the bundle, and it may first write an offline
 * playlist back through savePlaylistInBackground. openPlaylistList hands whole lists to the search
 * screen, while limitToTen copies and keepValidPlaylists filters in place.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.helper.PlaylistTabHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.mymusic.playlist.TraceBuilder;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaylistNavigator {
    public static void openPlaylist(DelegateFragment context, final String username, long userId, Playlist from) {
        if (from == null) return;

        // A viewer whose id differs from the logged-in user's valid id is treated as a guest,
        // which splits the flow at the owner block further down.
        boolean isGuest = userId != UserPrefs.getValidUserId();

        Bundle localBundle = context.getArguments();

        // The entry point comes from the hosting fragment's arguments, defaulting to 0, and only
        // selects the middle identifier label: 2 or 3 give one label, 1 gives the other, and
        // anything else leaves it empty.
        int jumpFrom = localBundle.getInt("extra_jump_from", 0);

        String middleIdentifier = "";

        if (jumpFrom == 3 || jumpFrom == 2) {
            middleIdentifier = "歌单作者";
        } else if (jumpFrom == 1) {
            middleIdentifier = "歌单收藏者";
        }

        // Editable lists whose lastIndex is 1 or 6 and whose sync has finished open directly in
        // the special detail page with a type 4 entity, before the review checks and the entity
        // store below.
        if (from.isEditable() && (from.getLastIndex() == 1 || from.getLastIndex() == 6) && from.isSyncDone()) {
            Bundle localBundle1 = new Bundle();
            GuestSpecialListEntity localBillParam = new GuestSpecialListEntity();
            localBillParam.setUserId(userId);
            localBillParam.setCloudListId(from.getFavoriteCount());
            localBillParam.setGlobalId(from.getGlobalId());
            localBillParam.setType(4);
            localBundle1.putInt("activity_index_key", 19);
            localBundle1.putInt("specialid", from.getSpecialId());
            localBundle1.putInt("source_type", 3);
            localBundle1.putInt("list_time", 2);
            localBundle1.putParcelable("personal_center_list_data_", localBillParam);
            localBundle1.putString("global_collection_id", from.getGlobalId());
            localBundle1.putString("playlist_name", from.getListName());
            localBundle1.putString("key_middle_identifier", middleIdentifier);
            context.startFragment(SpecialDetailFragment.class, localBundle1);
            return;
        }

        // These review checks must stay in this order because syncStatus 2 is also greater than
        // -1. For example, 2 shows the rejected toast, 0 shows the pending toast, and -1 falls
        // through.
        if (from.isEditable() && from.getSyncStatus() == 2) {
            context.showToast("歌单未审核通过，请重新编辑");
            return;
        }

        if (from.isEditable() && from.getSyncStatus() > -1) {
            context.showToast("歌单正在审核中，请稍候");
            return;
        }

        GuestSpecialListEntity listEntity = new GuestSpecialListEntity();
        listEntity.setUserId(userId);
        listEntity.setCloudListId(from.getFavoriteCount());
        listEntity.setGlobalId(from.getGlobalId());
        listEntity.setLikeListName(PlaylistActions.isDefaultOwnerName(from), String.format("%s喜欢的音乐", username));
        listEntity.setDefaultListName(PlaylistActions.isUnnamedPlaylist(from), String.format("%s的默认收藏", username));

        // The type is derived in order and the last match wins: listType 0 gives 1, listType 1
        // gives 2, and lastIndex 1 or 6 overrides either with 4, so a listType 1 list with
        // lastIndex 6 ends as type 4.
        if (from.getListType() == 0) {
            listEntity.setType(1);
        }

        if (from.getListType() == 1) {
            listEntity.setType(2);
            // The open is traced only when the source is 3 and the object id equals the shown
            // user's id, with the list's typeFlag as the traced id.
            if (from.getSource() == 3 && userId == from.getObjectId()) {
                BackgroundServiceUtil.trace(new TraceBuilder(EasyTraceEvent.COLLECTED_PLAYLIST_OPEN).setId((long) from.getTypeFlag()));
            }
        }

        if (from.getLastIndex() == 1 || from.getLastIndex() == 6) {
            listEntity.setType(4);
        }
        // The entity is stored off the main thread under a key ending with the shown user's id,
        // before the id check below, so it is saved even when navigation stops there.
        BackgroundExecutor.runAsync(new Runnable() {
            @Override
            public void run() {
                KeyValueStore store = KeyValueStore.get(KGCommonApplication.getContext(), "personal_center_playing_list_data");
                store.put("personal_center_list_data_" + userId, listEntity);
            }
        });

        if ((from.getListId() < 0) || (from.getFavoriteCount() < 0)) {
            return;
        }

        Bundle upgradeResult = new Bundle();

        int source = from.getSource();
        int typeFlag = from.getTypeFlag();

        // Owner flow: every branch inside returns, so the code after this block runs only for
        // guests.
        if (!isGuest) {
            ApmReporter.getInstance().begin("42127");
            ApmReporter.getInstance().addParam("42127", "tab",
                    PlaylistTabHelper.getTabName(from.getListType(), from.getListName()));

            // Offline or private lists are not opened; the owner is asked to confirm deleting them
            // instead.
            if (PlaylistActions.isOfflinePlaylist(from) || PlaylistActions.isPrivatePlaylist(from)) {
                PlaylistActions.deletePlaylistWithConfirm(context.getContext(), from, null, context.getPageKey(), context.getSourcePath());
                return;
            }
            if (from.isCollected() || PlaylistActions.isDroppablePlaylist(from)) {
                if (DebugLog.DEBUG) DebugLog.debug("jdoe_nav", "globalid: " + from.getGlobalId());

                // Source 2 opens the album page, and every other source of a collected or
                // droppable list opens the special detail page.
                if (source == 2) {
                    context.startFragment(AlbumDetailFragment.class, PlaylistActions.buildGuestListBundle(from, listEntity));
                } else {
                    context.startFragment(SpecialDetailFragment.class, PlaylistActions.buildSpecialListBundle(1, isGuest, from, middleIdentifier));
                }
                return;
            }
            // An offline list with a nonzero pubType and pubStatus 2 is marked online and written
            // back in the background before its page opens.
            if (from.isOffline()) {
                if (from.getPubType() != 0 && from.getPubStatus() == 2) {
                    from.setOffline(false);
                    savePlaylistInBackground(from);
                }
            }
            Bundle bundle = PlaylistActions.buildPlaylistBundle(from);
            bundle.putBoolean("from_personal_center", true);
            bundle.putParcelable("personal_center_list_data_", listEntity);
            from.getListType();
            context.startFragment(MyCloudMusicListFragment.class, bundle);
            return;
        }

        // Guest flow: a favorite count of 0 opens nothing, sources 1, 3 and 5 open the special
        // detail page, source 2 opens the album page, and any other source does nothing.
        if (from.getFavoriteCount() == 0) {
            return;
        } else if ((1 == source) || (3 == source) || (5 == source)) {
            upgradeResult.putInt("activity_index_key", 19);
            upgradeResult.putString("title_key", from.getListName());
            upgradeResult.putInt("list_id", from.getOriginId());
            upgradeResult.putInt("playlist_id", from.getListId());
            upgradeResult.putString("playlist_name", from.getListName());
            upgradeResult.putInt("source_type", 3);
            upgradeResult.putLong("list_user_id", from.getObjectId());
            upgradeResult.putInt("list_type", 2);
            upgradeResult.putInt("specialid", typeFlag);
            upgradeResult.putInt("cloudListId", from.getFavoriteCount());
            upgradeResult.putLong("cloudUserId", from.getObjectId());
            upgradeResult.putString("playlist_name", from.getListName());
            upgradeResult.putInt("list_source", source);
            upgradeResult.putInt("playlist_type", from.getListType());
            upgradeResult.putParcelable("personal_center_list_data_", listEntity);
            upgradeResult.putString("key_middle_identifier", middleIdentifier);

            // The custom identifier goes into the current fragment's arguments, not the new
            // bundle. Example: a listType 0 list with an empty middle identifier gives
            // 个人中心/自建歌单/客态, since owners already returned above.
            String prefix = from.getListType() == 0 ? "/自建歌单" : "/收藏歌单";

            String suffix = isGuest ? "/客态" : "/主态";

            String owner = TextUtils.isEmpty(middleIdentifier) ? "" : "/" + middleIdentifier;

            context.getArguments().putString("key_custom_identifier", "个人中心" + prefix + owner + suffix);

            upgradeResult.putString("global_collection_id", from.getGlobalId());
            context.startFragment(SpecialDetailFragment.class, upgradeResult);
        } else if (2 == source) {
            context.startFragment(AlbumDetailFragment.class, PlaylistActions.buildGuestListBundle(from, listEntity));
        }
    }

    private static void savePlaylistInBackground(Playlist from) {
        // The database update and change event run on the IO scheduler, and the result is observed
        // on the main thread and ignored, so callers never wait for the write.
        Observable.just(from).subscribeOn(Schedulers.io()).map(new Func1<Playlist, Object>() {
            @Override
            public Object call(Playlist playlist) {
                KGPlayListDao.updatePlaylist(playlist);
                EventBus.getDefault().post(new PlaylistChangedEvent());
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // nothing to do with the result
            }
        });
    }

    /**
     * Both lists are packed for the search screen. from is 2 for a guest and 1 for the owner, and
     * the network list is added only for guests.
     */
    public static void openPlaylistList(DelegateFragment activity, long ownerId, String ownerName, ArrayList<Playlist> from, ArrayList<Playlist> netFrom) {
        boolean isGuest;

        GuestSpecialListEntity from2 = new GuestSpecialListEntity();
        from2.setUserId(ownerId);

        isGuest = ownerId != UserPrefs.getValidUserId();

        Bundle to = new Bundle();

        to.putInt("source", 1);
        to.putInt("from", isGuest ? 2 : 1);
        to.putBoolean("from_personal_center", true);
        to.putParcelable("personal_center_list_data_", from2);
        to.putParcelableArrayList("multilist", from);

        if (isGuest) {
            to.putParcelableArrayList("netlist", netFrom);
        }

        PlaylistActions.openPlaylistSearch(activity, to, ownerName);
    }

    /**
     * Returns a new list holding at most the first ten playlists and leaves the input as it is. t
     * is compared before it is incremented, so elements 0 to 9 are added and the eleventh pass
     * breaks: 15 items give 10, and 4 give all 4.
     */
    public static ArrayList<Playlist> limitToTen(ArrayList<Playlist> from) {
        ArrayList<Playlist> to = new ArrayList<>();
        int t = 0;
        for (Playlist playlist : from) {
            if (t++ >= 10) break;
            to.add(playlist);
        }
        return to;
    }

    /**
     * Removes through the iterator and returns the same list, so the list must support removal;
     * null or empty input is returned unchanged.
     */
    public static List<Playlist> keepValidPlaylists(List<Playlist> playlists) {
        if (playlists == null || playlists.size() == 0)
            return playlists;
        Iterator<Playlist> iterator = playlists.iterator();
        while (iterator.hasNext()) {
            Playlist playlist = iterator.next();
            if (!isValidPlaylist(playlist))
                iterator.remove();
        }
        return playlists;
    }

    private static boolean isValidPlaylist(Playlist playlist) {
        // A playlist is invalid if it is null, or if it has no global id and a typeFlag of 0.
        // Example: an empty global id with typeFlag 5 and commentCount 2 is kept, while any list
        // with commentCount 1 is dropped.
        boolean isInvalid = playlist == null || (TextUtils.isEmpty(playlist.getGlobalId()) && playlist.getTypeFlag() == 0);

        // only lists whose state is 2 or 3 are kept
        if (!isInvalid && playlist.getCommentCount() != 2 && playlist.getCommentCount() != 3) {
            isInvalid = true;
        }
        return !isInvalid;
    }
}
