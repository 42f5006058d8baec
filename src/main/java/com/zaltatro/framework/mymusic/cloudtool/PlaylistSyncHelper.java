/*
 * Helpers for playlist sync. A user_ids value is a string of user ids each ending in a comma, such
 * as "12,34,", with helpers to test membership and append an id. After a sync, a local playlist
 * found by name gets the logged-in user added to its own user ids and its songs' user ids; the
 * favourites list is skipped for the playlist update. The rest counts songs and lists and applies
 * limits of 2000 songs and 100 lists when the sync type is not ALL.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单同步的相关算法和数据处理。
 */
public class PlaylistSyncHelper {

	/**
	 * 获取新的ids生成目标user_ids
	 * 
	 * @param source
	 *            原ids
	 * @param newUserId
	 *            新用户id
	 */
	public static String getTargetUserIds(String source, long newUserId) {
		// Appends "id," when the id is missing: "12,34," with 5 gives "12,34,5,", and with 34
		// stays the same. Testing prefix or ",id," keeps 34 from matching "134,". An empty source
		// always becomes "id,", even for 0.
		String target = "";
		String newItem = newUserId + ",";
		if (TextUtils.isEmpty(source)) {
			target = newItem;
		} else {
			if (newUserId <= 0) {
				target = source;
			} else if (source.startsWith(newItem) || source.contains("," + newItem)) {
				target = source;
			} else {
				target = new StringBuilder(source).append(newItem).toString();
			}
		}
		return target;
	}

	public static boolean isPlayListUserIdsChanged(Playlist playlist,
			List<CloudMusicItem> sortedItems, long newUserId) {
		// True when there are sorted items to sync, or when the user id is not yet in the
		// playlist's user ids.
		return (sortedItems != null && !sortedItems.isEmpty()) || !isPlayListContainsNewUserId(playlist.getUserId(), newUserId);
	}

	public static boolean isPlayListContainsNewUserId(String source, long newUserId) {
		if (TextUtils.isEmpty(source)) {
			return false;
		}
		// An empty source is false even for a non-positive id; otherwise such an id counts as
		// already present.
		if (newUserId <= 0) {
			return true;
		}
		String newItem = newUserId + ",";
		return source.startsWith(newItem) || source.contains("," + newItem);
	}

	/* 生成user_ids中的单个用户项 */
	public static String getUserIdItem(long userId) {
		return String.valueOf(userId) + ",";
	}


	/* 在同步完成后，更新本地歌单中歌曲的user_ids属性 */
	public static void updateLocalPlaylistSongAfterSync(long[] remoteIDs, Playlist netPlaylist) {
		if (netPlaylist == null || netPlaylist.getListId() < 0) {
			return;
		}
		// remoteIDs is only checked for being empty; its values are not used below.
		if (remoteIDs == null || remoteIDs.length <= 0) {
			return;
		}

		// 找出数据库中的登录的用户的歌单信息
		if (!UserPrefs.hasValidUser()) {
			return;
		}
		long ownUserId = UserPrefs.getValidUserId();

		if (DebugLog.isEnabled()) {
			DebugLog.debug("playListMerger", " updateLocalPlaylistSongAfterSync:" + "netPlaylist["
					+ netPlaylist.getListId() + "," + netPlaylist.getListName() + "," + ownUserId + "]");
		}

		// 用名字查找本地的列表，用id查找歌曲。
		Playlist localList = KGPlayListDao.getPlaylistByName(netPlaylist.getListName());
		// The local list is matched by name, not by id.
		if (localList == null) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("playListMerger", " updateLocalPlaylistSongAfterSync: not exist localPlaylist.");
			}
			return;
		}

		if (DebugLog.isEnabled()) {
			DebugLog.debug("playListMerger", " updateLocalPlaylistAfterSync:" + "localPlaylist[" + localList.getListId()
					+ "," + localList.getListName() + "," + ownUserId + "]");
		}
		// 处理local歌单中歌曲属性
		List<CloudMusicItem> localSongs = PlaylistSongDao.getPlaylistSongs(localList.getListId(), ownUserId, "");
		// Only songs of the local list that the query returns for the logged-in user are passed on
		// to have their user ids updated.
		if (localSongs != null && !localSongs.isEmpty()) {
			PlaylistSongDao.updateSongUserIds(localSongs, ownUserId);
			if (DebugLog.isEnabled()) {
				DebugLog.debug("playListMerger",
						"updatePlaylistSongUserIds:[" + localList.getListName() + "," + ownUserId + "]");
			}
		}
	}

	/* 在同步完成后，更新本地歌单属性 */
	public static void updateLocalPlaylistAfterSync(Playlist netPlaylist) {

		// A list with a negative id, or the favourites list matched by its localized name, is left
		// alone; getListName must not be null, since equals is called on it.
		if (netPlaylist == null || netPlaylist.getListId() < 0) {
			return;
		}
		// 我喜欢的音乐歌单不在这里处理
		if (netPlaylist.getListName().equals(KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav))) {
			if (DebugLog.enabled) {
				DebugLog.debug("playListMerger", "updateLocalPlaylistAfterSync fav:[" + netPlaylist.getListId()
						+ "," + netPlaylist.getListName() + "]");
			}
			return;
		}

		// 找出登录的用户的信息
		if (!UserPrefs.hasValidUser()) {
			return;
		}
		long ownUserId = UserPrefs.getValidUserId();
		if (DebugLog.isEnabled()) {
			DebugLog.debug("playListMerger", " updateLocalPlaylistAfterSync:" + "netPlaylist[" + netPlaylist.getListId()
					+ "," + netPlaylist.getListName() + "," + ownUserId + "]");
		}

		// 用名字查找本地的列表
		Playlist localPlaylist = KGPlayListDao.getPlaylistByName(netPlaylist.getListName());

		if (localPlaylist == null) {
			if (DebugLog.isEnabled()) {
				DebugLog.debug("playListMerger", " updateLocalPlaylistAfterSync: not exist localPlaylist.");
			}
			return;
		}

		if (DebugLog.isEnabled()) {
			DebugLog.debug("playListMerger", " updateLocalPlaylistAfterSync:" + "localPlaylist["
					+ localPlaylist.getListId() + "," + localPlaylist.getListName() + "," + ownUserId + "]");
		}

		// 处理歌单属性
		if (!PlaylistSyncHelper.isPlayListContainsNewUserId(localPlaylist.getUserId(), ownUserId)) {
			// Writes only when the user's id is missing, so repeated syncs do not duplicate it.
			KGPlayListDao.updatePlaylistSyncUsers(localPlaylist.getListId(),
					PlaylistSyncHelper.getTargetUserIds(localPlaylist.getUserId(), ownUserId));
			if (DebugLog.isEnabled()) {

				DebugLog.debug("playListMerger",
						localPlaylist.getSongCount() + " updatePlaylistSyncUsersById:[" + localPlaylist.getListName()
								+ "," + ownUserId + "]");
			}
		}
	}

	/**
	 * Sums song counts; null or empty gives 0.
	 */
	public static int sumTrackCounts(ArrayList<Playlist> list) {
		if (list == null || list.size() < 1) {
			return 0;
		}
		int totalTrackCount = 0;
		for (Playlist playlist : list) {
			totalTrackCount += playlist.getSongCount();
		}
		return totalTrackCount;
	}

	/**
	 * 统计除喜欢歌单外的歌单数目
	 */
	public static int countNonFavPlaylists(ArrayList<Playlist> list) {
		if (list == null || list.size() < 1) {
			return 0;
		}
		final String favoriteplaylist_name = KGCommonApplication.getContext().getString(
				R.string.kg_navigation_my_fav);
		for (Playlist playlist : list) {
			// Returns on the first name match, so five lists including favourites give 4; a second
			// list with the same name is still counted.
			if (playlist.getListName().equals(favoriteplaylist_name)) {// 找到喜欢歌单
				return list.size() - 1;
			}
		}
		// 未找到喜欢歌单，则返回全部
		return list.size();
	}

	/**
	 * 默认都可以同步
	 * @return
	 */
	public static boolean alwaysAllowed() {
	     // Performs no checks and always permits sync.
	     return true;
	}

	/**
	 * 根据当前同步状态，判断已选择的歌曲数目是否在限制内
	 * 
	 * @param songNum
	 *            已选择数目
	 * @param syncTypeAll
	 *            sync_type是否ALL
	 */
	public static boolean isWithinSongLimit(int songNum, boolean syncTypeAll) {
		// 同步类型为全量，或者总歌曲数目小于阈值。则不做限制。
		return syncTypeAll || songNum < 2000;
	}

	/**
	 * 根据当前同步状态，获取list是否在限制内
	 * 
	 * @param listNum
	 *            已选择数目
	 * @param syncTypeAll
	 *            sync_type是否ALL
	 * @return true表示未超过限制
	 */
	public static boolean isWithinListLimit(int listNum, boolean syncTypeAll) {
		// 同步类型为全量，或者总list数目小于阈值。则不做限制。
		return syncTypeAll || listNum < 100;
	}

	/**
	 * 获取条件下可以同步的音乐
	 */
	public static List<KGMusic> chooseCanSyncMusics(List<CloudMusicItem> toSyncList, int musicSizeAlreadyToSync,
			boolean syncTypeAll) {
		List<KGMusic> canSyncSongList = new ArrayList<KGMusic>();
		// The counter starts from songs already chosen elsewhere; with 1998 already chosen and
		// five items, two are added (1998 to 1999 to 2000) and the third stops the loop.
		int musicSizeAlreadyInThii_TmpList = musicSizeAlreadyToSync;

		for (final CloudMusicItem mi : toSyncList) {
			// 只有同步全部类型才不受数量限制
			if (!syncTypeAll) {
				// Inside this branch syncTypeAll is false, so this is the under-2000 test.
				if (!isWithinSongLimit(musicSizeAlreadyInThii_TmpList, syncTypeAll)) {
					break; // 超量跳出
				}
				musicSizeAlreadyInThii_TmpList++; // 多放一首成功
			}

			canSyncSongList.add(mi.getMusic());
			if (DebugLog.isEnabled()) {
				DebugLog.debug("playListMerger",
						"chooseCanSyncMusics:[" + mi.getMusic().getDisplayName() + "," + UserPrefs.getValidUserId() + "]");
			}
		}

		if (DebugLog.isEnabled()) {
			DebugLog.debug("playListMerger", " chooseCanSyncMusics result:[" + toSyncList.size() + "," + canSyncSongList.size()
					+ "]");
		}
		return canSyncSongList;
	}

	/** Told when a playlist sync starts (true) and ends (false). */
	public interface SyncListener {
		void onSyncStateChanged(boolean syncing);
	}
}
