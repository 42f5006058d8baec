package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;
import com.zaltatro.android.app.player.domain.ad.db.PlayerCdAdTable;
import com.zaltatro.android.ugc.db.UgcTaskTable;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.framework.database.adlog.ZhuangjiAdShowLogTable;
import com.zaltatro.framework.database.albumavatar.AlbumAvatarTable;
import com.zaltatro.framework.database.author.AuthorIdTable;
import com.zaltatro.framework.database.author.AuthorInfoTable;
import com.zaltatro.framework.database.musiccloud.MusicCloudTable;
import com.zaltatro.framework.database.convert.ZhConvertTable;
import com.zaltatro.framework.database.o.LinkIdentifyPasteRecordTable;
import com.zaltatro.framework.database.lyricscore.LyricScoreTable;
import com.zaltatro.framework.database.match.IntelligentMatchTable;
import com.zaltatro.framework.database.media.MediaContract;
import com.zaltatro.framework.database.mv.MvInfoTable;
import com.zaltatro.framework.database.mv.SplashShowLogTable;
import com.zaltatro.framework.database.program.AiReadRecordTable;
import com.zaltatro.framework.database.program.ProgramDataTable;
import com.zaltatro.framework.database.program.ProgramFollowTable;
import com.zaltatro.framework.database.program.ProgramInfoListTable;
import com.zaltatro.framework.database.program.ProgramRecStatisTable;
import com.zaltatro.framework.database.program.ProgramTagsTable;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;
import com.zaltatro.framework.database.program2.ProgramChapterInfoTable;
import com.zaltatro.framework.database.program2.ProgramFeeStatusTable;
import com.zaltatro.framework.database.program2.ProgramRecentPlayTable;
import com.zaltatro.framework.database.radio.RadioMusicRecentPlayTable;
import com.zaltatro.framework.database.singer.FollowTaskSingerTable;
import com.zaltatro.framework.database.singer.SingerInfoTable;
import com.zaltatro.framework.musicfees.db.FeeListenPartTable;
import com.zaltatro.framework.musicfees.feesmgr.cache.db.FeeCacheExpirationTable;
import com.zaltatro.framework.tasksys.db.LimitTimeTaskTable;
import com.zaltatro.framework.tasksys.db.TaskSysInfoTable;

/**
 * Content provider that turns a UriMatcher code into a table name, fills in default timestamp
 * columns for some tables, and inserts one row. Only insert is defined here, so every write path
 * through this class goes through the switch below.
 */
public class FeedContract extends BaseDataProvider {

    /**
     * Shared by every instance and built once in the static block. Every insert relies on the code
     * it returns to pick the target table.
     */
    private static final UriMatcher uriMatcher;
    private DatabaseHelperV7 dbHelper;

    private static class CacheEntry {
        String text;
        boolean flag;
    }

    /**
     * Inserts values into the table chosen by the matched code and returns that table's
     * CONTENT_URI with the new row id appended. For several tables the caller's ContentValues is
     * changed in place, because missing timestamp columns are put into it before the insert. A
     * null values throws NullPointerException in every case that checks containsKey.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName;
        // Read once before the switch, so cases 20, 22, 24 and 26 stamp add_date and modified_date
        // with the same instant. The other cases call currentTimeMillis per column, and their two
        // stamps can differ by a millisecond or more.
        long startTime = System.currentTimeMillis();

        Uri returnUri;

        // Codes come in pairs, such as 1/2 and 3/4, and both codes of a pair write to the same
        // table with the same defaults. Which member of a pair matched never changes the row or
        // the returned Uri.
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                tableName = "kugou_songs";
                // Defaults are added only when the key is absent. A caller-supplied value, even an
                // explicit null, is kept as given.
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = KugouSongsTable.CONTENT_URI;
                break;

            case 3:
            case 4:
                tableName = "kugou_playlists";
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = KugouPlaylistsTable.CONTENT_URI;
                break;

            // Code 5 fills lastplaytime, but code 6 writes to the same recentplay table without
            // it. Rows inserted through code 6 get lastplaytime only if the caller sets it.
            case 5:
                tableName = "recentplay";
                if (!values.containsKey("lastplaytime"))
                    values.put("lastplaytime", System.currentTimeMillis());
                returnUri = RecentPlayTable.CONTENT_URI;
                break;

            case 6:
                tableName = "recentplay";
                returnUri = RecentPlayTable.CONTENT_URI;
                break;

            case 7:
            case 8:
                tableName = "playlistsong";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                if (!values.containsKey("updatetime"))
                    values.put("updatetime", System.currentTimeMillis());
                returnUri = PlaylistSongTable.CONTENT_URI;
                break;

            case 9:
            case 10:
                tableName = "listencache";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                returnUri = ListenCacheTable.CONTENT_URI;
                break;

            case 11:
            case 12:
                tableName = "downloadtask";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                returnUri = DownloadTaskTable.CONTENT_URI;
                break;

            case 13:
            // Uses the same addedtime and lastmotifytime defaults as localmusic (codes 13/14),
            // each read from its own currentTimeMillis call.
            case 14:
                tableName = "localmusic";
                if (!values.containsKey("addedtime"))
                    values.put("addedtime", System.currentTimeMillis());
                if (!values.containsKey("lastmotifytime"))
                    values.put("lastmotifytime", System.currentTimeMillis());
                returnUri = LocalMusicTable.CONTENT_URI;
                break;

            case 15:
            case 16:
                tableName = "kugou_playlist_operate";
                if (!values.containsKey("addtime"))
                    values.put("addtime", System.currentTimeMillis());
                if (!values.containsKey("updatetime"))
                    values.put("updatetime", System.currentTimeMillis());
                returnUri = PlaylistOperateTable.CONTENT_URI;
                break;

            // The channel list, full screen avatar, lyric offset and mv download tables share one
            // startTime for both date columns. For example, an insert at 1000 ms gets add_date =
            // modified_date = 1000.
            case 20:
                tableName = "kugou_channellists";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = MediaContract.ChannelLists.CONTENT_URI;
                break;

            case 22:
                tableName = "kugou_full_screen_avatar";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = MediaContract.FullScreenAvatar.CONTENT_URI;
                break;

            case 24:
                tableName = "kugou_lyr_offsets";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = MediaContract.LyrOffsets.CONTENT_URI;
                break;

            case 26:
                tableName = "kugou_mv_download";
                if (!values.containsKey("add_date"))
                    values.put("add_date", startTime);
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", startTime);
                returnUri = MediaContract.MvDownloads.CONTENT_URI;
                break;

            // From this code on, most tables get no default columns, so whatever the caller omits
            // is left to the table's own column defaults. Only mvinfo (38/39) and
            // program_localaudio (118/119) still fill timestamps.
            case 30:
            case 31:
                tableName = "music_hunter_record";
                returnUri = MusicHunterTable.CONTENT_URI;
                break;

            case 32:
            case 33:
                tableName = "localalbum";
                returnUri = LocalAlbumTable.CONTENT_URI;
                break;

            case 34:
            case 35:
                tableName = "toptenthousand";
                returnUri = TopTenThousandTable.CONTENT_URI;
                break;

            case 36:
            case 37:
                tableName = "lyriclist";
                returnUri = LyricListTable.CONTENT_URI;
                break;

            case 38:
            case 39:
                tableName = "mvinfo";
                if (!values.containsKey("add_date"))
                    values.put("add_date", System.currentTimeMillis());
                if (!values.containsKey("modified_date"))
                    values.put("modified_date", System.currentTimeMillis());
                returnUri = MvInfoTable.CONTENT_URI;
                break;

            case 40:
            case 41:
                tableName = "errormusic";
                returnUri = ErrorMusicTable.CONTENT_URI;
                break;

            case 42:
            case 43:
                tableName = "player_cd_ad";
                returnUri = PlayerCdAdTable.CONTENT_URI;
                break;

            case 44:
            case 45:
                tableName = "recentplaylist";
                returnUri = RecentPlaylistTable.CONTENT_URI;
                break;

            case 46:
            case 47:
                tableName = "ugctask";
                returnUri = UgcTaskTable.CONTENT_URI;
                break;

            case 48:
            case 49:
                tableName = "audioclimax";
                returnUri = AudioClimaxTable.CONTENT_URI;
                break;

            case 50:
            case 51:
                tableName = "authorid";
                returnUri = AuthorIdTable.CONTENT_URI;
                break;

            case 52:
            case 53:
                tableName = "author_info";
                returnUri = AuthorInfoTable.CONTENT_URI;
                break;

            case 54:
            case 55:
                tableName = "mv_recent";
                returnUri = MvRecentTable.CONTENT_URI;
                break;

            case 56:
            case 57:
                tableName = "album_avatar";
                returnUri = AlbumAvatarTable.CONTENT_URI;
                break;

            case 58:
            case 59:
                tableName = "recent_play_statistics";
                returnUri = RecentPlayStatisticsTable.CONTENT_URI;
                break;

            case 60:
            case 61:
                tableName = "localmusic_fee_status";
                returnUri = LocalMusicFeeStatusTable.CONTENT_URI;
                break;

            case 62:
            case 63:
                tableName = "personal_fm_setting_song_after_896";
                returnUri = PersonalFmSettingSongTable.CONTENT_URI;
                break;

            case 64:
            case 65:
                tableName = "musiczone";
                returnUri = MusicZoneTable.CONTENT_URI;
                break;

            case 66:
            case 67:
                tableName = "valid_local_recentplay";
                returnUri = ValidLocalRecentPlayTable.CONTENT_URI;
                break;

            case 68:
            case 69:
                tableName = "lyricscanstatus";
                returnUri = LyricScanStatusTable.CONTENT_URI;
                break;

            case 70:
            case 71:
                tableName = "musiczone_recommend";
                returnUri = MusicZoneRecommendTable.CONTENT_URI;
                break;

            case 72:
            case 73:
                tableName = "searchh5dao";
                returnUri = SearchH5Table.CONTENT_URI;
                break;

            case 74:
            case 75:
                tableName = "music_cloud";
                returnUri = MusicCloudTable.CONTENT_URI;
                break;

            case 76:
            case 77:
                tableName = "fxavailablesongs";
                returnUri = FxAvailableSongsTable.CONTENT_URI;
                break;

            case 78:
            case 79:
                tableName = "personalrecommend";
                returnUri = PersonalRecommendTable.CONTENT_URI;
                break;

            case 80:
            case 81:
                tableName = "personalrecommendsong";
                returnUri = PersonalRecommendSongTable.CONTENT_URI;
                break;

            case 82:
            case 83:
                tableName = "fee_listen_part";
                returnUri = FeeListenPartTable.CONTENT_URI;
                break;

            case 84:
            case 85:
                // The table name comes from the table class constant rather than a literal, so it
                // follows that class if the name changes there.
                tableName = ProgramDataTable.TABLE_NAME;
                returnUri = ProgramDataTable.CONTENT_URI;
                break;

            case 86:
            case 87:
                tableName = "intelligent_match";
                returnUri = IntelligentMatchTable.CONTENT_URI;
                break;

            case 88:
            case 89:
                tableName = "blue_ad";
                returnUri = BlueAdTable.CONTENT_URI;
                break;

            case 90:
            case 91:
                tableName = "localfolder";
                returnUri = LocalFolderTable.CONTENT_URI;
                break;

            case 92:
            case 93:
                tableName = "program_follow_list";
                returnUri = ProgramFollowTable.CONTENT_URI;
                break;

            case 94:
            case 95:
                tableName = "short_video_history";
                returnUri = ShortVideoHistoryTable.CONTENT_URI;
                break;

            case 96:
            case 97:
                tableName = "cpm_dialog_history";
                returnUri = CpmDialogHistoryTable.CONTENT_URI;
                break;

            case 98:
            case 99:
                tableName = "program_recentplay";
                returnUri = ProgramRecentPlayTable.CONTENT_URI;
                break;

            case 100:
            case 101:
                tableName = "program_chapter_info";
                returnUri = ProgramChapterInfoTable.CONTENT_URI;
                break;

            case 102:
            case 103:
                tableName = "searchrecommend";
                returnUri = SearchRecommendTable.CONTENT_URI;
                break;

            case 104:
            case 105:
                tableName = "searchhistory";
                returnUri = SearchHistoryTable.CONTENT_URI;
                break;

            case 106:
            case 107:
                tableName = "music_zone_cache";
                returnUri = MusicZoneCacheTable.CONTENT_URI;
                break;

            case 108:
            case 109:
                tableName = "splash_show_log";
                returnUri = SplashShowLogTable.CONTENT_URI;
                break;

            case 110:
            case 111:
                tableName = "fee_cache_expiration";
                returnUri = FeeCacheExpirationTable.CONTENT_URI;
                break;

            case 112:
            case 113:
                tableName = "online_horn";
                returnUri = OnlineHornTable.CONTENT_URI;
                break;

            case 114:
            case 115:
                tableName = "download_font";
                returnUri = DownloadFontTable.CONTENT_URI;
                break;

            case 116:
            case 117:
                tableName = "task_sys_info";
                returnUri = TaskSysInfoTable.CONTENT_URI;
                break;

            case 118:
            case 119:
                tableName = "program_localaudio";
                if (!values.containsKey("addedtime"))
                    values.put("addedtime", System.currentTimeMillis());
                if (!values.containsKey("lastmotifytime"))
                    values.put("lastmotifytime", System.currentTimeMillis());
                returnUri = LocalAudioProgramTable.CONTENT_URI;
                break;

            case 120:
            case 121:
                tableName = "program_info_list";
                returnUri = ProgramInfoListTable.CONTENT_URI;
                break;

            case 122:
            case 123:
                tableName = "singershare";
                returnUri = SingerShareTable.CONTENT_URI;
                break;

            case 124:
            case 125:
                tableName = "collect_special_play";
                returnUri = CollectSpecialPlayTable.CONTENT_URI;
                break;

            case 126:
            case 127:
                tableName = "program_fee_status";
                returnUri = ProgramFeeStatusTable.CONTENT_URI;
                break;

            case 128:
            case 129:
                tableName = "shortvideored";
                returnUri = ShortVideoRedTable.CONTENT_URI;
                break;

            case 130:
            case 131:
                tableName = "localplaylist";
                returnUri = LocalPlaylistTable.CONTENT_URI;
                break;

            case 132:
            case 133:
                tableName = "localfileplaylist";
                returnUri = LocalFilePlaylistTable.CONTENT_URI;
                break;

            case 134:
            case 135:
                tableName = "video_rec_statis";
                returnUri = VideoRecStatisTable.CONTENT_URI;
                break;

            case 136:
            case 137:
                tableName = "zhuangji_ad_show_log";
                returnUri = ZhuangjiAdShowLogTable.CONTENT_URI;
                break;

            case 138:
            case 139:
                tableName = "zh_convert";
                returnUri = ZhConvertTable.CONTENT_URI;
                break;

            case 140:
            case 141:
                tableName = "short_video_rec_statis";
                returnUri = ShortVideoRecStatisTable.CONTENT_URI;
                break;

            case 142:
            case 143:
                tableName = "radio_music_recentplay";
                returnUri = RadioMusicRecentPlayTable.CONTENT_URI;
                break;

            case 144:
            case 145:
                tableName = "limit_time_task";
                returnUri = LimitTimeTaskTable.CONTENT_URI;
                break;

            case 146:
            case 147:
                tableName = "singer_info";
                returnUri = SingerInfoTable.CONTENT_URI;
                break;

            case 148:
            case 149:
                tableName = "follow_task_singer";
                returnUri = FollowTaskSingerTable.CONTENT_URI;
                break;

            case 150:
            case 151:
                tableName = "program_rec_statis";
                returnUri = ProgramRecStatisTable.CONTENT_URI;
                break;

            case 152:
            case 153:
                tableName = "lyricscore";
                returnUri = LyricScoreTable.CONTENT_URI;
                break;

            case 154:
            case 155:
                tableName = "ai_read_record";
                returnUri = AiReadRecordTable.CONTENT_URI;
                break;

            case 156:
            case 157:
                tableName = "svccplayrate";
                returnUri = SvccPlayRateTable.CONTENT_URI;
                break;

            case 158:
            case 159:
                tableName = "link_identify_paste_record";
                returnUri = LinkIdentifyPasteRecordTable.CONTENT_URI;
                break;

            case 160:
            case 161:
                tableName = "program_tags_info";
                returnUri = ProgramTagsTable.CONTENT_URI;
                break;

            // Any code without a case reaches here, including the gaps 17–19, 21, 23, 25 and
            // 27–29. So does NO_MATCH (-1) for a Uri the matcher does not recognise. Nothing is
            // written in that case, and the caller gets IllegalArgumentException instead of a Uri.
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Passing null as nullColumnHack means an empty ContentValues cannot produce a valid
        // INSERT. SQLiteDatabase.insert reports that and other SQL errors by returning -1 rather
        // than throwing.
        long rowId1 = dbHelper.getWritableDatabase().insert(tableName,
                null, values);
        // The id is appended to the table's own CONTENT_URI, not to the incoming uri. A failed
        // insert therefore still returns a Uri whose last segment is -1, and callers have to check
        // that id instead of relying on an exception.
        return ContentUris.withAppendedId(returnUri, rowId1);
    }


    static {
        // NO_MATCH makes match() return -1 for any Uri not added to this matcher. That value has
        // no case in insert and ends in the IllegalArgumentException branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }


}
