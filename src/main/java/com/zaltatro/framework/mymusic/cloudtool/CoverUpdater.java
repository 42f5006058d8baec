/*
 * Builds playlist covers from the album art of one song per playlist. updateCoverForPlaylist
 * serves a single playlist and refreshPlaylistCovers serves many. For each eligible playlist, both
 * pick the first song with a positive mix id and query album info in batches of 30 through
 * fetchAlbumInfo. keepBestPerKey then cuts the results to one PlaylistSong per playlist, and
 * postCoverUpdate submits a CloudCoverUpdateTask to CloudSyncDispatcher. Failed lookups put the
 * playlists' cloud ids in a per-user preference as a comma-separated string, which
 * refreshPlaylistCovers reads back and retries. updateFavoritePlaylistCover runs the favourite
 * list's update only when no sync is running, a user is logged in and the cover is flagged stale.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.CloudMusicItemComparator;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.android.mymusic.AlbumEqualHelper;
import com.zaltatro.android.mymusic.model.ItemInfo;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.PlaylistListHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CoverUpdater {
	/**
	 * 更新一个歌单封面
	 */
	public static void updateCoverForPlaylist(Playlist playlist, boolean isMyFav) {
		Context mContext = KGCommonApplication.getContext();
		// Only playlists of list type 0 and pubType 0 that are not private are handled; the others
		// return with nothing changed.
		if (playlist.getListType() != 0) {
			return;
		}

		if (playlist.getPubType() != 0) {
			return;
		}
		if (playlist.isPrivate()) {
			return;
		}
		// 检索出歌单中一首mixid>0的歌曲用于获取封面
		List<CloudMusicItem> list = PlaylistSongDao.getPlaylistSongs(playlist.getListId(), "");
		List<CloudMusicItem> needAlbumIdCloudMusicItems = new ArrayList<CloudMusicItem>();
		boolean isNeedUpdate = true;
		// The stored last mix id lets the favourite list skip a network update when its chosen
		// song has not changed.
		long mixid = PreferenceManager2.getInstance().getLastMixId();
		if (list != null && !list.isEmpty()) {//遍历歌单中需要获取Cover网络地址的歌曲
			// The loop stops at the first song with mixId > 0, so at most one song is queried. If
			// that song's mix id equals the stored one, the list already has an icon url and
			// isMyFav is set, nothing is updated.
			for (CloudMusicItem cloudMusicItem : list) {
				if (cloudMusicItem.getMusic().getMixId() > 0) {//获取mixid > 0的歌曲，以便调用之前的接口
					if (cloudMusicItem.getMusic().getMixId() == mixid && !TextUtils.isEmpty(playlist.getIconUrl()) && isMyFav) {//如果是我喜欢，且mixid相同，不更新封面。
						isNeedUpdate = false;
						DebugLog.d("wwhCover", "mixid相同，不通过接口更新封面。" + "name:" + cloudMusicItem.getMusic().getDisplayName() + " ** cloudFID:" + cloudMusicItem.getMusic().getCloudFileId() + " ** cow:" + cloudMusicItem.getWeight() + " ** mixid:" + cloudMusicItem.getMusic().getMixId());
						break;
					}
					// The playlist's cloud id is stamped on the music, so fetchAlbumInfo's keys
					// and the pending-id preference refer to this playlist.
					cloudMusicItem.getMusic().setListCloudId(playlist.getFavoriteCount());
					DebugLog.d("wwhCover", "歌单：" + playlist.getListName() + " ** 歌单id：" + playlist.getFavoriteCount() + " **拿来获取封面的歌曲" + "name:" + cloudMusicItem.getMusic().getDisplayName() + " ** cloudFID:" + cloudMusicItem.getMusic().getCloudFileId() + " ** cow:" + cloudMusicItem.getWeight());
					needAlbumIdCloudMusicItems.add(cloudMusicItem);
					break;
				}
			}
		}
		if (!isNeedUpdate) {
			return;
		}
		ArrayList<PlaylistSong> playlistSongs = new ArrayList<PlaylistSong>();
		if (!needAlbumIdCloudMusicItems.isEmpty()) {
			//网络获取playlist中需要更新封面的歌曲对应的图片地址
			playlistSongs = fetchAlbumInfo(mContext, needAlbumIdCloudMusicItems, false);
			// A null result means the lookup failed. Then only the type 0 list named "我喜欢" has its
			// up-to-date flag cleared, so a later updateFavoritePlaylistCover call runs again.
			if (playlistSongs == null) {//网络获取失败时，若是我喜欢则重置更新标记
				if (playlist.getListType() == 0 && "我喜欢".equals(playlist.getListName())) {
					PreferenceManager2.getInstance().setFavCoverUpToDate(false);
				}
				return;
			}
			playlistSongs = keepBestPerKey(playlistSongs);
		}
		//当需要更新的歌曲为空时，存入如list的listid 。并更新
		if (playlistSongs.isEmpty()) {
			// With no song to query, an entry holding only the list id is saved straight away
			// through saveCoverInfos, and is still posted below.
			PlaylistSong info = PlaylistSong.createWithId(playlist.getListId());
			playlistSongs.add(info);
			KGPlayListDao.saveCoverInfos(playlistSongs, true);
		}
		//更新列表
		postCoverUpdate(playlistSongs, true, true, isMyFav);
		// Subscribers get the same PlaylistListHolder list that was submitted for the cover
		// update.
		EventBus.getDefault().post(new PlaylistListHolder(playlistSongs));
	}

	/**
	 * Sorts the caller's list in place, then queries it in groups of 30. For 65 items, 65/30 = 2
	 * with remainder 5 gives 3 groups: [0,30), [30,60) and [60,65). Any failed group returns null
	 * and drops the results of the groups before it.
	 */
	private static ArrayList<PlaylistSong> fetchAlbumInfo(Context mContext, List<CloudMusicItem> cloudMusicItems, boolean isSyncFails) {
		ArrayList<PlaylistSong> playlistSongs = new ArrayList<PlaylistSong>();
		int groupCount = 0;
		int listSize = 0;
		if (cloudMusicItems != null) {
			Collections.sort(cloudMusicItems, new CloudMusicItemComparator());
			listSize = cloudMusicItems.size();
			groupCount = listSize / 30;
			if (listSize % 30 != 0) {
				groupCount++;
			}
		}
		AlbumEqualHelper mAlbumEqualHelper = new AlbumEqualHelper();
		List<ItemInfo> allAlbumInfo;
		List<KGMusic> hasNotAlbumIdList;

		for (int i = 0; i < groupCount; i++) {
			hasNotAlbumIdList = new ArrayList<KGMusic>();
			//组成 credential和 CloudMusicItem的键值对
			HashMap<String, CloudMusicItem> map = new HashMap<String, CloudMusicItem>();
			int end = (i + 1) * 30 <= listSize ? (i + 1) * 30 : listSize;
			//组成 hasNotAlbumIdList
			for (int j = i * 30; j < end; j++) {
				cloudMusicItems.get(j).getMusic().setListCloudId(cloudMusicItems.get(j).getMusic().getListCloudId());

				// The key is credential plus list cloud id, so one song found in lists 10 and 11
				// stays two entries, such as "c10" and "c11".
				hasNotAlbumIdList.add(cloudMusicItems.get(j).getMusic());
				//用credential+id作key，以区分重复歌曲。
				map.put(mAlbumEqualHelper.getCredential(cloudMusicItems.get(j).getMusic()) + cloudMusicItems.get(j).getMusic().getListCloudId(), cloudMusicItems.get(j));
			}
			// Each group's musics are put in MusicSortKeyComparator order before the query.
			Collections.sort(hasNotAlbumIdList, new MusicSortKeyComparator());
			//调接口获取封面地址
			allAlbumInfo = mAlbumEqualHelper.queryAlbumInfos(hasNotAlbumIdList);

			//只要有一个同步不成功的，就写入sp便于下次同步
			if (allAlbumInfo == null || hasNotAlbumIdList.size() != allAlbumInfo.size()) {
				// The query failed if the result is null or its size differs from the request.
				// Then every item's list id goes into the pending preference. On success, the
				// refresh path (isSyncFails) clears the whole pending string, and the other path
				// removes only these items' ids. This is done for each group.
				saveCoverUpdatePending(cloudMusicItems, true);
				return null;
			} else if (isSyncFails) {
				//全部同步成功时，清空sp中的数据
				PreferenceManager2.getInstance().savePendingCoverListIds(UserPrefs.getValidUserId(), "");
			} else {
				//更新收藏，并没有走同步逻辑，更新成功后，需要删除sp中的id数据。
				saveCoverUpdatePending(cloudMusicItems, false);
			}

			DebugLog.d("zzm-playlist", "联网查询专辑图后:-----------" + i + "hasNotAlbumIdList:" + hasNotAlbumIdList.size() + "resultsize:" + allAlbumInfo.size());

			// Each queried music finds its item through the same credential-plus-id key. Its icon
			// starts as the item's cover url and becomes the image url of the last album info with
			// a matching credential, since the inner loop never breaks.
			for (int j = 0; j < hasNotAlbumIdList.size(); j++) {
				PlaylistSong info = new PlaylistSong();
				String tmpCredential = mAlbumEqualHelper.getCredential(hasNotAlbumIdList.get(j));
				CloudMusicItem item = map.get(mAlbumEqualHelper.getCredential(hasNotAlbumIdList.get(j)) + hasNotAlbumIdList.get(j).getListCloudId());
				info.setHolder(item);
				info.setFileName(item.getMusic().getDisplayName());
				info.setIcon(item.getCoverUrl());
				info.setFileId(item.getFileId());
				for (int k = 0; k < allAlbumInfo.size(); k++) {
					ItemInfo albumInfo = allAlbumInfo.get(k);
					if (tmpCredential.equals(albumInfo.getCredential())) {
						info.setIcon(albumInfo.getImageUrl());
					}
				}
				DebugLog.d("wwhCover", "成功：" + "name:" + item.getMusic().getDisplayName() + "mixid:" + item.getMusic().getMixId() + " ** id:" + item.getMusic().getListCloudId() + " ** url :" + info.getIcon());
				playlistSongs.add(info);
			}
		}
		return playlistSongs;
	}

	/**
	 * 保存需要更新封面的歌单id到sp中
	 *
	 * @param isFail 是否是同步失败导致的
	 */
	private static void saveCoverUpdatePending(List<CloudMusicItem> list, boolean isFail) {
		// Merges the stored pending ids with these items' list ids: it adds them on failure and
		// removes them on success. A bad entry stops the parsing, so "10,x,12" keeps only 10. Ids
		// are cast from long to int.
		if (list != null && !list.isEmpty()) {
			HashMap<Integer, Integer> listHashMap = new HashMap<Integer, Integer>();
			String pendingUpadteSpString = com.zaltatro.common.prefs.PreferenceManager2.getInstance().getPendingCoverListIds(UserPrefs.getValidUserId());
			if (!TextUtils.isEmpty(pendingUpadteSpString)) {
				String[] pendingIds = pendingUpadteSpString.split(",");

				if (pendingIds != null && pendingIds.length > 0) {
					try {
						for (String str : pendingIds) {
							// Key and value are equal, so the map works as a set of ids.
							listHashMap.put(Integer.parseInt(str), Integer.parseInt(str));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			for (CloudMusicItem item : list) {
				if (isFail) {
					listHashMap.put((int) item.getMusic().getListCloudId(), (int) item.getMusic().getListCloudId());
				} else {
					listHashMap.remove((int) item.getMusic().getListCloudId());
				}
			}
			// The string is written in HashMap order, not insertion order.
			Iterator<Integer> it = listHashMap.values().iterator();
			StringBuilder values = new StringBuilder();
			while (it.hasNext()) {
				values.append(it.next()).append(",");
			}
			if (values.length() > 0) {
				// Drops the trailing comma; with no ids left, the empty builder is saved as is.
				values.deleteCharAt(values.length() - 1);
			}
			if (DebugLog.isDebug()) {
				DebugLog.d("wwhCover", "更新" + (isFail ? "失败" : "成功") + "，保存需要更新的歌单id:" + values.toString());
			}
			com.zaltatro.common.prefs.PreferenceManager2.getInstance().savePendingCoverListIds(UserPrefs.getValidUserId(), values.toString());
		}
	}

	/**
	 * 保证每一个歌单只有一个CoverInfo
	 */
	private static ArrayList<PlaylistSong> keepBestPerKey(ArrayList<PlaylistSong> playlistSongs) {
		// Keeps one entry per getPlaylistId, starting with the first one seen. Both replacement
		// checks compare against that first entry. For example, old (fileId 5, icon "") and new
		// (fileId 3, icon "u") triggers the first rule. A new entry with a higher fileId and a
		// non-empty icon always wins. The output follows HashMap order.
		ArrayList<PlaylistSong> results = new ArrayList<PlaylistSong>();
		HashMap<Integer, PlaylistSong> map = new HashMap<Integer, PlaylistSong>();
		for (int i = 0; i < playlistSongs.size(); i++) {
			PlaylistSong playlistSong = playlistSongs.get(i);
			int key = playlistSong.getPlaylistId();
			if (map.containsKey(key)) {
				PlaylistSong old = map.get(key);
				if (TextUtils.isEmpty(old.getIcon()) && !TextUtils.isEmpty(playlistSong.getIcon())) {
					map.put(key, playlistSong);
				}
				if (old.getFileId() < playlistSong.getFileId() && !TextUtils.isEmpty(playlistSong.getIcon())) {
					map.put(key, playlistSong);
				}
			} else {
				map.put(key, playlistSong);
			}

		}
		for (Map.Entry<Integer, PlaylistSong> entry : map.entrySet()) {
			results.add(entry.getValue());
		}
		return results;
	}

	public static void addPlaylistToCoverUpdateList(Context mContext, ArrayList<Playlist> playListsPic, Playlist list) {
		// With hasNoUrlFilter false, every eligible playlist is added, whatever its url.
		addToCoverUpdateList(mContext, playListsPic, list, false);
	}

	/**
	 * 更新一个歌单封面，先将歌单加入到list中，然后一次网络请求所有歌单封面
	 */
	public static void addToCoverUpdateList(Context mContext, ArrayList<Playlist> playListsPic, Playlist list, boolean hasNoUrlFilter) {
		// Only type 0 lists that are not named "我喜欢", have pubType 0 and a non-zero pubStatus, and
		// are not private are collected. With hasNoUrlFilter set, only lists whose getUrl(-1) is
		// empty are added.
		if (list.getListType() == 0) {
			if ("我喜欢".equals(list.getListName())) {//如果是我喜欢
				if (DebugLog.isDebug()) {
					DebugLog.d("wwhCover", "我喜欢歌单,修改封面咯addToUpdateCoverPicList");
				}
				return;
			}
			if (list.getPubType() != 0) {
				return;
			}
			if (list.getPubStatus() == 0) {
				return;
			}
			if (list.isPrivate()) {
				return;
			}
			if (!hasNoUrlFilter || TextUtils.isEmpty(list.getUrl(-1))) {
				playListsPic.add(list);
			}
		}
	}

	public static void refreshPlaylistCovers(Context context, ArrayList<Playlist> list) {
		//从sp中取出之前需要更新封面的歌单
		ArrayList<Playlist> favList = loadPendingCoverPlaylists(context);
		// Pending playlists are added to the caller's list unless a list with the same cloud id
		// (getFavoriteCount) is already in it.
		if (favList != null && !favList.isEmpty()) {
			HashMap<Integer, Playlist> favMap = new HashMap<Integer, Playlist>();
			for (Playlist item : list) {
				favMap.put(item.getFavoriteCount(), item);
			}

			for (Playlist item : favList) {
				boolean needUpdateThisList = false;
				if (!favMap.containsKey(item.getFavoriteCount())) {
					list.add(item);
					needUpdateThisList = true;
				}
				if (DebugLog.isDebug()) {
					DebugLog.d("wwhCover", "本地之前需要更新封面歌单：" + item.getListName() + " ** 旧封面地址：" + item.getUrl(-1) + " ** id :" + item.getListId() + " ** 是否需要添加到更新列表：" + needUpdateThisList);
				}
			}
		}
		if (list.isEmpty()) {
			return;
		}

		ArrayList<PlaylistSong> playlistSongs = new ArrayList<PlaylistSong>();
		ArrayList<PlaylistSong> needUpdateSongs = new ArrayList<PlaylistSong>();
		List<CloudMusicItem> needAlbumIdCloudMusicItems = new ArrayList<CloudMusicItem>();
		// Entries with an empty name are skipped. A non-zero pubType or a private list is skipped
		// too, and the other lists are still refreshed.
		for (int i = 0; i < list.size(); i++) {
			if (TextUtils.isEmpty(list.get(i).getListName())) {
				continue;
			}

			if (DebugLog.isDebug()) {
				DebugLog.d("wwhCover", "我喜欢歌单,更新自建歌单封面。refreshPlayListCoverPic");
			}
			if (list.get(i).getPubType() != 0) {
				continue;
			}
			if (list.get(i).isPrivate()) {
				continue;
			}
			int listId = list.get(i).getListId();
			List<CloudMusicItem> cloudMusicItems = PlaylistSongDao.getSongsByListId(listId, "");
			// An empty playlist gets an entry holding only its id, so the update task still
			// receives it without an icon.
			if (cloudMusicItems == null || cloudMusicItems.size() == 0) {
				PlaylistSong playlistSong = PlaylistSong.createWithId(listId);
				needUpdateSongs.add(playlistSong);
				continue;
			}
			CloudMusicItem cloudMusicItem = null;
			// As in updateCoverForPlaylist, only the first song with mixId > 0 is queried for each
			// playlist.
			for (CloudMusicItem item : cloudMusicItems) {
				if (item.getMusic().getMixId() > 0) {
					item.getMusic().setListCloudId(list.get(i).getFavoriteCount());
					cloudMusicItem = item;
					break;
				}
			}
			if (cloudMusicItem == null) {//歌单中没有mixid > 0的歌曲
				PlaylistSong playlistSong = PlaylistSong.createWithId(listId);
				needUpdateSongs.add(playlistSong);
			} else {
				needAlbumIdCloudMusicItems.add(cloudMusicItem);
			}

		}
		if (!needAlbumIdCloudMusicItems.isEmpty()) {
			//联网获取歌曲图片地址。
			playlistSongs = fetchAlbumInfo(context, needAlbumIdCloudMusicItems, true);
			if (playlistSongs == null) {
				return;
			}
			playlistSongs = keepBestPerKey(playlistSongs);
		}
		// Id-only entries are appended after deduplication, so keepBestPerKey never compares them
		// with fetched entries.
		playlistSongs.addAll(needUpdateSongs);
		//提交封面更新任务
		applyCoverUpdates(playlistSongs, true);
	}

	private static ArrayList<Playlist> loadPendingCoverPlaylists(Context context) {
		ArrayList<Playlist> favList = new ArrayList<Playlist>();
		String listIds = com.zaltatro.common.prefs.PreferenceManager2.getInstance().getPendingCoverListIds(UserPrefs.getValidUserId());
		if (TextUtils.isEmpty(listIds)) {
			return favList;
		}
		// Any unparsable id makes the method return an empty list, unlike saveCoverUpdatePending,
		// which keeps the ids read before the bad one.
		String cloundIdList[] = listIds.split(",");
		if (cloundIdList != null && cloundIdList.length > 0) {
			int cloundIdListInt[] = new int[cloundIdList.length];
			try {
				int index = 0;
				for (String str : cloundIdList) {
					cloundIdListInt[index] = Integer.parseInt(str);
					index++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return favList;
			}
			favList = KGPlayListDao.queryPlaylistsByCloudIds(0, cloundIdListInt);
		}
		return favList;
	}

	public static void applyCoverUpdates(ArrayList<PlaylistSong> list, boolean isNeedSmallPic) {

		// The cover update is posted with isFirst and isMyFavorite both false.
		postCoverUpdate(list, isNeedSmallPic, false, false);
	}

	public static void postCoverUpdate(ArrayList<PlaylistSong> list, boolean isNeedSmallPic, boolean isFirst, boolean isMyFavorite) {
		CloudCoverUpdateTask task = new CloudCoverUpdateTask(list, isNeedSmallPic, isFirst, isMyFavorite);
		// The task is queued on the dispatcher, not run on this thread.
		CloudSyncDispatcher.getInstance().submit(9, task);
	}

	/**
	 * 更新我喜欢封面
	 */
	public static void updateFavoritePlaylistCover() {

		// Nothing happens while a cloud sync runs, while no user is logged in, or while the
		// favourite cover is flagged up to date.
		if (CloudSyncTask.running) {
			if (DebugLog.isDebug()) {
				DebugLog.d("wwhCover", "同步中，不更新");
			}
			return;
		}
		if (!UserPrefs.hasValidUser()) {
			if (DebugLog.isDebug()) {
				DebugLog.d("wwhCover", "未登录，不需要更新");
			}
			return;
		}
		if (!PreferenceManager2.getInstance().isFavCoverUpToDate()) {
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// Login is checked again because the runnable runs later on a background
						// thread.
						if (UserPrefs.hasValidUser()) {
							Playlist playlist = KGPlayListDao.getPlaylistByName(KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav), 2);
							if (playlist == null) {
								if (DebugLog.isDebug()) {
									DebugLog.d("wwhCover", "本地我喜欢歌单拿不到，不需要更新");
								}
								return;
							}
							if (DebugLog.isDebug()) {
								DebugLog.d("wwhCover", "updateFavPlaylistCover ：" + playlist.getIconUrl() + " ** playlistName:" + playlist.getListName());
							}
							// The flag is set before the update; a failed album lookup in
							// updateCoverForPlaylist clears it again.
							PreferenceManager2.getInstance().setFavCoverUpToDate(true);
							CoverUpdater.updateCoverForPlaylist(playlist, true);
						}
					}
				});
		}else{
			if (DebugLog.isDebug()) {
				DebugLog.d("wwhCover", "我喜欢未更新，不需要更新封面。");
			}
		}
	}
}
