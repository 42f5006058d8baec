package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.framework.database.program.AudiobookListenTable;

/**
 * Maps each URI code from uriMatcher to one table and runs a delete on it. Every table has two
 * codes: an even one for the whole table and the next odd one for a single row picked by the
 * numeric id at the end of the URI.
 */
public class FeedContract extends BaseDataProvider {
	
    /**
     * Codes come in pairs: the item code is always the collection code plus one (PLAYLISTS 1 and
     * PLAYLISTSONG_ITEM 2, CHANNEL 20 and CHANNEL_ITEM 21). The values must stay unique because
     * they are case labels in delete; a duplicate will not compile.
     */
    private static final int PLAYLISTS = 1;
    private static final int PLAYLISTSONG_ITEM = 2;
    private static final int USER_PLAYLISTS = 3;
    private static final int USER_PLAYLIST_ITEM = 4;
    private static final int MU_LISTSONGS = 5;
    private static final int MU_LISTSONG_ITEM = 6;
    private static final int SYSLISTS = 7;
    private static final int SYSLISTSONG_ITEM = 8;
    private static final int MV_INFOS = 9;
    private static final int MV_INFO_ITEM = 10;
    private static final int DOWNLOADTASK = 11;
    private static final int DOWNLOADTASK_ITEM = 12;
    private static final int LOCALMUSIC = 13;
    private static final int LOCALMUSIC_ITEM = 14;
    private static final int PLAYLIST_OPERATE_ITEM = 15;
    private static final int MVADS = 16;
    /**
     * The numbering skips 17 to 19 here, so new pairs cannot be placed just by counting up from
     * the previous constant.
     */
    private static final int CHANNEL = 20;
    private static final int CHANNEL_ITEM = 21;
    private static final int FULLAVATAR = 22;
    private static final int FULLAVATAR_ITEM = 23;
    private static final int LYRICOFFSET = 24;
    private static final int LYRICOFFSET_ITEM = 25;
    private static final int MV_DOWNLOAD = 26;
    private static final int MV_DOWNLOAD_ITEM = 27;
    private static final int MUSICHUNTER = 30;
    private static final int MUSICHUNTER_ITEM = 31;
    private static final int LOCALALBUM = 32;
    private static final int LOCALALBUM_ITEM = 33;
    private static final int TOPTHOUSAND = 34;
    private static final int TOPTHOUSAND_ITEM = 35;
    private static final int LYRICSCANLIST = 36;
    private static final int LYRICSCANLIST_ITEM = 37;
    private static final int MV_INFO_SLEVE = 38;
    private static final int MV_INFO_SLEVE_ITEM = 39;
    private static final int ERRORMUSIC = 40;
    private static final int ERRORMUSIC_ITEM = 41;
    private static final int PLAYER_CD_AD = 42;
    private static final int PLAYER_CD_AD_ITEM = 43;
    private static final int RECENTPLAYLIST = 44;
    private static final int RECENTPLAYLIST_ITEM = 45;
    private static final int UGCTASKLIST = 46;
    private static final int UGCTASKLIST_ITEM = 47;
    private static final int AUDIOCLIMAX = 48;
    private static final int AUDIOCLIMAX_ITEM = 49;
    private static final int AUTHORID = 50;
    private static final int AUTHORID_ITEM = 51;
    private static final int AUTHOR_INFO = 52;
    private static final int AUTHOR_INFO_ITEM = 53;

    private static final int MV_INFO_RECENT = 54;
    private static final int MV_INFO_RECENT_ITEM = 55;
    private static final int ALBUMAVATAR = 56;
    private static final int ALBUMAVATAR_ITEM = 57;
    
    private static final int RECENT_PLAY_STATISTICS = 58;
    private static final int RECENT_PLAY_STATISTICS_ITEM = 59;
	
	private static final int LOCALMUSICFEE_STATUS = 60;
	private static final int LOCALMUSICFEE_STATUS_ITEM = 61;
	private static final int COMMENT_REALSE = 62;
	private static final int COMMENT_REALSE_ITEM = 63;
	
	private static final int RADIO_PROGRAM = 64;
	private static final int RADIO_PROGRAM_ITEM = 65;
	
	private static final int VALID_LOCAL_RECENTPLAY = 66;
	private static final int VALID_LOCAL_RECENTPLAY_ITEM = 67;

	private static final int LYRIC_SCAN_STATUS = 68;
	private static final int LYRIC_SCAN_STATUS_ITEM = 69;
    private static final int RADIO_RECOMMEND_INFO = 70;
    private static final int RADIO_RECOMMEND_INFO_ITEM = 71;
    
    private static final int SINGERH5 = 72;
    private static final int SINGERH5_ITEM = 73;
    
    private static final int MUSIC_CLOUD = 74;
    private static final int MUSIC_CLOUD_ITEM = 75;
    
    private static final int FX_AVAILABLE_SONGS = 76;
    private static final int FX_AVAILABLE_SONGS_ITEM = 77;
    
    private static final int RECOMMEND_PLAY_LIST = 78;
    private static final int RECOMMEND_PLAY_LIST_ITEM = 79;
    
    private static final int RECOMMEND_PLAY_LIST_SONG = 80;
    private static final int RECOMMEND_PLAY_LIST_SONG_ITEM = 81;
    
    private static final int LISTEN_PART = 82;
    private static final int LISTEN_PART_ITEM = 83;
    
    private static final int AUDIOBOOKLISTEN_PART = 84;
    private static final int AUDIOBOOKLISTEN_PART_ITEM = 85;
    
    private static final int SONGS_INTELLIGENT = 86;
    private static final int SONGS_INTELLIGENT_ITEM = 87;
    
    private static final int BLUE_AD = 88;
    private static final int BLUE_AD_ITEM = 89;
    
    private static final int LOCAL_FOLDER = 90;
    private static final int LOCAL_FOLDER_ITEM = 91;
    
    private static final int FOLLOW_LIST = 92;
    private static final int FOLLOW_LIST_ITEM = 93;

    private static final int SHORT_VIDEO_HISTORY = 94;
    private static final int SHORT_VIDEO_HISTORY_ITEM = 95;

    private static final int CPM_DIALOG_HISTORY = 96;
    private static final int CPM_DIALOG_HISTORY_ITEM = 97;
    
    private static final int PROGRAM_RECENT = 98;
    private static final int PROGRAM_RECENT_ITEM = 99;

    private static final int CHAPTER_INFO = 100;
    private static final int CHAPTER_INFO_ITEM = 101;

    private static final int SEARCH_RECOMMEND = 102;
    private static final int SEARCH_RECOMMEND_ITEM = 103;

    private static final int SEARCH_HISTORY = 104;
    private static final int SEARCH_HISTORY_ITEM = 105;

    private static final int PLAYER_MUSIC_ZONE = 106;
    private static final int PLAYER_MUSIC_ZONE_ITEM = 107;

    private static final int SPLASH_SHOW_LOG = 108;
    private static final int SPLASH_SHOW_LOG_ITEM = 109;

    private static final int FEE_CACHE_EXPIRATION = 110;
    private static final int FEE_CACHE_EXPIRATION_ITEM = 111;

    private static final int ONLINE_HORN = 112;
    private static final int ONLINE_HORN_ITEM = 113;

    private static final int DOWNLOAD_FONT = 114;
    private static final int DOWNLOAD_FONT_ITEM = 115;

    private static final int TASK_SYS_INFO = 116;
    private static final int TASK_SYS_INFO_ITEM = 117;

    private static final int PROGRAM_LOCALAUDIO = 118;
    private static final int PROGRAM_LOCALAUDIO_ITEM = 119;
    private static final int PROGRAM_INFO_LIST = 120;
    private static final int PROGRAM_INFO_LIST_ITEM = 121;
	private static final int SINGER_SHARE = 122;
	private static final int SINGER_SHARE_ITEM = 123;
	private static final int COLLECT_SPECIAL_PLAY = 124;
	private static final int COLLECT_SPECIAL_PLAY_ITEM = 125;
	
	private static final int PROGRAM_FEE_STATUS = 126;
	private static final int PROGRAM_FEE_STATUS_ITEM = 127;
	
	private static final int RATE_SHORT_VIDEO = 128;
	private static final int RATE_SHORT_VIDEO_ITEM = 129;
	
	private static final int LOCAL_PLAYLIST = 130;
	private static final int LOCAL_PLAYLIST_ITEM = 131;
	
	private static final int LOCAL_FILE_PLAYLIST = 132;
	private static final int LOCAL_FILE_PLAYLIST_ITEM = 133;
	
	//recommend
	private static final int VIDEO_RECOMMEND = 134;
	private static final int VIDEO_RECOMMEND_ITEM = 135;

	private static final int ZHUANGJI_AD_SHOW_LOG = 136;
	private static final int ZHUANGJI_AD_SHOW_LOG_ITEM = 137;

	private static final int ZH_CONVERT = 138;
	private static final int ZH_CONVERT_ITEM = 139;

	private static final int SHORT_VIDEO_REC = 140;
	private static final int SHORT_VIDEO_REC_ITEM = 141;
	
	/**
	 * 142 and 143 are skipped; the next pair starts at 144.
	 */
	private static final int LIMIT_TIME_TASK = 144;
	private static final int LIMIT_TIME_TASK_ITEM = 145;

	private static final int SINGER_INFO = 146;
	private static final int SINGER_INFO_ITEM = 147;

	private static final int FOLLOW_TASK = 148;
	private static final int FOLLOW_TASK_ITEM = 149;
	
	private static final int PROGRAM_REC = 150;
	private static final int PROGRAM_REC_ITEM = 151;
	
	//for lyricscore
	private static final int LYRYRIC_SCORE = 152;
	private static final int LYRYRIC_SCORE_ITEM = 153;
	
	private static final int AI_READ_RECORD = 154;
	private static final int AI_READ_RECORD_ITEM = 155;
	
	private static final int SONG_VISIT = 156;
	private static final int SONG_VISIT_ITEM = 157;
	
	private static final int LINK_IDENTIFY_PASTE_RECORD = 158;
	private static final int LINK_IDENTIFY_PASTE_RECORD_ITEM = 159;
	
	private static final int PROGRAM_TAG = 160;
	private static final int PROGRAM_TAG_ITEM = 161;
    
    /**
     * Static and shared by all instances. It is built with NO_MATCH, so a URI that was never
     * registered returns -1 and falls through to the default branch of delete.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * delete calls getDatabase() on this with no null check, so it must be set before the first
     * delete runs.
     */
    private DatabaseHelperV7 dbHelper;
    
    private static class CacheEntry {
		boolean flag;
		String text;
	}
    
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table;
        // A registered code with no case below is treated like an unknown URI and throws.
        int match = uriMatcher.match(uri);
        switch (match) {
            case PLAYLISTS:
            	// Collection codes pass selection through unchanged, so the caller's selection
            	// alone decides which rows of the table are removed.
            	table = "kugou_songs";
                break;

            case PLAYLISTSONG_ITEM:
        		// The row id comes from the last path segment. For ".../42" with selection
        		// "type=1" this builds "_id=42 AND type=1"; with a null or empty selection it
        		// builds just "_id=42", because TextUtils.isEmpty covers both. The caller's text
        		// is appended without parentheses, so a selection containing OR should bring its
        		// own parentheses: AND binds tighter in SQL.
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_songs";
                break;	
            case USER_PLAYLISTS:
            	table = "kugou_playlists";
            	break;
            case USER_PLAYLIST_ITEM:
            	// Same _id narrowing as above; every item case below repeats this exact pattern.
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "kugou_playlists";
            	break;	
            case MU_LISTSONGS:
            	table = "recentplay";
                break;

            case MU_LISTSONG_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "recentplay";
                break;	
     
            case SYSLISTS:
            	table = "playlistsong";
                break;

            case SYSLISTSONG_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "playlistsong";
                break;	            
            // The constant names and table names often differ (MV_INFOS deletes from
            // "listencache", MU_LISTSONGS from "recentplay"). Only the string assigned to table
            // decides which table is touched.
            case MV_INFOS:
            	table = "listencache";
                break;

            case MV_INFO_ITEM:
        		selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "listencache";
                break;	         
            case MV_INFO_SLEVE:
            	table = "mvinfo";
            	break;
            case MV_INFO_SLEVE_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "mvinfo";
            	break;
            case MV_INFO_RECENT:
				table = "mv_recent";
				break;
			case MV_INFO_RECENT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "mv_recent";
				break;
            case DOWNLOADTASK:
            	table = "downloadtask";
            	break;
            case DOWNLOADTASK_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "downloadtask";
            	break;
            case MV_DOWNLOAD:
            	table = "kugou_mv_download";
            	break;
            case MV_DOWNLOAD_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_mv_download";
            	break;
            case LOCALMUSIC:
            	table = "localmusic";
            	break;
            case LOCALMUSIC_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "localmusic";
            	break;
            case LOCALALBUM:
            	table = "localalbum";
            	break;
            case LOCALALBUM_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "localalbum";
            	break;
            case AUTHORID:
            	table = "authorid";
            	break;
            case AUTHORID_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "authorid";
            	break;
            case AUTHOR_INFO:
            	table = "author_info";
            	break;
            case AUTHOR_INFO_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "author_info";
            	break;
            case MUSICHUNTER:
            	table = "music_hunter_record";
            	break;
            case MUSICHUNTER_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "music_hunter_record";
            	break;
            case PLAYLIST_OPERATE_ITEM :
        		table = "kugou_playlist_operate";
        		break;
            case MVADS:
            	// The id clause is built but the delete uses the original selection
            	new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
           	 	return dbHelper.getDatabase().delete("listencache", selection, selectionArgs);
            case CHANNEL:
            	table = "kugou_channellists";
            	break;
            case CHANNEL_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_channellists";
            	break;
            case FULLAVATAR:
            	table = "kugou_full_screen_avatar";
            	break;
            case FULLAVATAR_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_full_screen_avatar";
            	break;
            case ALBUMAVATAR:
            	table = "album_avatar";
            	break;
            case ALBUMAVATAR_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "album_avatar";
            	break;
            case LYRICOFFSET:
            	table = "kugou_lyr_offsets";
            	break;
            case LYRICOFFSET_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "kugou_lyr_offsets";
            	break;
            case TOPTHOUSAND:
            	table = "toptenthousand";
            	break;
            case TOPTHOUSAND_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "toptenthousand";
            	break;
            case LYRICSCANLIST:
            	table = "lyriclist";
            	break;
            case LYRICSCANLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "lyriclist";
            	break;
            case ERRORMUSIC:
            	table = "errormusic";
            	break;
            case ERRORMUSIC_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "errormusic";
            	break;

            case PLAYER_CD_AD:
            	table = "player_cd_ad";
            	break;
            case PLAYER_CD_AD_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "player_cd_ad";
            	break;	
            case RECENTPLAYLIST:
            	table = "recentplaylist";
            	break;	
            case RECENTPLAYLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "recentplaylist";
            	break;	
            case UGCTASKLIST:
            	table = "ugctask";
            	break;
            case UGCTASKLIST_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
        		table = "ugctask";
            	break;	
            case AUDIOCLIMAX: 
            	table ="audioclimax"; 
            	break;
            case  AUDIOCLIMAX_ITEM: 
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table ="audioclimax"; 
            	break;
            case LOCALMUSICFEE_STATUS:
            	table = "localmusic_fee_status";
            	break;
            case LOCALMUSICFEE_STATUS_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table= "localmusic_fee_status";
            	break;
            case RECENT_PLAY_STATISTICS: 
            	table = "recent_play_statistics"; 
            	break;
            case RECENT_PLAY_STATISTICS_ITEM: 
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table ="recent_play_statistics"; 
            	break;
            case COMMENT_REALSE:
            	// This code deletes from "personal_fm_setting_song_after_896". Keep the collection
            	// and item cases on the same string, or a row-level delete would hit a different
            	// table from the collection delete.
            	table = "personal_fm_setting_song_after_896";
            	break;
            case COMMENT_REALSE_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "personal_fm_setting_song_after_896";
            	break;
            case RADIO_PROGRAM:
            	// RADIO_PROGRAM and its item case use "musiczone", not a radio-named table, and
            	// RADIO_RECOMMEND_INFO uses "musiczone_recommend". Any rename must change both
            	// cases of each pair together.
            	table = "musiczone";
            	break;
            case RADIO_PROGRAM_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table = "musiczone";
            	break;
            case VALID_LOCAL_RECENTPLAY:
				table = "valid_local_recentplay";
				break;
			case VALID_LOCAL_RECENTPLAY_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "valid_local_recentplay";
				break;
            case LYRIC_SCAN_STATUS:
            	table= "lyricscanstatus";
            	break;
            case LYRIC_SCAN_STATUS_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="lyricscanstatus";
            	break;
            case RADIO_RECOMMEND_INFO:
            	table= "musiczone_recommend";
            	break;
            case RADIO_RECOMMEND_INFO_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="musiczone_recommend";
            	break;
             case SINGERH5:
            	table= "searchh5dao";
            	break;
             case SINGERH5_ITEM:
            	selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	table="searchh5dao";
            	break;
             case MUSIC_CLOUD:
             	table= "music_cloud";
             	break;
             case MUSIC_CLOUD_ITEM:
            	 selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
             	table = "music_cloud";
             	break;
             case FX_AVAILABLE_SONGS:
              	table= "fxavailablesongs";
              	break;
              case FX_AVAILABLE_SONGS_ITEM:
             	 selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
              	table = "fxavailablesongs";
              	break;
              case LISTEN_PART:
            	  table = "fee_listen_part";
            	  break;
              case LISTEN_PART_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "fee_listen_part";
	          	  break;
              case RECOMMEND_PLAY_LIST:
           	  table = "personalrecommend";
           	  break;
              case RECOMMEND_PLAY_LIST_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "personalrecommend";
	          	  break;
              case RECOMMEND_PLAY_LIST_SONG:
           	  table = "personalrecommendsong";
           	  break;
              case RECOMMEND_PLAY_LIST_SONG_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  table = "personalrecommendsong";
	          	  break;
              case AUDIOBOOKLISTEN_PART:
            	  // The table name is read from AudiobookListenTable each time delete runs, so the
            	  // row-level case just below must use the same field to hit the same table.
            	  table = AudiobookListenTable.tbName;
            	  break;
              case AUDIOBOOKLISTEN_PART_ITEM:
            	  // The order of these two assignments does not matter here. The id is read from
            	  // uri, not from table.
            	  table = AudiobookListenTable.tbName;
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	          	  break;
              case SONGS_INTELLIGENT:
            	  table = "intelligent_match";
            	  break;
              case SONGS_INTELLIGENT_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "intelligent_match";
	          	  break;
              case BLUE_AD:
            	  table = "blue_ad";
            	  break;
              case BLUE_AD_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "blue_ad";
	          	  break;
              case LOCAL_FOLDER:
            	  table = "localfolder";
            	  break;
              case LOCAL_FOLDER_ITEM:
	              selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
            	  table = "localfolder";
	          	  break;
              case FOLLOW_LIST:
                  table = "program_follow_list";
                  break;
              case FOLLOW_LIST_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_follow_list";
                  break;
              case SHORT_VIDEO_HISTORY:
                  table = "short_video_history";
                  break;
              case SHORT_VIDEO_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "short_video_history";
                  break;
              case CPM_DIALOG_HISTORY:
                  table = "cpm_dialog_history";
                  break;
              case CPM_DIALOG_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "cpm_dialog_history";
                  break;
              case PROGRAM_RECENT:
                  table = "program_recentplay";
                  break;
              case PROGRAM_RECENT_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_recentplay";
                  break;
              case CHAPTER_INFO:
                  table = "program_chapter_info";
                  break;
              case CHAPTER_INFO_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "program_chapter_info";
                  break;
              case SEARCH_RECOMMEND:
                  table = "searchrecommend";
                  break;
              case SEARCH_RECOMMEND_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "searchrecommend";
                  break;
              case SEARCH_HISTORY:
                  table = "searchhistory";
                  break;
              case SEARCH_HISTORY_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "searchhistory";
                  break;
              case PLAYER_MUSIC_ZONE:
                  table = "music_zone_cache";
                  break;
              case PLAYER_MUSIC_ZONE_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "music_zone_cache";
                  break;
              case SPLASH_SHOW_LOG:
                  table = "splash_show_log";
                  break;
              case SPLASH_SHOW_LOG_ITEM:
                  selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                  table = "splash_show_log";
                  break;
			case FEE_CACHE_EXPIRATION:
				table = "fee_cache_expiration";
				break;
			case FEE_CACHE_EXPIRATION_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "fee_cache_expiration";
				break;
			case ONLINE_HORN:
				table = "online_horn";
				break;
			case ONLINE_HORN_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "online_horn";
				break;
			case DOWNLOAD_FONT:
				table = "download_font";
				break;
			case DOWNLOAD_FONT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "download_font";
				break;
			case TASK_SYS_INFO:
			    table = "task_sys_info";
                break;
            case TASK_SYS_INFO_ITEM:
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                table = "task_sys_info";
                break;
                
                
			case PROGRAM_LOCALAUDIO:
            	table = "program_localaudio";
            	break;
			case PROGRAM_LOCALAUDIO_ITEM:
				// Assigning table before building the selection has the same effect as the reverse
				// order used in most other cases.
				table = "program_localaudio";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case PROGRAM_INFO_LIST:
            	table = "program_info_list";
            	break;
			case PROGRAM_INFO_LIST_ITEM:
				table = "program_info_list";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case SINGER_SHARE:
				table = "singershare";
				break;
			case SINGER_SHARE_ITEM:
				table = "singershare";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case COLLECT_SPECIAL_PLAY:
				table = "collect_special_play";
				break;
            case COLLECT_SPECIAL_PLAY_ITEM:
                table = "collect_special_play";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case PROGRAM_FEE_STATUS:
				table = "program_fee_status";
				break;
			case PROGRAM_FEE_STATUS_ITEM:
				table = "program_fee_status";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case RATE_SHORT_VIDEO:
				table = "shortvideored";
				break;
			case RATE_SHORT_VIDEO_ITEM:
				table = "shortvideored";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
					
			case LOCAL_PLAYLIST:
                table = "localplaylist";
                break;
            case LOCAL_PLAYLIST_ITEM:
                table = "localplaylist";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;	
                
			case LOCAL_FILE_PLAYLIST:
                table = "localfileplaylist";
                break;
            case LOCAL_FILE_PLAYLIST_ITEM:
                table = "localfileplaylist";
                selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;	
            case VIDEO_RECOMMEND:
               table = "video_rec_statis";
               break;
            case VIDEO_RECOMMEND_ITEM :
				table = "video_rec_statis";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case ZHUANGJI_AD_SHOW_LOG:
				  table = "zhuangji_ad_show_log";
				  break;
			case ZHUANGJI_AD_SHOW_LOG_ITEM:
				table = "zhuangji_ad_show_log";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				break;
			case ZH_CONVERT:
            	  table = "zh_convert";
            	  break;
			case ZH_CONVERT_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "zh_convert";
				break;
			case SHORT_VIDEO_REC: 
				table = "short_video_rec_statis";
				break;
			case SHORT_VIDEO_REC_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "short_video_rec_statis";
				break;
			case LIMIT_TIME_TASK:
				table = "limit_time_task";
				break;
			case LIMIT_TIME_TASK_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "limit_time_task";
				break;
			case SINGER_INFO:
				table = "singer_info";
				break;
			case SINGER_INFO_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "singer_info";
				break;
			case FOLLOW_TASK:
				// The FOLLOW_TASK pair deletes from "follow_task_singer".
				table = "follow_task_singer";
			break;
			case FOLLOW_TASK_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "follow_task_singer";
				break;
			case PROGRAM_REC:
				 table = "program_rec_statis";
				 break;
			case PROGRAM_REC_ITEM:
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
				table = "program_rec_statis";
				break;
				
				
			// The LYRYRIC_SCORE pair deletes from "lyricscore".
			case LYRYRIC_SCORE:
	            table = "lyricscore";
	            break;
	        case LYRYRIC_SCORE_ITEM:
	            table = "lyricscore";
	            selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	            break;
			case AI_READ_RECORD:
				table = "ai_read_record";
				break;
			case AI_READ_RECORD_ITEM:
				table = "ai_read_record";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case SONG_VISIT:
				table = "svccplayrate";
				break;
			case SONG_VISIT_ITEM:
				table = "svccplayrate";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case LINK_IDENTIFY_PASTE_RECORD:
				table = "link_identify_paste_record";
				break;
			case LINK_IDENTIFY_PASTE_RECORD_ITEM:
				table = "link_identify_paste_record";
				selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
                break;
			case PROGRAM_TAG: 
	            table = "program_tags_info";
	            break;
	        case PROGRAM_TAG_ITEM:
	            table = "program_tags_info";
	            selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri)).append(!TextUtils.isEmpty(selection) ? " AND " +selection : "").toString();
	            break;

            // Reached for NO_MATCH and for any code without a case, so an unmapped URI deletes
            // nothing and the caller gets an exception instead of a count.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Shared exit for every case that breaks. By this point table is always set, and selection
        // already carries the _id clause for item URIs.
        return dbHelper.getDatabase().delete(table, selection, selectionArgs);
	}

}
