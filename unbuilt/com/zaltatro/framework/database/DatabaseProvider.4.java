package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.framework.database.program.AudiobookListenTable;

/**
 * Content provider that routes URIs through a shared static UriMatcher. Each matched code pairs
 * with one table, in either a whole-table form or a single-row form addressed by _id.
 */
public class DatabaseProvider extends BaseDataProvider {

	private DatabaseHelperV7 dbHelper;
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private static class NamedFlag {
		String name;
		boolean flag;
	}

	/**
	 * Maps the matched URI code to a table and, for row URIs, to an _id condition, then performs
	 * one update. Returns the number of rows changed. Both table and selection are decided
	 * entirely inside the switch; nothing after it depends on which case ran.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {
		// The empty table name never reaches the database. Every case assigns a name and the
		// default case throws.
		String table = "";
		String selection = "";
		// For whole-table codes the caller's where is used unchanged. A null or empty where
		// therefore updates every row of the table. Row codes overwrite this with the _id
		// condition.
		selection = where;
		int uriMatch = uriMatcher.match(uri);
		// Even codes address a whole table, odd codes a single row by its _id.
		switch (uriMatch) {
		// The parity of the codes differs by range. From 1 to 16, the odd code of each pair (1, 3,
		// 5 ... 15) updates the whole table and the even code (2, 4 ... 16) updates one row by
		// _id. From 20 upward, the even code is the whole table and the odd code is the row, for
		// example 20/21, 22/23 and 160/161.
		case 13:
			table = "localmusic";
			
			// The modification time is stamped only when the caller left it out, so an explicit
			// value always wins. The time is milliseconds since the epoch. The key is put into the
			// caller's ContentValues, so the caller sees it added after the call. A null values
			// object fails here with a NullPointerException for every table that stamps a time.
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}
			break;
		case 14: {
			table = "localmusic";
			
			if(!values.containsKey("lastmotifytime")){
				values.put("lastmotifytime", System.currentTimeMillis());
			}

			// parseId reads the last path segment as a long. A non-numeric segment throws
			// NumberFormatException before anything is written. The id is concatenated as a
			// literal, so it adds no "?" placeholder, and whereArgs still line up only with the
			// placeholders in the caller's where.
			long songId = ContentUris.parseId(uri);
			// Row form: a URI ending in /42 with where "played=1" gives "_id=42 AND played=1".
			// With a null or empty where the result is "_id=42". The caller's where is appended
			// without brackets, so a where containing OR must be parenthesised by the caller.
			// Otherwise AND binds first and rows other than the addressed _id can match. Every row
			// case below builds its selection the same way.
			selection = "_id" + "=" + songId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		// Only localmusic, kugou_songs, kugou_playlists, playlistsong and kugou_playlist_operate
		// get a timestamp filled in. Updates to every other table, like this one, store exactly
		// the values passed in.
		case 5:
			table = "recentplay";
			break;
		case 6: {
			table = "recentplay";

			long playId = ContentUris.parseId(uri);
			selection = "_id" + "=" + playId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 1:
			table = "kugou_songs";
			
			// kugou_songs and kugou_playlists use modified_date instead of lastmotifytime. The
			// same fill-only-if-absent rule applies.
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			break;

		case 2: {
			table = "kugou_songs";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			
			long songId = ContentUris.parseId(uri);
			selection = "_id" + "=" + songId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 3:
			table = "kugou_playlists";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			break;
		case 4: {
			table = "kugou_playlists";
			
			if(!values.containsKey("modified_date")){
				values.put("modified_date", System.currentTimeMillis());
			}
			
			long plId = ContentUris.parseId(uri);
			selection = "_id" + "=" + plId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 7:
			table = "playlistsong";
			
			// playlistsong and kugou_playlist_operate stamp updatetime under the same
			// fill-only-if-absent rule.
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			break;
		case 8: {
			table = "playlistsong";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			long plSongId = ContentUris.parseId(uri);
			selection = "_id" + "=" + plSongId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 9:
			table = "listencache";
			break;
		case 10: {
			table = "listencache";

			long lcId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lcId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
		case 11:
			table = "downloadtask";
			break;
		case 12: {
			table = "downloadtask";

			long dlId = ContentUris.parseId(uri);
			selection = "_id" + "=" + dlId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
			
		case 15:
			table = "kugou_playlist_operate";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			break;
			
		case 16:{
			table = "kugou_playlist_operate";
			
			if(!values.containsKey("updatetime")){
				values.put("updatetime", System.currentTimeMillis());
			}
			
			long operateId = ContentUris.parseId(uri);
			selection = "_id" + "=" + operateId
					+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
			break;
			

		case 20:
			table = "kugou_channellists";
			
			break;
			
		case 21:{
			// Here and in later row cases the selection is built before the table is named. The
			// order is free, because both are read only after the switch ends.
			long chanelId = ContentUris.parseId(uri);
			selection = "_id" + "=" + chanelId
				+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_channellists";
		}
		
			break;
			
		case 24:{
			table = "kugou_lyr_offsets";
		}
			break;
			
		case 25:{
			long offsetId = ContentUris.parseId(uri);
			selection = "_id" + "=" + offsetId
				+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_lyr_offsets";
		}	
		break;
		
		case 32:{
			table = "localalbum";
		}
		break;
		
		case 33:{
			long albumId = ContentUris.parseId(uri);
			selection = "_id" + "=" + albumId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localalbum";
		}
		break;
		
		case 34:{
			table = "toptenthousand";
		}
		break;
		
		case 35:{
			long toptenthId = ContentUris.parseId(uri);
			selection = "_id" + "=" + toptenthId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "toptenthousand";
		}
		break;
		
		case 36:{
			table = "lyriclist";
		}
		break;
		
		case 37:{
			long lyricsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyricsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyriclist";
		}
		break;
		
		
		case 38:{
			table = "mvinfo";
		}
		break;
		
		case 39:{
			long mvinfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + mvinfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "mvinfo";
		}
		break;
		
		case 40:{
			table = "errormusic";
		}
		break;
		
		case 41:{
			long errormusicId = ContentUris.parseId(uri);
			selection = "_id" + "=" + errormusicId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "errormusic";
		}
		break;
		
		case 42:{
			table = "player_cd_ad";
		}
		break;
		
		case 43:{
			long cdadId = ContentUris.parseId(uri);
			selection = "_id" + "=" + cdadId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "player_cd_ad";
		}
		break;
		
		case 44:{
			table = "recentplaylist";
		}
		break;
		
		case 45:{
			long recentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "recentplaylist";
		}
		break;
		
		case 46:{
			table = "ugctask";
		}
		break;
		
		case 47:{
			long ugcTaskId = ContentUris.parseId(uri);
			selection = "_id" + "=" + ugcTaskId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "ugctask";
		}
		break;
		
		case 48:{
			table = "audioclimax";
		}
		break;
		
		case 49:{
			long climaxId = ContentUris.parseId(uri);
			selection = "_id" + "=" + climaxId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "audioclimax";
		}
		break;
		
		case 50:{
			table = "authorid";
		}
		break;
		
		case 51:{
			long authorId = ContentUris.parseId(uri);
			selection = "_id" + "=" + authorId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "authorid";
		}
		break;
		
		case 52:{
			table = "author_info";
		}
		break;
		
		case 53:{
			long autorinfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + autorinfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "author_info";
		}
		break;
		
		case 54:{
			table = "mv_recent";
		}
		break;
		
		case 55:{
			long mvRecentId = ContentUris.parseId(uri);
			selection = "_id" + "=" + mvRecentId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "mv_recent";
		}
		break;
		
		case 56:{
			table = "album_avatar";
		}
		break;
		
		case 57:{
			long albumavaterId = ContentUris.parseId(uri);
			selection = "_id" + "=" + albumavaterId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "album_avatar";
		}
		break;
		case 58:{
			table = "recent_play_statistics";
		}
		break;
		
		case 59:{
			long recentplaystatisticsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplaystatisticsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "recent_play_statistics";
		}
		break;
		
		case 60:{
			table = "localmusic_fee_status";
		}
		break;
		
		case 61:{
			long localmusicfeestatusId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localmusicfeestatusId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localmusic_fee_status";
		}
		break;
		
		case 62:{
			table = "personal_fm_setting_song_after_896";
		}
		break;
		
		case 63:{
			long fmcacheId = ContentUris.parseId(uri);
			selection = "_id" + "=" + fmcacheId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personal_fm_setting_song_after_896";
		}
		break;
		
		case 64:{
			table = "musiczone";
		}
		break;
		
		case 65:{
			long musiczoneId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiczoneId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "musiczone";
		}
		break;
		
		case 66:{
			table = "valid_local_recentplay";
		}
		break;
		
		case 67:{
			long recentplayvalidId = ContentUris.parseId(uri);
			selection = "_id" + "=" + recentplayvalidId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "valid_local_recentplay";
		}
		break;
		
		case 68:{
			table = "lyricscanstatus";
		}
		break;
		
		case 69:{
			long lyrsearchlogId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyrsearchlogId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyricscanstatus";
		}
		break;
		
		case 70:{
			table = "musiczone_recommend";
		}
		break;
		
		case 71:{
			long musiczonerecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiczonerecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "musiczone_recommend";
		}
		break;
		
		case 102:{
			table = "searchrecommend";
		}
		break;
		
		case 103:{
			long searchrecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + searchrecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchrecommend";
		}
		break;
		
		case 104:{
			table = "searchhistory";
		}
		break;
		
		case 105:{
			long searchhistorydataId = ContentUris.parseId(uri);
			selection = "_id" + "=" + searchhistorydataId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchhistory";
		}
		break;
		
		case 74:{
			table = "music_cloud";
		}
		break;
		
		case 75:{
			long musiccloudId = ContentUris.parseId(uri);
			selection = "_id" + "=" + musiccloudId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_cloud";
		}
		break;
		
		case 76:{
			table = "fxavailablesongs";
		}
		break;
		
		case 77:{
			long fxavailablesongsId = ContentUris.parseId(uri);
			selection = "_id" + "=" + fxavailablesongsId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fxavailablesongs";
		}
		break;
		
		case 78:{
			table = "personalrecommend";
		}
		break;
		
		case 79:{
			long personalrecommendId = ContentUris.parseId(uri);
			selection = "_id" + "=" + personalrecommendId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personalrecommend";
		}
		break;
		
		case 80:{
			table = "personalrecommendsong";
		}
		break;
		
		case 81:{
			long personalrecommendsongId = ContentUris.parseId(uri);
			selection = "_id" + "=" + personalrecommendsongId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "personalrecommendsong";
		}
		break;
		
		case 82:{
			table = "fee_listen_part";
		}
		break;
		
		case 83:{
			long feeListenPartId = ContentUris.parseId(uri);
			selection = "_id" + "=" + feeListenPartId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fee_listen_part";
		}
		break;
		
		case 84:{
			// The table name comes from the AudiobookListenTable constant rather than a literal.
			// Renaming it there retargets both this case and the row case below.
			table = AudiobookListenTable.tableName;
		}
		break;
		
		case 85:{
			table = AudiobookListenTable.tableName;
			long audioBookListenId = ContentUris.parseId(uri);
			selection = "_id" + "=" + audioBookListenId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
		}
		break;
		
		
		case 86:{
			table = "intelligent_match";
		}
		break;
			
		case 87:{	
			long intelligentmatchId = ContentUris.parseId(uri);
			selection = "_id" + "=" + intelligentmatchId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "intelligent_match";
		}
		break;
				
		case 88:{
			table = "blue_ad";
		}
		break;
			
		case 89:{	
			long blueAdId = ContentUris.parseId(uri);
			selection = "_id" + "=" + blueAdId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "blue_ad";
		}
		break;
		
		case 90:{
			table = "localfolder";
		}
		break;
		
		case 91:{
			long folderId = ContentUris.parseId(uri);
			selection = "_id" + "=" + folderId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localfolder";
		}
		break;

		case 92:{
			table = "program_follow_list";
		}
		break;
		
		case 93:{
			long followId = ContentUris.parseId(uri);
			selection = "_id" + "=" + followId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_follow_list";
		}
		break;
		
		case 94:{
			table = "short_video_history";
		}
		break;
		
		case 95:{
			long shortVideoHisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoHisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "short_video_history";
		}
		break;
		
		case 96:{
			table = "cpm_dialog_history";
		}
		break;
		
		case 97:{
			long cpmDialogHisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + cpmDialogHisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "cpm_dialog_history";
		}
		break;
		
		case 98:{
			table = "program_recentplay";
		}
		break;
		
		case 99:{
			long programRecentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programRecentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_recentplay";
		}
		break;
		
		case 100:{
			table = "program_chapter_info";
		}
		break;
		
		case 101:{
			long chapterInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + chapterInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_chapter_info";
		}
		break;
		case 72:{
			table = "searchh5dao";
		}
		break;
		case 73:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "searchh5dao";
		}
		break;
		case 106:{
			table = "music_zone_cache";
		}
		break;
		case 107:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_zone_cache";
		}
		break;	
		case 108:{
			table = "splash_show_log";
		}
		break;
		
		case 109:{
			long splashShowLogId = ContentUris.parseId(uri);
			selection = "_id" + "=" + splashShowLogId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "splash_show_log";
		}
		break;
		case 110:{
			table = "fee_cache_expiration";
		}
		break;
		
		case 111:{
			long feeListenPartId = ContentUris.parseId(uri);
			selection = "_id" + "=" + feeListenPartId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "fee_cache_expiration";
		}
		break;
		case 112:{
			table = "online_horn";
		}
		break;
		case 113:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "online_horn";
		}
		break;
		case 114:{
			table = "download_font";
		}
		break;
		case 115:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "download_font";
		}
		break;
		case 116:{
			table = "task_sys_info";
		}
		break;
		case 117:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "task_sys_info";
		}
		break;
		case 118:{
			table = "program_localaudio";
		}
		break;
		
		case 119:{
			long programLocalaudioId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programLocalaudioId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_localaudio";
		}
		break;
		case 120:{
			table = "program_info_list";
		}
		break;
		case 121:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_info_list";
		}
		break;
		case 122:{
			table = "singershare";
		}
		break;
		case 123:{
			long singerShareId = ContentUris.parseId(uri);
			selection = "_id" + "=" + singerShareId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "singershare";
		}
		break;
		case 124:{
			table = "collect_special_play";
		}
		break;
		case 125:{
			long collectspecialplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + collectspecialplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "collect_special_play";
		}
		break;
		case 126:{
			table = "program_fee_status";
		}
		break;
		case 127:{
			long programfeestatusId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programfeestatusId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_fee_status";
		}
		break;
		case 128:{
			table = "shortvideored";
		}
		break;
		case 129:{
			long shortVideoTableId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoTableId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "shortvideored";
		}
		break;
		case 130:{
			table = "localplaylist";
		}
		break;
		case 131:{
			long localplayListId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localplayListId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localplaylist";
		}
		break;
		case 132:{
			table = "localfileplaylist";
		}
		break;
		case 133:{
			long localfileplayListId = ContentUris.parseId(uri);
			selection = "_id" + "=" + localfileplayListId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "localfileplaylist";
		}
		break;
		case 134:{
			table = "video_rec_statis";
		}
		break;
		case 135:{
			long shortVideoTableId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoTableId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "video_rec_statis";
		}
		break;
		case 136:{
			table = "zhuangji_ad_show_log";
		}
		break;
		case 137:{
			long zhuangjiaId = ContentUris.parseId(uri);
			selection = "_id" + "=" + zhuangjiaId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "zhuangji_ad_show_log";
		}
		break;
		case 138:{
			table = "zh_convert";
		}
		break;
		case 139:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "zh_convert";
		}
		break;
		case 140:{
			table = "short_video_rec_statis";
		}
		break;
		case 141:{
			long shortVideoRecStatisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + shortVideoRecStatisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "short_video_rec_statis";
		}
		break;
		case 142:{
			table = "radio_music_recentplay";
		}
		break;
		case 143:{
			long radioMusicRecentplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + radioMusicRecentplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "radio_music_recentplay";
		}
		break;
		case 144:{
			table = "limit_time_task";
		}
		break;
		case 145:{
			long limitTimeTaskId = ContentUris.parseId(uri);
			selection = "_id" + "=" + limitTimeTaskId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "limit_time_task";
		}
		break;
		case 146:{
			table = "singer_info";
		}
		break;
		case 147:{
			long singerInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + singerInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "singer_info";
		}
		break;
		case 148:{
			table = "follow_task_singer";
		}
		break;
		case 149:{
			long followTaskSingerId = ContentUris.parseId(uri);
			selection = "_id" + "=" + followTaskSingerId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "follow_task_singer";
		}
		break;
		case 150:{
			table = "program_rec_statis";
		}
		break;
		case 151:{
			long programRecStatisId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programRecStatisId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_rec_statis";
		}
		break;
		case 152:{
			table = "lyricscore";
		}
		break;
		case 153:{
			long lyricsCoreId = ContentUris.parseId(uri);
			selection = "_id" + "=" + lyricsCoreId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "lyricscore";
		}
		break;
		case 154:{
			table = "ai_read_record";
		}
		break;
		case 155:{
			long aiReadId = ContentUris.parseId(uri);
			selection = "_id" + "=" + aiReadId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "ai_read_record";
		}
		break;
		case 156:{
			table = "svccplayrate";
		}
		break;
		case 157:{
			long svccplayId = ContentUris.parseId(uri);
			selection = "_id" + "=" + svccplayId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "svccplayrate";
		}
		break;
		case 158:{
			table = "link_identify_paste_record";
		}
		break;
		case 159:{
			long id = ContentUris.parseId(uri);
			selection = "_id" + "=" + id
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "link_identify_paste_record";
		}
		break;
		case 160:{
			table = "program_tags_info";
		}
		break;
		
		case 161:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "program_tags_info";
		}
		break;
		
		case 22:{
			table = "kugou_full_screen_avatar";
		}
		break;
		
		case 23:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_full_screen_avatar";
		}
		break;
		
		case 26:{
			table = "kugou_mv_download";
		}
		break;
		
		case 27:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "kugou_mv_download";
		}
		break;
		
		case 30:{
			table = "music_hunter_record";
		}
		break;
		
		case 31:{
			long programInfoId = ContentUris.parseId(uri);
			selection = "_id" + "=" + programInfoId
			+ (!TextUtils.isEmpty(where) ? (" AND " + where) : "");
			table = "music_hunter_record";
		}
		break;
		// Any code without a case, including UriMatcher.NO_MATCH for an unregistered URI, throws.
		// No write happens in that case.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// Runs for every matched code with the table and selection chosen above. whereArgs is
		// passed through untouched for both table and row forms.
		return dbHelper.getWritableDatabase().update(table, values, selection,
				whereArgs);

	}

  
}
