package com.zaltatro.framework.database;
import android.content.UriMatcher;
import android.net.Uri;
import com.zaltatro.common.database.BaseDataProvider;

/**
 * Provider that keeps one Uri match code per table and one per single row, and answers getType
 * from those codes.
 */
public class FeedContract extends BaseDataProvider {
	/**
	 * The matcher is built with -1, which is UriMatcher.NO_MATCH, so match() gives -1 for any Uri
	 * not registered on it. No code constant below is negative, so such a Uri never hits a case
	 * and falls to the default branch of getType.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(-1);

	/**
	 * Match codes come in pairs. The plain code stands for a whole table and the _ID code, one
	 * higher, for a single row of it; getType answers the first with a dir type and the second
	 * with an item type. The values only need to be distinct, so gaps in the numbering carry no
	 * meaning. Two constants with the same value used as case labels in getType would stop the
	 * switch from compiling, so a new pair has to take values not used here; the highest now is
	 * 161.
	 */
	private final static int PLAYLIST_MUSIC = 1;
	private final static int PLAYLIST_MUSIC_ID = 2;
	private final static int USER_PLAYLIST = 3;
	private final static int USER_PLAYLIST_ID = 4;
	private final static int RECENT_PLAY = 5;
	private final static int RECENT_PLAY_ID = 6;
	private final static int PLAYLIST_MUSIC_SONG = 7;
	private final static int PLAYLIST_MUSIC_SONG_ID = 8;
	private final static int LISTEN_CACHE = 9;
	private final static int LISTEN_CACHE_ID = 10;
	private final static int DOWNLOAD_TASK = 11;
	private final static int DOWNLOAD_TASK_ID = 12;
	private final static int LOCALMUSIC_TASK = 13;
	private final static int LOCALMUSIC_TASK_ID = 14;
	private final static int PLAYLISTS_OPERATE =15 ;
	private final static int PLAYLISTS_OPERATE_ID = 16;
	private final static int CHANNEL_LIST=20;
	private final static int CHANNEL_LIST_ID = 21;
	private final static int FULL_SCREEN_AVATAR=22;
	private final static int FULL_SCREEN_AVATAR_ID = 23;
	private final static int LYR_OFFSET=24;
	private final static int LYR_OFFSET_ID = 25;
	private final static int MV_DOWNLOAD=26;
	private final static int MV_DOWNLOAD_ID = 27;
	private final static int MV_INFO = 38;
	private final static int MV_ID = 39;
	private final static int ERRORMUSIC = 40;
	private final static int ERRORMUSIC_ID = 41;
	private final static int MV_RECENT = 54;
	private final static int MV_RECENT_ID = 55;
	private final static int STATISTICS = 58;
	private final static int STATISTICS_ID = 59;
	private final static int LOCALMUSIC_FEE_STATUS = 60;
	private final static int LOCALMUSIC_FEE_STATUS_ID = 61;
	private final static int FM_SETTING_SONG = 62;
	private final static int FM_SETTING_SONG_ID = 63;
    private static final int MUSIC_ZONE = 64;
    private static final int MUSIC_ZONE_ID = 65;
	private static final int VALID_LOCAL_RECENTPLAY = 66;
	private static final int VALID_LOCAL_RECENTPLAY_ID = 67;
	private final static int LYRIC_CANDIDATE = 68;
	private final static int LYRIC_CANDIDATE_ID = 69;
	private final static int MUSIC_ZONE_RECOMMEND = 70;
	private final static int MUSIC_ZONE_RECOMMEND_ID = 71;
	private final static int SEARCH_HOT_H5 = 72;
	private final static int SEARCH_HOT_H5_ID = 73;
	private final static int MUSIC_CLOUD = 74;
	private final static int MUSIC_CLOUD_ID = 75;
	private final static int FX_AVAILABLE_SONGS = 76;
	private final static int FX_AVAILABLE_SONGS_ID = 77;
	private final static int PERSONAL_RECOMMEND = 78;
	private final static int PERSONAL_RECOMMEND_ID = 79;
	private final static int PERSONAL_RECOMMEND_SONG = 80;
	private final static int PERSONAL_RECOMMEND_SONG_ID = 81;
	private final static int FEE_LISTEN_PART_CACHE = 82;
	private final static int FEE_LISTEN_PART_CACHE_ID = 83;
	private final static int AUDIOBOOK_LISTEN_INFO = 84;
	private final static int AUDIOBOOK_LISTEN_INFO_ID = 85;
	private static final int INTELLIGENT_MATCH = 86;
	private static final int INTELLIGENT_MATCH_ID = 87;
	private static final int BlUE_AD = 88;
	private static final int BlUE_AD_ID = 89;
	private final static int LOCAL_FOLDER_INFO = 90;
	private final static int LOCAL_FOLDER_INFO_ID = 91;
	private final static int PROGRAM_FOLLOW_LIST = 92;
	private final static int PROGRAM_FOLLOW_LIST_ID = 93;
	private final static int SHORT_VIDEO_HISTROY = 94;
	private final static int SHORT_VIDEO_HISTORY_ID = 95;
	private final static int CPM_DIALOG_HISTORY = 96;
	private final static int CPM_DIALOG_HISTORY_ID = 97;
	private static final int PROGRAM_RECENTPLAY = 98;
	private static final int PROGRAM_RECENTPLAY_ID = 99;
	private static final int PROGRAM_CHAPTER_INFO = 100;
	private static final int PROGRAM_CHAPTER_INFO_ID = 101;
	private static final int SEARCH_RECOMMEND = 102;
	private static final int SEARCH_RECOMMEND_ID = 103;
	private static final int SEARCH_HISTORY = 104;
	private static final int SEARCH_HISTORY_ID = 105;
	private static final int MUSIC_ZONE_CACHE = 106;
	private static final int MUSIC_ZONE_CACHE_ID = 107;
	private static final int SPLASH_SHOW_LOG = 108;
	private static final int SPLASH_SHOW_LOG_ID = 109;
    private static final int FEE_CACHE_EXPIRATION = 110;
    private static final int FEE_CACHE_EXPIRATION_ID = 111;
	private static final int ONLINE_HORN = 112;
	private static final int ONLINE_HORN_ID = 113;
	/**
	 * Unlike the other codes, these two are public, so code outside this class may compare match
	 * results against them. Changing their values changes what that code sees as well.
	 */
	public static final int DOWNLOAD_FONT = 114;
	public static final int DOWNLOAD_FONT_ID = 115;
	private static final int TASK_SYS_INFO_ID = 116;
	private static final int PROGRAM_LOCAL = 118;
	private static final int PROGRAM_LOCAL_ID = 119;
    private static final int PROGRAM_INFO_LIST = 120;
    private static final int PROGRAM_INFO_LIST_ID = 121;
	private static final int SINGERSHARE = 122;
	private static final int SINGERSHARE_ID = 123;
	private static final int COLLECT_SPECIAL_PLAY = 124;
	private static final int COLLECT_SPECIAL_PLAY_ID = 125;
	private static final int PROGRAM_FEE_STATUS = 126;
	private static final int PROGRAM_FEE_STATUS_ID = 127;
	private static final int SHORTVIDEORED = 128;
	private static final int SHORTVIDEORED_ID = 129;
	private static final int LOCALPLAYLIST = 130;
	private static final int LOCALPLAYLIST_ID = 131;
	private static final int LOCALFILEPLAYLIST = 132;
	private static final int LOCALFILEPLAYLIST_ID = 133;
	private static final int VIDEO_REC_STATIS = 134;
	private static final int VIDEO_REC_STATIS_ID = 135;
	private final static int REPORT = 136;
	private final static int REPORT_ID = 137;
	private final static int ZH_CONVERT = 138;
	private final static int ZH_CONVERT_ID = 139;
	private final static int SHORT_VIDEO_REC_STATIS = 140;
	private final static int SHORT_VIDEO_REC_STATIS_ID = 141;
    private final static int RADIO_MUSIC_RECENTPLAY = 142;
    private final static int RADIO_MUSIC_RECENTPLAY_ID = 143;
    private final static int LIMIT_TIME_TASK = 144;
    private final static int LIMIT_TIME_TASK_ID = 145;
    private final static int SINGERINFO = 146;
    private final static int SINGERINFO_ID = 147;
    private final static int FOLLOW_TASK_SINGER = 148;
    private final static int FOLLOW_TASK_SINGER_ID = 149;
    private final static int PROGRAM_REC_STATIS = 150;
    private final static int PROGRAM_REC_STATIS_ID = 151;
    private final static int LYRIC_SCORE = 152;
    private final static int LYRIC_SCORE_ID = 153;
    private final static int AI_READ_RECORD = 154;
    private final static int AI_READ_RECORD_ID = 155;
    private final static int SV_CC_PLAY_RATE = 156;
    private final static int SV_CC_PLAY_RATE_ID = 157;
    private final static int LINK_IDENTIFY_PASTE_RECORD = 158;
    private final static int LINK_IDENTIFY_PASTE_RECORD_ID = 159;
    private final static int PROGRAM_TAGS_INFO = 160;
    private final static int PROGRAM_TAGS_INFO_ID = 161;

    private DatabaseHelperV7 dbHelper;

	private static class CacheEntry {
		String text;
		boolean flag;
	}

	/**
	 * Maps the code that uriMatcher returns for a Uri to that Uri's MIME type. A table code gives
	 * a "vnd.android.cursor.dir/" type, meaning a cursor of zero or more rows. An _ID code gives
	 * "vnd.android.cursor.item/", meaning a cursor of at most one row. The text after the slash is
	 * the per-table subtype. Every code registered on uriMatcher needs a case here, or getType
	 * throws for that Uri.
	 */
	@Override
	public String getType(Uri uri) {
		// match() only tests the Uri against the patterns held in memory by the matcher, so
		// answering a type costs no database query.
		switch (uriMatcher.match(uri)) {
		case PLAYLIST_MUSIC:
			return "vnd.android.cursor.dir/kugou_songs";
		case PLAYLIST_MUSIC_ID:
			return "vnd.android.cursor.item/kugou_songs";
		case USER_PLAYLIST:
			return "vnd.android.cursor.dir/kugou_playlists";
		case USER_PLAYLIST_ID:
			return "vnd.android.cursor.item/kugou_playlists";
		case RECENT_PLAY:
			return "vnd.android.cursor.dir/recentplay";
		case RECENT_PLAY_ID:
			return "vnd.android.cursor.item/recentplay";
		case PLAYLIST_MUSIC_SONG:
			return "vnd.android.cursor.dir/playlistsong";
		case PLAYLIST_MUSIC_SONG_ID:
			return "vnd.android.cursor.item/playlistsong";
		case LISTEN_CACHE:
			return "vnd.android.cursor.dir/listencache";
		case LISTEN_CACHE_ID:
			return "vnd.android.cursor.item/listencache";
		case DOWNLOAD_TASK:
			return "vnd.android.cursor.dir/downloadtask";
		case DOWNLOAD_TASK_ID:
			return "vnd.android.cursor.item/downloadtask";
		case LOCALMUSIC_TASK:
			return "vnd.android.cursor.dir/localmusic";
		case LOCALMUSIC_TASK_ID:
			return "vnd.android.cursor.item/localmusic";
		case ERRORMUSIC:
			return "vnd.android.cursor.dir/errormusic";
		case ERRORMUSIC_ID:
			return "vnd.android.cursor.item/errormusic";
		case MV_INFO:
			return "vnd.android.cursor.dir/mvinfo";
		case MV_ID:
			return "vnd.android.cursor.item/mvinfo";
		case CHANNEL_LIST:
			return "vnd.android.cursor.dir/kugoumedia.channellist";
		case CHANNEL_LIST_ID:
			return "vnd.android.cursor.item/kugoumedia.channellist";
		case FULL_SCREEN_AVATAR:
			return "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
		case FULL_SCREEN_AVATAR_ID:
			return "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
		case MV_DOWNLOAD:
			return "vnd.android.cursor.dir/kugoumedia.mv_download";
		case MV_DOWNLOAD_ID:
			return "vnd.android.cursor.item/kugoumedia.mv_download";
		case MV_RECENT:
			return "vnd.android.cursor.dir/mv_recent";
		case MV_RECENT_ID:
			return "vnd.android.cursor.item/mv_recent";
		case LYR_OFFSET:
			return "vnd.android.cursor.dir/kugoumedia.lyroffset";
		case LYR_OFFSET_ID:
			return "vnd.android.cursor.item/kugoumedia.lyroffset";
		case PLAYLISTS_OPERATE:
			return "vnd.android.cursor.dir/kugou_playlist_operate";
		case PLAYLISTS_OPERATE_ID:
			return "vnd.android.cursor.item/kugou_playlist_operate";
		case STATISTICS:
			return "vnd.android.cursor.dir/recent_play_statistics";
		case STATISTICS_ID:
			return "vnd.android.cursor.item/recent_play_statistics";
		case LOCALMUSIC_FEE_STATUS:
			return "vnd.android.cursor.dir/localmusic_fee_status";
		case LOCALMUSIC_FEE_STATUS_ID:
			return "vnd.android.cursor.item/localmusic_fee_status";
		case FM_SETTING_SONG:
			return "vnd.android.cursor.dir/personal_fm_setting_song";
		case FM_SETTING_SONG_ID:
			return "vnd.android.cursor.item/personal_fm_setting_song";
        case MUSIC_ZONE:
            return "vnd.android.cursor.dir/musiczone";
        case MUSIC_ZONE_ID:
            return "vnd.android.cursor.item/musiczone";
		case VALID_LOCAL_RECENTPLAY:
			return "vnd.android.cursor.dir/valid_local_recentplay";
		case VALID_LOCAL_RECENTPLAY_ID:
			return "vnd.android.cursor.item/valid_local_recentplay";
		case LYRIC_CANDIDATE:
			return "vnd.android.cursor.dir/lyricscanstatus";
		case LYRIC_CANDIDATE_ID:
			return "vnd.android.cursor.item/lyricscanstatus";
		case MUSIC_ZONE_RECOMMEND:
			return "vnd.android.cursor.dir/musiczone_recommend";
		case MUSIC_ZONE_RECOMMEND_ID:
			return "vnd.android.cursor.item/musiczone_recommend";
		case SEARCH_HOT_H5:
			return "vnd.android.cursor.dir/searchh5dao";
		case SEARCH_HOT_H5_ID:
			return "vnd.android.cursor.item/searchh5dao";
		case MUSIC_CLOUD:
			return "vnd.android.cursor.dir/music_cloud";
		case MUSIC_CLOUD_ID:
			return "vnd.android.cursor.item/music_cloud";

		case TASK_SYS_INFO_ID:
			return "vnd.android.cursor.dir/task_sys_info";
		case FX_AVAILABLE_SONGS:
			return "vnd.android.cursor.dir/fxavailablesongs";
		case FX_AVAILABLE_SONGS_ID:
			return "vnd.android.cursor.item/fxavailablesongs";
		case PERSONAL_RECOMMEND:
			return "vnd.android.cursor.dir/personalrecommend";
		case PERSONAL_RECOMMEND_ID:
			return "vnd.android.cursor.item/personalrecommend";
		case PERSONAL_RECOMMEND_SONG:
			return "vnd.android.cursor.dir/personalrecommendsong";
		case PERSONAL_RECOMMEND_SONG_ID:
			return "vnd.android.cursor.item/personalrecommendsong";
		case FEE_LISTEN_PART_CACHE:
			return "vnd.android.cursor.dir/fee_listen_part";
		case FEE_LISTEN_PART_CACHE_ID:
			return "vnd.android.cursor.item/fee_listen_part";
		case AUDIOBOOK_LISTEN_INFO:
			// These two types come from AudiobookListenContract rather than from literals. Editing
			// dirMimeType or itemMimeType in that contract changes what this provider reports for
			// the audiobook table, with no change in this file.
			return AudiobookListenContract.AudiobookListenTable.dirMimeType;
		case AUDIOBOOK_LISTEN_INFO_ID:
			return AudiobookListenContract.AudiobookListenTable.itemMimeType;
		case INTELLIGENT_MATCH:
			return "vnd.android.cursor.dir/intelligent_match";
		case INTELLIGENT_MATCH_ID:
			return "vnd.android.cursor.item/intelligent_match";
		case BlUE_AD:
			return "vnd.android.cursor.dir/blue_ad";
		case BlUE_AD_ID:
			return "vnd.android.cursor.item/blue_ad";
		case LOCAL_FOLDER_INFO:
			return "vnd.android.cursor.dir/localfolder";
		case LOCAL_FOLDER_INFO_ID:
			return "vnd.android.cursor.item/localfolder";
		case PROGRAM_FOLLOW_LIST:
			return "vnd.android.cursor.dir/program_follow_list";
		case PROGRAM_FOLLOW_LIST_ID:
			return "vnd.android.cursor.item/program_follow_list";
		case SHORT_VIDEO_HISTROY:
			return "vnd.android.cursor.dir/short_video_history";
		case SHORT_VIDEO_HISTORY_ID:
			return "vnd.android.cursor.item/short_video_history";
		case CPM_DIALOG_HISTORY:
			return "vnd.android.cursor.dir/cpm_dialog_history";
		case CPM_DIALOG_HISTORY_ID:
			return "vnd.android.cursor.item/cpm_dialog_history";
			
		case PROGRAM_RECENTPLAY:
			return "vnd.android.cursor.dir/program_recentplay";
		case PROGRAM_RECENTPLAY_ID:
			return "vnd.android.cursor.item/program_recentplay";
			
		case PROGRAM_CHAPTER_INFO:
			return "vnd.android.cursor.dir/program_chapter_info";
		case PROGRAM_CHAPTER_INFO_ID:
			return "vnd.android.cursor.item/program_chapter_info";
			
		case SEARCH_RECOMMEND:
			return "vnd.android.cursor.dir/searchrecommend";
		case SEARCH_RECOMMEND_ID:
			return "vnd.android.cursor.item/searchrecommend";
		case SEARCH_HISTORY:
			return "vnd.android.cursor.dir/searchhistory";
		case SEARCH_HISTORY_ID:
			return "vnd.android.cursor.item/searchhistory";
		case MUSIC_ZONE_CACHE:
			return "vnd.android.cursor.dir/music_zone_cache";
		case MUSIC_ZONE_CACHE_ID:
			return "vnd.android.cursor.item/music_zone_cache";
		case SPLASH_SHOW_LOG:
			return "vnd.android.cursor.dir/splash_show_log";
		case SPLASH_SHOW_LOG_ID:
			return "vnd.android.cursor.item/splash_show_log";
        case FEE_CACHE_EXPIRATION:
            return "vnd.android.cursor.dir/fee_cache_expiration";
        case FEE_CACHE_EXPIRATION_ID:
            return "vnd.android.cursor.item/fee_cache_expiration";
		case ONLINE_HORN:
			return "vnd.android.cursor.dir/online_horn";
		case ONLINE_HORN_ID:
			return "vnd.android.cursor.item/online_horn";

		case DOWNLOAD_FONT:
			return "vnd.android.cursor.dir/download_font";
		case DOWNLOAD_FONT_ID:
			return "vnd.android.cursor.item/download_font";
		case PROGRAM_LOCAL:
			return "vnd.android.cursor.dir/program_localaudio";
		case PROGRAM_LOCAL_ID:
			return "vnd.android.cursor.item/program_localaudio";
		case PROGRAM_INFO_LIST:
			return "vnd.android.cursor.dir/program_info_list";
		case PROGRAM_INFO_LIST_ID:
			return "vnd.android.cursor.item/program_info_list";
			case SINGERSHARE:
			return "vnd.android.cursor.dir/singershare";
		case SINGERSHARE_ID:
			return "vnd.android.cursor.item/singershare";
		case COLLECT_SPECIAL_PLAY:
			return "vnd.android.cursor.dir/collect_special_play";
			
		case COLLECT_SPECIAL_PLAY_ID:
			return "vnd.android.cursor.item/collect_special_play";
		case PROGRAM_FEE_STATUS:
			return "vnd.android.cursor.dir/program_fee_status";
		case PROGRAM_FEE_STATUS_ID:
			return "vnd.android.cursor.item/program_fee_status";
		case SHORTVIDEORED:
			return "vnd.android.cursor.dir/shortvideored";
		case SHORTVIDEORED_ID:
			return "vnd.android.cursor.item/shortvideored";

		case LOCALPLAYLIST:
			return "vnd.android.cursor.dir/localplaylist";
		case LOCALPLAYLIST_ID:
			return "vnd.android.cursor.item/localplaylist";
		case LOCALFILEPLAYLIST:
			return "vnd.android.cursor.dir/localfileplaylist";
		case LOCALFILEPLAYLIST_ID:
			return "vnd.android.cursor.item/localfileplaylist";
		case VIDEO_REC_STATIS:
			return "vnd.android.cursor.dir/video_rec_statis";
		case VIDEO_REC_STATIS_ID:
			return "vnd.android.cursor.item/video_rec_statis";

		case REPORT:
			return "vnd.android.cursor.dir/splash_show_log";
		case REPORT_ID:
			return "vnd.android.cursor.item/splash_show_log";
		case ZH_CONVERT:
			return "vnd.android.cursor.dir/zh_convert";
		case ZH_CONVERT_ID:
			return "vnd.android.cursor.item/zh_convert";
		case SHORT_VIDEO_REC_STATIS:
			return "vnd.android.cursor.dir/short_video_rec_statis";
		case SHORT_VIDEO_REC_STATIS_ID:
			return "vnd.android.cursor.item/short_video_rec_statis";

		case RADIO_MUSIC_RECENTPLAY:
			return "vnd.android.cursor.dir/radio_music_recentplay";
		case RADIO_MUSIC_RECENTPLAY_ID:
			return "vnd.android.cursor.item/radio_music_recentplay";
        case LIMIT_TIME_TASK:
            return "vnd.android.cursor.dir/limit_time_task";
        case LIMIT_TIME_TASK_ID:
            return "vnd.android.cursor.item/limit_time_task";
        case SINGERINFO:
            return "vnd.android.cursor.dir/singerinfo";
        case SINGERINFO_ID:
            return "vnd.android.cursor.item/singerinfo";
            case FOLLOW_TASK_SINGER:
            return "vnd.android.cursor.dir/followtasksinger";
        case FOLLOW_TASK_SINGER_ID:
            return "vnd.android.cursor.item/followtasksinger";
        case PROGRAM_REC_STATIS:
            return "vnd.android.cursor.dir/program_rec_statis";
        case PROGRAM_REC_STATIS_ID:
            return "vnd.android.cursor.item/program_rec_statis";
        case LYRIC_SCORE:
            return "vnd.android.cursor.dir/lyricscore";
        case LYRIC_SCORE_ID:
            return "vnd.android.cursor.item/lyricscore";
        case AI_READ_RECORD:
            return "vnd.android.cursor.dir/ai_read_record";
        case AI_READ_RECORD_ID:
            return "vnd.android.cursor.item/ai_read_record";
        case SV_CC_PLAY_RATE:
            return "vnd.android.cursor.dir/svccplayrate";
        case SV_CC_PLAY_RATE_ID:
            return "vnd.android.cursor.item/svccplayrate";
        case LINK_IDENTIFY_PASTE_RECORD:
            return "vnd.android.cursor.dir/link_identify_paste_record";
        case LINK_IDENTIFY_PASTE_RECORD_ID:
            return "vnd.android.cursor.item/link_identify_paste_record";
        case PROGRAM_TAGS_INFO:
            return "vnd.android.cursor.dir/program_tags_info";
        case PROGRAM_TAGS_INFO_ID:
            return "vnd.android.cursor.item/program_tags_info";
		// Reached for -1 (no match) and for any code without a case above. This method never
		// returns null; an unknown Uri always ends in an IllegalArgumentException whose message
		// carries the Uri text, so a caller passing an unregistered Uri must be ready to catch it.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
	}


}
