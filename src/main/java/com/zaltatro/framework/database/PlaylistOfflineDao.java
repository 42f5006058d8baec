/*
 * Keeps an offline queue of playlist rows and playlist-song rows in one content-provider table,
 * keyed by localListId, a numeric type and the user account. The insert methods first look for
 * matching rows stored under a paired type and delete them, then bulk-insert the remaining items
 * with status 0. The load methods filter by type and by the account ids from
 * KGPlayListDao.getAccountSelection. Deletes and musicId updates are built as
 * ContentProviderOperation lists and handed to BatchDbUtils.applyBatch. PlaylistOperate turns
 * extra Playlist fields into a JSON column for type 4 rows and writes them back onto the Playlist
 * when rows are loaded.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.schema.column.GlobalIdColumn;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.framework.mymusic.cloudlist2.UserCollectResponse;
import com.zaltatro.framework.setting.util.SettingLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; all database access goes to PlaylistOperateTable.playlistOperateUri
 * through the application context's content resolver or through BatchDbUtils.
 */
public class PlaylistOfflineDao {
	/**
	 * Copies the playlist's id, name and version into every song row, so each row stands alone.
	 * Nothing is written when no user name is set. The caller's list is shortened in place by
	 * removeExistingSongs.
	 */
	public static void insertPlaylistSongs(int type, List<CloudMusicItem> list, Playlist playlist) {
		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return;
		}
		// A song that matches a stored row of the paired type is neither inserted nor kept. The
		// stored row is deleted and the song is dropped, so the two entries cancel out.
		list = removeExistingSongs(type, list, playlist);
		ContentValues[] values = new ContentValues[list.size()];
		CloudMusicItem song;
		for (int i = 0; i < list.size(); i++) {
			ContentValues v = new ContentValues();
			song = list.get(i);
			v.put("type", type);
			v.put("localListId", playlist.getListId());
			v.put("serverListId", playlist.getFavoriteCount());
			v.put("playlistName", playlist.getListName());
			v.put("listVersion", playlist.getDataVersion());
			v.put("musicId", song.getMusicId());
			v.put("hashValue", song.getMusic().getHashValue());
			v.put("sqHashValue", song.getMusic().getSqHashValue());
			v.put("h320HashValue", song.getMusic().getH320HashValue());
			v.put("duration", song.getMusic().getDuration());
			v.put("size", song.getMusic().getSize());
			v.put("weight", song.getWeight());
			v.put("bitrate", song.getMusic().getBitrate());
			v.put("displayName", song.getMusic().getDisplayName());
			v.put("extname", "mp3");//都为mp3文件
			v.put("fileID", song.getFileId());
			v.put("fee_album_id", song.getFeeAlbumId());
			// The audio_type value is only put when the column exists, because a value for a
			// column the table lacks would make the insert fail on older schemas.
			if (PlaylistOperateTable.hasAudioTypeColumn()) {
				v.put("audio_type", song.getMusic().getAudioType());
			}
			v.put("mix_id", song.getMixId());
			// Status 0 is the pending state that getPendingCount counts.
			v.put("status", 0);
			v.put("useraccount", UserPrefs.getValidUserId());
			values[i] = v;
		}
		BatchDbUtils.bulkInsert(KGCommonApplication.getContext(),
				PlaylistOperateTable.playlistOperateUri, values);
	}

	/**
	 * Returns the same list object it was given, with the matched items removed.
	 */
	private static List<CloudMusicItem> removeExistingSongs(int type, List<CloudMusicItem> list, Playlist playlist) {
		List<KGMusic> existSongsList = new ArrayList<KGMusic>();
		CloudMusicItem newSong;
		// The paired type is 2 for an incoming type of 1, and 1 for any other type. For example,
		// type 2 is checked against stored type 1 rows.
		int t = 1;
		if (type == 1) {
			t = 2;
		}
		// The stored rows come back with getMusic().getId() set from musicId, and that id is what
		// gets deleted below.
		List<CloudMusicItem> list1 = loadSongsInPlaylist(t, playlist.getListId());
		CloudMusicItem song;
		for (int i = 0; i < list1.size(); i++) {
			song = list1.get(i);
			for (int j = 0; j < list.size(); j++) {
				newSong = list.get(j);
				// Two songs match on an equal musicId or, failing that, on the same hash according
				// to isSameSong.
				if (newSong.getMusicId() == song.getMusicId()
						|| isSameSong(song, newSong)) {
					// The break ends the inner loop right after the removal, so the shifted
					// indices are never read. Each stored row cancels at most one incoming song.
					list.remove(newSong);
					existSongsList.add(song.getMusic());
					break;
				}
			}
		}

		long[] musicIds = new long[existSongsList.size()];
		for (int i = 0; i < existSongsList.size(); i++) {
			musicIds[i] = existSongsList.get(i).getId();
		}
		// Deletes run only when there was a match, and they are limited to the paired type and
		// this playlist's localListId.
		if (existSongsList.size() > 0) {
			deleteSongs(t, musicIds, playlist.getListId());
		}

		return list;
	}

	/**
	 * Returns true only when both items and their music are non-null, a's hash is non-empty and
	 * the two hashes are equal ignoring case. For example, "AB12" and "ab12" match. An empty hash
	 * on a never matches, even when b's hash is also empty.
	 */
	public static boolean isSameSong(CloudMusicItem a, CloudMusicItem b) {
	    if (a == null || b == null || a.getMusic() == null || b.getMusic() == null ||
	            TextUtils.isEmpty(a.getMusic().getHashValue()) || !a.getMusic().getHashValue().equalsIgnoreCase(b.getMusic().getHashValue())) {	
	        return false;
	    }
	    return true;
	}

	/**
	 * Playlists of type 5 are checked against stored type 4 rows, and all other types against type
	 * 5. A match removes the incoming playlist and deletes every row with that localListId,
	 * whatever its type. Song rows that share the id are deleted too.
	 */
	private static List<Playlist> removeExistingPlaylists(int type,
			List<Playlist> playlists) {
		List<Playlist> list;
		List<Integer> list2 = new ArrayList<Integer>();
		if (type == 5) {
			list = loadPlaylists(4);
		} else {
			list = loadPlaylists(5);
		}
		Playlist d1;
		Playlist d2;
		for (int i = 0; i < list.size(); i++) {
			d1 = list.get(i);
			for (int j = 0; j < playlists.size(); j++) {
				d2 = playlists.get(j);

				// A listId of 0 never counts as a match, even when both sides are 0.
				if (d2.getListId() != 0 && d2.getListId() == d1.getListId()) {
					list2.add(d2.getListId());
					playlists.remove(d2);
					break;
				}
			}
		}
		if (list2.size() > 0) {
			deletePlaylistsById(list2, -1);
		}

		return playlists;
	}

	public static void insertPlaylist(int type, Playlist p) {
		// A mutable list is needed here because removeExistingPlaylists calls remove on it.
		List<Playlist> list = new ArrayList<Playlist>();
		list.add(p);
		insertPlaylists(type, list);
	}

	/**
	 * Does nothing without a user name. Matched playlists are removed first, then one row per
	 * remaining playlist is bulk-inserted with status 0.
	 */
	public static void insertPlaylists(int type, List<Playlist> playlists) {
		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return;
		}
		playlists = removeExistingPlaylists(type, playlists);
		ContentValues[] values = new ContentValues[playlists.size()];
		Playlist p;
		ArrayList<ContentProviderOperation> deleteArrayList = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < playlists.size(); i++) {
			ContentValues v = new ContentValues();
			p = playlists.get(i);
			v.put("type", type);
			v.put("localListId", p.getListId());
			v.put("serverListId", p.getFavoriteCount());
			v.put("playlistName", p.getListName());
			v.put("listVersion", p.getDataVersion());
			v.put("weight", p.getShareCount());
			v.put("status", 0);
			v.put("useraccount", UserPrefs.getValidUserId());
			// The global_id value is only put when that column exists in the schema.
			if (GlobalIdColumn.exists()) {
				v.put("global_id", p.getGlobalId());
			}
			// Only type 4 rows carry the PlaylistOperate JSON, and only when the playlist_operate
			// column is present.
			if (type == 4) {
				if(PlaylistOperateTable.queryPlaylistOperateColumn()){
					PlaylistOperate opPlaylist = new PlaylistOperate(p);
					v.put("playlist_operate", opPlaylist.toJsonString());
				}
			}
			values[i] = v;
			// For type 3, a delete of any existing type 3 row with the same localListId is queued.
			// The new row then replaces the old one instead of sitting beside it.
			if (type == 3) {
				String whereString = "localListId =?  AND type = " + type;
				deleteArrayList.add(ContentProviderOperation
						.newDelete(PlaylistOperateTable.playlistOperateUri)
						.withSelection(whereString, new String[] { String.valueOf(p.getListId()) })
						.build());
			}
		}

		// The deletes must run before the bulk insert, because their selection would also match
		// and remove the new rows.
		if (deleteArrayList.size() > 0) {
			BatchDbUtils
					.applyBatch(KGCommonApplication
									.getContext(),
							deleteArrayList);
		}
		BatchDbUtils.bulkInsert(KGCommonApplication.getContext(),
				PlaylistOperateTable.playlistOperateUri, values);

	}

	/**
	 * 更新音乐的musicId
	 * 
	 * @param oldId
	 * @param newId
	 * @return 是否更新了记录
	 */
	public static boolean updateMusicId(long oldId, long newId) {
		// The rewrite touches rows of every type and every account that hold oldId, and returns
		// true when at least one row changed.
		String where = "musicId" + " =? ";
		String[] selectionArgs = { String.valueOf(oldId) };
		ContentValues values = new ContentValues(1);
		values.put("musicId", newId);

		int rows = KGCommonApplication
				.getContext()
				.getContentResolver()
				.update(PlaylistOperateTable.playlistOperateUri, values,
						where.toString(), selectionArgs);
		return rows >= 1;
	}
	
	/**
	 * 批量更新音乐ID
	 * @param updateIds key=oldId,value=newId
	 */
	public static ArrayList<ContentProviderResult> updateMusicIds(HashMap<Long, Long> updateIds) {
		// Queues one update per map entry and applies them as a single batch, returning that
		// batch's results. The updates run in HashMap iteration order, which is unspecified. So
		// when one entry's newId is another entry's oldId, such as 1→2 and 2→3, the final ids
		// depend on that order.
		ArrayList<ContentProviderOperation> updateArrayList = new ArrayList<ContentProviderOperation>();
		Set<Map.Entry<Long, Long>> set = updateIds.entrySet();
		for (Iterator<Map.Entry<Long, Long>> iter = set.iterator(); iter.hasNext();) {
			Map.Entry<Long, Long> entry = iter.next();
			long oldId = entry.getKey();
			long newId = entry.getValue();
			// A pair whose old and new ids are equal would change nothing, so no operation is
			// queued for it.
			if(oldId == newId) continue;
			
			String where = "musicId" + " =? ";
			String[] selectionArgs = { String.valueOf(oldId) };
			ContentValues values = new ContentValues(1);
			values.put("musicId", newId);
			ContentProviderOperation c = ContentProviderOperation.newUpdate(PlaylistOperateTable.playlistOperateUri)
					.withValues(values)
					.withSelection(where, selectionArgs).build();
			updateArrayList.add(c);
		}
		ArrayList<ContentProviderResult> result = BatchDbUtils.applyBatch(KGCommonApplication
				.getContext(), updateArrayList);
		return result;
	}

	/**
	 * Deletes all rows for one localListId. A type of -1 removes every type; any other value adds
	 * a type filter. The number of deleted rows goes to SettingLog.
	 */
	public static void deletePlaylistRows(long localListId, int type) {
		if (DebugLog.isDebug) {
			DebugLog.debug("BLUE-KGPlayListOfflineDao", "deletePlayListOperate "
					+ localListId + ", " + type);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("localListId");
		sb.append(" =? ");
		// The type is written into the SQL as a literal number, while localListId stays a bound
		// argument. For example, (12, 3) gives "localListId =?  AND type = 3" with args ["12"].
		if (type != -1) {
			sb.append(" AND ");
			sb.append("type");
			sb.append(" = ");
			sb.append(type);
		}
		String[] selectionArgs = { String.valueOf(localListId) };
		int value = KGCommonApplication
				.getContext()
				.getContentResolver()
				.delete(PlaylistOperateTable.playlistOperateUri,
						sb.toString(), selectionArgs);

		SettingLog.write("DBPlayListSong",
				"deletePlayListOperate() where: " + sb + "\n### locallistId: "
						+ localListId + ", value: " + value);
	}

	/**
	 * Queues one delete per playlist by its listId and the given type. Unlike deletePlaylistsById,
	 * -1 is used here as a literal type value, so it only matches rows whose type is -1. Nothing
	 * is applied for an empty list.
	 */
	public static void deletePlaylists(List<Playlist> playlists, int type) {
		ArrayList<ContentProviderOperation> deleteArrayList = new ArrayList<ContentProviderOperation>();
		Playlist p;
		for (Iterator<Playlist> iterator = playlists.iterator(); iterator
				.hasNext();) {

			p = iterator.next();
			String where = "localListId =?  AND type = " + type;
			String[] deleteSelectionArgs = { String.valueOf(p.getListId()) };
			ContentProviderOperation deleteOperation = ContentProviderOperation
					.newDelete(PlaylistOperateTable.playlistOperateUri)
					.withSelection(where, deleteSelectionArgs).build();
			deleteArrayList.add(deleteOperation);
		}
		if (deleteArrayList.size() > 0) {
			BatchDbUtils
					.applyBatch(KGCommonApplication
									.getContext(),
							deleteArrayList);
		}

	}

	/**
	 * @param type
	 *            正数指定相应的类型 -1全部删除
	 */
	public static void deletePlaylistsById(List<Integer> idList,int type) {
		// removeExistingPlaylists calls this with -1, so every row carrying the id is cleared.
		ArrayList<ContentProviderOperation> deleteArrayList = new ArrayList<ContentProviderOperation>();
		for (Integer id : idList) {
			StringBuilder sb = new StringBuilder();
			sb.append("localListId");
			sb.append(" =? ");
			if (type != -1) {
				sb.append(" AND ");
				sb.append("type");
				sb.append(" = ");
				sb.append(type);
			}
			String[] deleteSelectionArgs = { String.valueOf(id) };
			ContentProviderOperation deleteOperation = ContentProviderOperation
					.newDelete(PlaylistOperateTable.playlistOperateUri)
					.withSelection(sb.toString(), deleteSelectionArgs).build();
			deleteArrayList.add(deleteOperation);
		}
		if (deleteArrayList.size() > 0) {
			BatchDbUtils
					.applyBatch(KGCommonApplication
									.getContext(),
							deleteArrayList);
		}

	}

	/**
	 * Updates rows of every type and account for that localListId. Rows whose serverListId is
	 * negative are left as they are; for example, a row holding -1 keeps -1.
	 */
	public static void updateServerListId(int localListId, int serverListId) {
		String selection = "localListId" + " =? " + " AND "
				+ "serverListId" + " >= " + 0;

		String[] selectionArgs = { String.valueOf(localListId) };
		ContentValues values2 = new ContentValues();
		values2.put("serverListId", serverListId);
		KGCommonApplication.getContext().getContentResolver()
				.update(PlaylistOperateTable.playlistOperateUri, values2, selection, selectionArgs);
	}

	/**
	 * Returns the songs of one type grouped under each item's getPlaylistId(). An empty map comes
	 * back when no user name is set, the query throws or no row matches.
	 */
	public static HashMap<Integer, List<CloudMusicItem>> loadSongsByType(int type) {
		HashMap<Integer, List<CloudMusicItem>> map = new HashMap<Integer, List<CloudMusicItem>>();

		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return map;
		}
		String[] selectionArgs = { String.valueOf(type) };
		KGPlayListDao.AccountSelection accountSelection = KGPlayListDao.getAccountSelection();
		// The account ids are appended after the type so that they line up with the "in (...)"
		// placeholders added below.
		selectionArgs = KGPlayListDao.SelectionArgs.append(selectionArgs,
				accountSelection.accountIds);
		StringBuilder sb = new StringBuilder();
		sb.append("type");
		sb.append(" =? ");
		sb.append(" and ");
		sb.append("useraccount");
		sb.append(" in (" + accountSelection.placeholders + ") ");
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(PlaylistOperateTable.playlistOperateUri,
							null, sb.toString(), selectionArgs, null);
		} catch (Exception e) {
		}

		CloudMusicItem song;
		List<CloudMusicItem> list;
		if (cursor != null && cursor.getCount() > 0) {
			int index;
			while (cursor.moveToNext()) {
				song = new CloudMusicItem();
				index = cursor.getColumnIndexOrThrow("musicId");
				song.setMusicId((long) cursor.getInt(index));

				song.getMusic().setHashValue(
						cursor.getString(cursor
								.getColumnIndexOrThrow("hashValue")));
				song.getMusic().setSqHashValue(
						cursor.getString(cursor
								.getColumnIndexOrThrow("sqHashValue")));
				song.getMusic().setH320HashValue(
						cursor.getString(cursor
								.getColumnIndexOrThrow("h320HashValue")));

				song.getMusic().setDuration(
						cursor.getLong(cursor
								.getColumnIndexOrThrow("duration")));
				song.getMusic().setSize(
						cursor.getLong(cursor
								.getColumnIndexOrThrow("size")));
				song.setWeight(cursor.getInt(cursor
						.getColumnIndexOrThrow("weight")));
				song.getMusic().setBitrate(
						cursor.getInt(cursor
								.getColumnIndexOrThrow("bitrate")));
				song.getMusic().setDisplayName(
						cursor.getString(cursor
								.getColumnIndexOrThrow("displayName")));

				song.setFileId(cursor.getInt(cursor
						.getColumnIndexOrThrow("fileID")));
				song.setServerListId(cursor.getInt(cursor
						.getColumnIndexOrThrow("serverListId")));
				song.setLocalListId(cursor
						.getInt(cursor
								.getColumnIndexOrThrow("localListId")));
				song.setFeeAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("fee_album_id")));//album id
				if (PlaylistOperateTable.hasAudioTypeColumn()) {
					int audio_type = cursor.getInt(cursor.getColumnIndexOrThrow("audio_type"));
					song.getMusic().setAudioType(audio_type);
				}
				// The mix id is set on both the item and its music so that either one can be read
				// later.
				long mixId = CursorUtils.getMixId(cursor);				
				song.setMixId(mixId);
				song.getMusic().setMixId(mixId);

				// The fee album id read above also becomes the music's album id.
				song.getMusic().setAlbumId(song.getFeeAlbumId());
				
				// The first song for a playlist id creates that id's list, and later songs are
				// appended to it.
				if (map.get(song.getPlaylistId()) != null) {
					map.get(song.getPlaylistId()).add(song);
					continue;
				}
				list = new ArrayList<CloudMusicItem>();
				list.add(song);
				map.put(song.getPlaylistId(), list);

			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return map;
	}

	/**
	 * Returns slim items that carry only the music id (set on both item and music) and the three
	 * hash values. Its id argument is compared against the localListId column. The result is empty
	 * without a user name or on a failed query.
	 */
	@Deprecated
	public static List<CloudMusicItem> loadSongsInPlaylist(int type,int globalListId) {
		List<CloudMusicItem> list = new ArrayList<CloudMusicItem>();
		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return list;
		}
		String[] selectionArgs = { String.valueOf(type),	String.valueOf(globalListId) };
		KGPlayListDao.AccountSelection accountSelection = KGPlayListDao.getAccountSelection();
		selectionArgs = KGPlayListDao.SelectionArgs.append(selectionArgs, accountSelection.accountIds);
		
		StringBuilder sb = new StringBuilder();
		sb.append("type");
		sb.append(" =? ");
		sb.append(" and ");
		sb.append("localListId");
		sb.append("= ? ");
		sb.append(" and ");
		sb.append("useraccount");
		sb.append(" in (" + accountSelection.placeholders + ") ");
		
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(PlaylistOperateTable.playlistOperateUri,
							null, sb.toString(), selectionArgs, null);
		} catch (Exception e) {
		}
		if (cursor != null && cursor.getCount() > 0) {
			int index;
			while (cursor.moveToNext()) {

				CloudMusicItem song = new CloudMusicItem("网络收藏");
				index = cursor.getColumnIndexOrThrow("musicId");
				song.getMusic().setId((long) cursor.getInt(index));
				song.setMusicId((long) cursor.getInt(index));

				index = cursor.getColumnIndexOrThrow("hashValue");
				song.getMusic().setHashValue(cursor.getString(index));
				song.getMusic().setSqHashValue(cursor.getString(cursor.getColumnIndexOrThrow("sqHashValue")));
				song.getMusic().setH320HashValue(cursor.getString(cursor.getColumnIndexOrThrow("h320HashValue")));
				list.add(song);
			}
		}
		
		if(cursor != null){
			
			cursor.close();
			
		}

		return list;
	}

	/**
	 * Builds one Playlist per row of the given type for the current accounts. Optional columns are
	 * read only when they exist, through getColumnIndex.
	 */
	public static List<Playlist> loadPlaylists(int type) {
		ArrayList<Playlist> list = new ArrayList<Playlist>();
		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return list;
		}

		String[] selectionArgs = { String.valueOf(type) };

		KGPlayListDao.AccountSelection accountSelection = KGPlayListDao.getAccountSelection();
		selectionArgs = KGPlayListDao.SelectionArgs.append(selectionArgs,
				accountSelection.accountIds);
		StringBuilder sb = new StringBuilder();
		sb.append("type");
		sb.append(" =? ");
		sb.append(" and ");
		sb.append("useraccount");
		sb.append(" in (" + accountSelection.placeholders + ") ");
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(PlaylistOperateTable.playlistOperateUri,
							null, sb.toString(), selectionArgs, null);
		} catch (Exception e) {
		}

		if (cursor != null && cursor.getCount() > 0) {
			Playlist p;
			while (cursor.moveToNext()) {
				p = new Playlist();
				p.setListId(cursor.getInt(cursor
						.getColumnIndexOrThrow("localListId")));
				p.setType(cursor.getInt(cursor
						.getColumnIndexOrThrow("type")));
				p.setServerListId(cursor.getInt(cursor
						.getColumnIndexOrThrow("serverListId")));
				p.setListName(cursor.getString(cursor
						.getColumnIndexOrThrow("playlistName")));

				p.setWeight(cursor.getInt(cursor
						.getColumnIndexOrThrow("weight")));
				p.setListVersion(cursor.getInt(cursor
						.getColumnIndexOrThrow("listVersion")));
				//获取全站id
				if (GlobalIdColumn.exists()) {
					String globalId = cursor.getString(cursor.getColumnIndex("global_id"));
					if (!TextUtils.isEmpty(globalId)) {
						p.setGlobalId(globalId);
					}
				}
				if (PlaylistOperateTable.queryPlaylistOperateColumn()) {
					String jsonPlaylist = cursor.getString(cursor.getColumnIndex("playlist_operate"));
					if (!TextUtils.isEmpty(jsonPlaylist)) {
						// The PlaylistOperate wrapper is only a carrier here; fromJson writes the
						// decoded fields straight onto p.
						PlaylistOperate opPlaylist = new PlaylistOperate(p);
						opPlaylist.fromJson(jsonPlaylist);
					}
				}
				list.add(p);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * type,localListId定位歌单
	 */
	public static void deleteSongs(int type, long[] musicIds, int listId) {
		if (DebugLog.isDebug) {
			DebugLog.debug("BLUE-KGPlayListOfflineDao",
					"deleteSongs " + musicIds + ", " + listId);
		}
		try {

			ArrayList<ContentProviderOperation> deleteArrayList = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < musicIds.length; i++) {

				StringBuilder sb = new StringBuilder();
				sb.append("localListId");
				sb.append(" =? ");
				sb.append(" AND ");
				sb.append("musicId");
				sb.append(" =? ");
				if (type != -1) {
					sb.append(" AND ");
					sb.append("type");
					sb.append(" = ");
					sb.append(type);
				}
				String[] deleteSelectionArgs = {
						String.valueOf(listId),
						String.valueOf(musicIds[i]) };
				ContentProviderOperation deleteOperation = ContentProviderOperation
						.newDelete(PlaylistOperateTable.playlistOperateUri)
						.withSelection(sb.toString(), deleteSelectionArgs)
						.build();
				deleteArrayList.add(deleteOperation);

			}

			BatchDbUtils
					.applyBatch(KGCommonApplication
									.getContext(),
							deleteArrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts rows of all types belonging to the current account ids. It returns 0 without a user
	 * name, on an exception or when the cursor has no first row.
	 */
	public static int countRows() {
		if (TextUtils.isEmpty(UserPrefs.getUserName())) {
			return 0;
		}
		String[] columns = { " count(*) " };

		String selection = null;
		KGPlayListDao.AccountSelection accountList = KGPlayListDao.getAccountSelection();
		List<String> args = accountList.accountIds;
		// Passing null means the argument array is made only of the account ids, one for each
		// placeholder.
		String[] argArr = KGPlayListDao.SelectionArgs.append(null, args);
		selection = "useraccount" + " in (" + accountList.placeholders
				+ ")";

		Cursor cursor = null;
		int result = 0;
		try {
			cursor = KGCommonApplication.getContext().getContentResolver()
					.query(PlaylistOperateTable.playlistOperateUri,
							columns, selection, argArr, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * Maps Playlist fields to and from the JSON column. The key pairs are isPri↔isPinned,
	 * copy_name↔cloudId, intro↔intro, icon↔iconUrl and tags↔global entries. Both toJsonString and
	 * fromJson dereference the wrapped playlist, so the Playlist constructor must be used before
	 * calling them.
	 */
	public static class PlaylistOperate {
		private String icon;
		private String intro;
		private String copyName;
		private boolean isPrivate;
		private Playlist playlist;

		public boolean isPrivate() {
			return isPrivate;
		}

		public void setPrivate(boolean isPrivate) {
			this.isPrivate = isPrivate;
		}

		public PlaylistOperate() {
		}

		public PlaylistOperate(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * If a JSONException occurs, the keys put so far are still returned as a string.
		 */
		public String toJsonString() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("isPri", playlist.isPinned());
				jsonObject.put("copy_name", playlist.getCloudId());
				jsonObject.put("intro", playlist.getIntro());
				jsonObject.put("icon", playlist.getIconUrl());

				// 云标签
				Gson gson = null;
				List<UserCollectResponse.CollectListItem.CollectTag> cloudTags = null;
				// The tags key is written only when global entries exist. It holds Gson's output
				// as a string nested inside the JSON, which is why fromJson reads it with
				// optString.
				if (playlist.getGlobalEntries() != null) {
					gson = new Gson();
					cloudTags = new ArrayList<UserCollectResponse.CollectListItem.CollectTag>();
					for (Playlist.GlobalEntry glById : playlist.getGlobalEntries()) {
						UserCollectResponse.CollectListItem.CollectTag tag = new UserCollectResponse.CollectListItem.CollectTag();
						tag.setTagId(glById.getIndex());
						tag.setTagName(glById.getName());
						cloudTags.add(tag);
					}
					jsonObject.put("tags", gson.toJson(cloudTags));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject.toString();
		}

		/**
		 * Missing keys give false for isPri and an empty string for the text fields, and those
		 * values overwrite the playlist's values. Tags are applied only when non-empty. On
		 * malformed JSON the parse fails first, so the playlist is left untouched.
		 */
		public void fromJson(String jsonPlaylist) {
			try {
				JSONObject playlsitJsonObject = new JSONObject(jsonPlaylist);

				isPrivate = playlsitJsonObject.optBoolean("isPri", false);
				copyName = playlsitJsonObject.optString("copy_name");
				intro = playlsitJsonObject.optString("intro");
				icon = playlsitJsonObject.optString("icon");
				// 云标签
				String cloudTags = playlsitJsonObject.optString("tags");
				if (cloudTags != null && !TextUtils.isEmpty(cloudTags)) {
					playlist.setSongs(cloudTags);
				}
				playlist.setPinned(isPrivate);
				playlist.setCloudId(copyName);
				playlist.setIconUrl(icon);
				playlist.setIntro(intro);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** How many of the signed-in user's playlist changes still wait to be uploaded (status 0). */
	public static int getPendingCount() {
		// Unlike the other readers, this one skips the user-name check. It filters on the single
		// valid user id rather than the account selection list.
		return KGPlayListDao.getCount(PlaylistOperateTable.playlistOperateUri, "useraccount = ? AND status = 0",
				new String[]{String.valueOf(UserPrefs.getValidUserId())});
	}
}
