package com.zaltatro.framework.database;

import android.content.Context;
import android.content.UriMatcher;
import com.zaltatro.android.app.player.domain.ad.db.PlayerCdAdTable;
import com.zaltatro.android.ugc.db.UgcTaskTable;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.database.adshow.AdShowLogTable;
import com.zaltatro.framework.database.albumavatar.AlbumAvatarTable;
import com.zaltatro.framework.database.authorid.AuthorIdContract;
import com.zaltatro.framework.database.authorid.AuthorInfoContract;
import com.zaltatro.framework.database.musiccloud.MusicCloudTable;
import com.zaltatro.framework.database.o.LinkIdentifyPasteRecordTable;
import com.zaltatro.framework.database.lyricscore.LyricScoreTable;
import com.zaltatro.framework.database.match.IntelligentMatchTable;
import com.zaltatro.framework.database.mv.MvInfoTable;
import com.zaltatro.framework.database.mv.SplashShowLogTable;
import com.zaltatro.framework.database.program.AIReadRecordTable;
import com.zaltatro.framework.database.program.AudiobookListenTable;
import com.zaltatro.framework.database.program.ProgramFollowTable;
import com.zaltatro.framework.database.program.ProgramInfoTable;
import com.zaltatro.framework.database.program.ProgramRecStatisTable;
import com.zaltatro.framework.database.program.ProgramTagsTable;
import com.zaltatro.framework.database.program2.LocalAudioProgramTable;
import com.zaltatro.framework.database.program2.ProgramChapterInfoTable;
import com.zaltatro.framework.database.program2.ProgramFeeStatusTable;
import com.zaltatro.framework.database.program2.ProgramRecentPlayTable;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.radio.RadioRecentPlayTable;
import com.zaltatro.framework.database.singer.FollowTaskSingerTable;
import com.zaltatro.framework.database.singer.SingerInfoTable;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.database.zhconvert.ZhConvertContract;
import com.zaltatro.framework.musicfees.feesmgr.cache.expiration.FeeCacheExpirationColumns;
import com.zaltatro.framework.musicfees.listenpart.FeeListenPartTable;
import com.zaltatro.framework.tasksys.limittime.LimitTimeTaskColumns;
import com.zaltatro.framework.tasksys.limittime.TaskMetricsTable;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Content provider that maps content URIs from many table authorities to integer codes through one
 * static UriMatcher, and opens the v7 database in onCreate after running the older-database
 * migration steps.
 */
public class FeedContract extends BaseDataProvider {
    /**
     * The root code -1 equals UriMatcher.NO_MATCH, so match() returns -1 for any URI that was not
     * registered below.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(-1);
    private static Map<String, Entry> entries;
    private static long hashCalcTime;
    private static Set<String> nameSet;
    private Context context;

    private DatabaseHelperV7 dbHelper;
    private DatabaseWrapper database = null;

    private static class Entry {
        String value;
        boolean flag;
    }

    static {
        // Each table normally registers two patterns: the bare path for the whole table and
        // "path/#" for one row, where "#" matches a single segment of digits only. The integer,
        // not the order of registration, is what identifies a match; codes are not registered in
        // numeric order (13 and 14 come before 7 and 8), so a new pair can be added anywhere in
        // this block.
        uriMatcher.addURI(TableNames.authority, "kugou_songs", 1);
        uriMatcher.addURI(TableNames.authority, "kugou_songs/#", 2);
        uriMatcher.addURI(PlaylistTable.authority, "kugou_playlists", 3);
        uriMatcher.addURI(PlaylistTable.authority, "kugou_playlists/#", 4);
        uriMatcher.addURI(RecentPlayTable.authority, "recentplay", 5);
        uriMatcher.addURI(RecentPlayTable.authority, "recentplay/#", 6);
        uriMatcher.addURI(EffectSelector.authority, "localmusic", 13);
        uriMatcher.addURI(EffectSelector.authority, "localmusic/#", 14);
        uriMatcher.addURI(PlaylistSongTable.authority, "playlistsong", 7);
        uriMatcher.addURI(PlaylistSongTable.authority, "playlistsong/#", 8);
        uriMatcher.addURI(PlaylistOperateTable.authority, "kugou_playlist_operate", 15);
        uriMatcher.addURI(PlaylistOperateTable.authority, "kugou_playlist_operate/#", 16);
        uriMatcher.addURI(RequestPacket.authority, "listencache", 9);
        uriMatcher.addURI(RequestPacket.authority, "listencache/#", 10);
        uriMatcher.addURI(DownloadTaskTable.authority, "downloadtask", 11);
        uriMatcher.addURI(DownloadTaskTable.authority, "downloadtask/#", 12);
        uriMatcher.addURI(MvInfoTable.authority, "mvinfo", 38);
        uriMatcher.addURI(MvInfoTable.authority, "mvinfo/#", 39);
        uriMatcher.addURI(MvPageLoader.authority, "errormusic", 40);
        uriMatcher.addURI(MvInfoTable.authority, "errormusic/#", 41);
        uriMatcher.addURI(ProviderContract.contentAuthority, "channellists", 20);
        uriMatcher.addURI(ProviderContract.contentAuthority, "channellists/#", 21);
        uriMatcher.addURI(ProviderContract.contentAuthority, "full_screen_avatar", 22);
        uriMatcher.addURI(ProviderContract.contentAuthority, "full_screen_avatar/#", 23);
        uriMatcher.addURI(ProviderContract.contentAuthority, "lyroffsets", 24);
        uriMatcher.addURI(ProviderContract.contentAuthority, "lyroffsets/#", 25);
        uriMatcher.addURI(ProviderContract.contentAuthority, "mv_downloads", 26);
        uriMatcher.addURI(ProviderContract.contentAuthority, "mv_downloads/#", 27);
        // "open" and "end" are registered without a "/#" row form, so a URI such as "open/5" does
        // not match either code.
        uriMatcher.addURI(ProviderContract.contentAuthority, "open", 28);
        uriMatcher.addURI(ProviderContract.contentAuthority, "end", 29);
        uriMatcher.addURI(QueryRequest.authority, "music_hunter_record", 30);
        uriMatcher.addURI(QueryRequest.authority, "music_hunter_record/#", 31);
        uriMatcher.addURI(isFromPlaylist.authority, "localalbum", 32);
        uriMatcher.addURI(isFromPlaylist.authority, "localalbum/#", 33);
        uriMatcher.addURI(TopTenThousandTable.authority, "toptenthousand", 34);
        uriMatcher.addURI(TopTenThousandTable.authority, "toptenthousand/#", 35);
        uriMatcher.addURI(hasSongInfo.authority, "lyriclist", 36);
        uriMatcher.addURI(hasSongInfo.authority, "lyriclist/#", 37);
        uriMatcher.addURI(PlayerCdAdTable.authority, "player_cd_ad", 42);
        uriMatcher.addURI(PlayerCdAdTable.authority, "player_cd_ad/#", 43);
        uriMatcher.addURI(UgcTaskTable.authority, "ugctask", 46);
        uriMatcher.addURI(UgcTaskTable.authority, "ugctask/#", 47);
        uriMatcher.addURI(RecentPlaylistTable.authority, "recentplaylist", 44);
        uriMatcher.addURI(RecentPlaylistTable.authority, "recentplaylist/#", 45);
        uriMatcher.addURI(ItemInfo.authority, "audioclimax", 48);
        uriMatcher.addURI(ItemInfo.authority, "audioclimax/#", 49);
        uriMatcher.addURI(AuthorIdContract.authority, "authorid", 50);
        uriMatcher.addURI(AuthorIdContract.authority, "authorid/#", 51);
        uriMatcher.addURI(AuthorInfoContract.authority, "author_info", 52);
        uriMatcher.addURI(AuthorInfoContract.authority, "author_info/#", 53);
        uriMatcher.addURI(AlbumAvatarTable.authority, "album_avatar", 56);
        uriMatcher.addURI(AlbumAvatarTable.authority, "album_avatar/#", 57);
        uriMatcher.addURI(RightMenuBuilder.authority, "mv_recent", 54);
        uriMatcher.addURI(RightMenuBuilder.authority, "mv_recent/#", 55);
        uriMatcher.addURI(mvIconBtn.authority, "recent_play_statistics", 58);
        uriMatcher.addURI(mvIconBtn.authority, "recent_play_statistics/#", 59);
        uriMatcher.addURI(marginUnit.authority, "localmusic_fee_status", 60);
        uriMatcher.addURI(marginUnit.authority, "localmusic_fee_status/#", 61);
        uriMatcher.addURI(addPlayListMode.authority, "personal_fm_setting_song_after_896", 62);
        uriMatcher.addURI(addPlayListMode.authority, "personal_fm_setting_song_after_896/#", 55);
        uriMatcher.addURI(MusicZoneTable.authority, "musiczone", 64);
        uriMatcher.addURI(MusicZoneTable.authority, "musiczone/#", 65);
        uriMatcher.addURI(ValidLocalRecentPlayTable.authority, "valid_local_recentplay", 66);
        uriMatcher.addURI(ValidLocalRecentPlayTable.authority, "valid_local_recentplay/#", 67);
        uriMatcher.addURI(addedToPlaylist.authority, "lyricscanstatus", 68);
        uriMatcher.addURI(addedToPlaylist.authority, "lyricscanstatus/#", 69);
        uriMatcher.addURI(disabledTextColor.authority, "musiczone_recommend", 70);
        uriMatcher.addURI(disabledTextColor.authority, "musiczone_recommend/#", 71);
        uriMatcher.addURI(lineColor.authority, "searchh5dao", 72);
        uriMatcher.addURI(lineColor.authority, "searchh5dao/#", 73);
        uriMatcher.addURI(MusicCloudTable.authority, "music_cloud", 74);
        uriMatcher.addURI(MusicCloudTable.authority, "music_cloud/#", 75);
        uriMatcher.addURI(FxAvailableSongsTable.authority, "fxavailablesongs", 76);
        uriMatcher.addURI(FxAvailableSongsTable.authority, "fxavailablesongs/#", 77);
        uriMatcher.addURI(PersonalRecommendTable.authority, "personalrecommend", 78);
        uriMatcher.addURI(PersonalRecommendTable.authority, "personalrecommend/#", 79);
        uriMatcher.addURI(PersonalRecommendSongTable.authority, "personalrecommendsong", 80);
        uriMatcher.addURI(PersonalRecommendSongTable.authority, "personalrecommendsong/#", 81);
        // This path comes from AudiobookListenTable.tableName rather than a literal, so renaming
        // that table also changes the URI path that resolves to codes 84 and 85.
        uriMatcher.addURI(AudiobookListenTable.authority, AudiobookListenTable.tableName, 84);
        uriMatcher.addURI(AudiobookListenTable.authority, AudiobookListenTable.tableName + "/#", 85);
        uriMatcher.addURI(FeeListenPartTable.authority, "fee_listen_part", 82);
        uriMatcher.addURI(FeeListenPartTable.authority, "fee_listen_part/#", 83);
        uriMatcher.addURI(IntelligentMatchTable.authority, "intelligent_match", 86);
        uriMatcher.addURI(IntelligentMatchTable.authority, "intelligent_match/#", 87);
        uriMatcher.addURI(BlueAdTable.authority, "blue_ad", 88);
        uriMatcher.addURI(BlueAdTable.authority, "blue_ad/#", 89);
        uriMatcher.addURI(LocalFolderTable.authority, "localfolder", 90);
        uriMatcher.addURI(LocalFolderTable.authority, "localfolder/#", 91);
        uriMatcher.addURI(ProgramFollowTable.authority, "program_follow_list", 92);
        uriMatcher.addURI(ProgramFollowTable.authority, "program_follow_list/#", 93);
        uriMatcher.addURI(ShortVideoHistoryTable.authority, "short_video_history", 94);
        uriMatcher.addURI(ShortVideoHistoryTable.authority, "short_video_history/#", 95);
        uriMatcher.addURI(CpmDialogHistoryTable.authority, "cpm_dialog_history", 96);
        uriMatcher.addURI(CpmDialogHistoryTable.authority, "cpm_dialog_history/#", 97);
        uriMatcher.addURI(ProgramRecentPlayTable.authority, "program_recentplay", 98);
        uriMatcher.addURI(ProgramRecentPlayTable.authority, "program_recentplay/#", 99);
        uriMatcher.addURI(ProgramChapterInfoTable.authority, "program_chapter_info", 100);
        uriMatcher.addURI(ProgramChapterInfoTable.authority, "program_chapter_info/#", 101);
        uriMatcher.addURI(TaskMetricsTable.authority, "task_sys_info", 116);
        uriMatcher.addURI(TaskMetricsTable.authority, "task_sys_info/#", 117);
        uriMatcher.addURI(SearchRecommendTable.authority, "searchrecommend", 102);
        uriMatcher.addURI(SearchRecommendTable.authority, "searchrecommend/#", 103);
        uriMatcher.addURI(SearchHistoryTable.authority, "searchhistory", 104);
        uriMatcher.addURI(SearchHistoryTable.authority, "searchhistory/#", 105);
        uriMatcher.addURI(MusicZoneCacheTable.authority, "music_zone_cache", 106);
        uriMatcher.addURI(MusicZoneCacheTable.authority, "music_zone_cache/#", 107);
        uriMatcher.addURI(SplashShowLogTable.authority, "splash_show_log", 108);
        uriMatcher.addURI(SplashShowLogTable.authority, "splash_show_log/#", 109);
        uriMatcher.addURI(FeeCacheExpirationColumns.authority, "fee_cache_expiration", 110);
        uriMatcher.addURI(FeeCacheExpirationColumns.authority, "fee_cache_expiration/#", 111);
        uriMatcher.addURI(OnlineHornJceStructHelper.authority, "online_horn", 112);
        uriMatcher.addURI(OnlineHornJceStructHelper.authority, "online_horn/#", 113);
        uriMatcher.addURI(DisplayBuilder.authority, "download_font", 114);
        uriMatcher.addURI(DisplayBuilder.authority, "download_font/#", 115);
        uriMatcher.addURI(LocalAudioProgramTable.authority, "program_localaudio", 118);
        uriMatcher.addURI(LocalAudioProgramTable.authority, "program_localaudio/#", 119);
        uriMatcher.addURI(ProgramInfoTable.authority, "program_info_list", 120);
        uriMatcher.addURI(ProgramInfoTable.authority, "program_info_list/#", 121);
        uriMatcher.addURI(SingerShareTable.authority, "singershare", 122);
        uriMatcher.addURI(SingerShareTable.authority, "singershare/#", 123);
        uriMatcher.addURI(CollectSpecialPlayTable.authority, "collect_special_play", 124);
        uriMatcher.addURI(CollectSpecialPlayTable.authority, "collect_special_play/#", 125);
        uriMatcher.addURI(ProgramFeeStatusTable.authority, "program_fee_status", 126);
        uriMatcher.addURI(ProgramFeeStatusTable.authority, "program_fee_status/#", 127);
        uriMatcher.addURI(ShortVideoRedTable.authority, "shortvideored", 128);
        uriMatcher.addURI(ShortVideoRedTable.authority, "shortvideored/#", 129);
        uriMatcher.addURI(LocalPlaylistTable.authority, "localplaylist", 130);
        uriMatcher.addURI(LocalPlaylistTable.authority, "localplaylist/#", 131);
        uriMatcher.addURI(LocalFilePlaylistTable.authority, "localfileplaylist", 132);
        uriMatcher.addURI(LocalFilePlaylistTable.authority, "localfileplaylist/#", 133);
        uriMatcher.addURI(VideoRecStatisContract.authority, "video_rec_statis", 134);
        uriMatcher.addURI(VideoRecStatisContract.authority, "video_rec_statis/#", 135);
        uriMatcher.addURI(AdShowLogTable.authority, "zhuangji_ad_show_log", 136);
        uriMatcher.addURI(AdShowLogTable.authority, "zhuangji_ad_show_log/#", 137);
        uriMatcher.addURI(ZhConvertContract.authority, "zh_convert", 138);
        uriMatcher.addURI(ZhConvertContract.authority, "zh_convert/#", 139);
        // Only the bare path is registered here, so a row URI such as "short_video_rec_statis/3"
        // returns no match.
        uriMatcher.addURI(ShortVideoRecStatisTable.authority, "short_video_rec_statis", 140);
        uriMatcher.addURI(RadioRecentPlayTable.authority, "radio_music_recentplay", 142);
        uriMatcher.addURI(RadioRecentPlayTable.authority, "radio_music_recentplay/#", 143);
        uriMatcher.addURI(LimitTimeTaskColumns.authority, "limit_time_task", 144);
        uriMatcher.addURI(LimitTimeTaskColumns.authority, "limit_time_task/#", 145);
        uriMatcher.addURI(SingerInfoTable.authority, "singer_info", 146);
        uriMatcher.addURI(SingerInfoTable.authority, "singer_info/#", 147);
        uriMatcher.addURI(FollowTaskSingerTable.authority, "follow_task_singer", 148);
        uriMatcher.addURI(FollowTaskSingerTable.authority, "follow_task_singer/#", 149);
        uriMatcher.addURI(ProgramRecStatisTable.authority, "program_rec_statis", 150);
        uriMatcher.addURI(ProgramRecStatisTable.authority, "program_rec_statis/#", 151);
        uriMatcher.addURI(LyricScoreTable.authority, "lyricscore", 152);
        uriMatcher.addURI(LyricScoreTable.authority, "lyricscore/#", 153);
        uriMatcher.addURI(AIReadRecordTable.authority, "ai_read_record", 154);
        uriMatcher.addURI(AIReadRecordTable.authority, "ai_read_record/#", 155);
        uriMatcher.addURI(PlayRateContract.authority, "svccplayrate", 156);
        uriMatcher.addURI(PlayRateContract.authority, "svccplayrate/#", 157);
        uriMatcher.addURI(LinkIdentifyPasteRecordTable.authority, "link_identify_paste_record", 158);
        uriMatcher.addURI(LinkIdentifyPasteRecordTable.authority, "link_identify_paste_record/#", 159);
        uriMatcher.addURI(ProgramTagsTable.authority, "program_tags_info", 160);
        uriMatcher.addURI(ProgramTagsTable.authority, "program_tags_info/#", 161);
        // These collections are created at class load, after every URI is registered, so the
        // static fields are never null once the class is initialised.
        nameSet = new HashSet<>();
        entries = new HashMap<>();
        hashCalcTime = 0L;
    }

    @Override
    public boolean onCreate(Context context) {
        // Both log calls are guarded by DebugLog.enabled, so nothing is logged when it is off.
        if (DebugLog.enabled) {
            DebugLog.log("BLUE-dbup", "KugouSongsProvider onCreate");
        }

        if (DebugLog.enabled)
            DebugLog.log("xxxxczf", "KugouSongsProvider");
        this.context = context;
        boolean onCreate = false;
        // migrate() runs before upgradeV6ToV7() and both share one try block. If migrate() throws,
        // the v6 to v7 upgrade is skipped for this start, and the exception is only logged. The
        // helper is still opened below either way.
        try {
            migrate();
            upgradeV6ToV7(false);
        } catch (Exception e2) {
            DebugLog.error(e2);
        }

        // The helper is obtained only after the migration steps above, so any file work they do
        // has finished before the v7 database is opened.
        this.dbHelper = DatabaseHelperV7.getHelper(context);
        this.database = this.dbHelper.getWritableDatabase();
        if (this.dbHelper != null) {
            onCreate = true;
        }
        // This call takes the database opened on the line above, so it must stay after
        // getWritableDatabase().
        addPlayListBtn.getInstance().init(this.database, false);
        return onCreate;
    }


    // True when the v7 database is missing but one of the older databases exists.
    public static boolean needsDatabaseMigration() {
        File file = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v7.db");
        File file2 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone_v6.db");
        File file3 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/ShoujiKugouMusic.db");
        File file4 = new LocalFile("/data/data/" + KGCommonApplication.getContext().getPackageName() + "/databases/kugou_music_phone.db");
        // If the v7 file exists, the result is false even when older files remain, and because of
        // short-circuiting the older files are not checked at all. It returns true only when v7 is
        // absent and at least one of kugou_music_phone_v6.db, kugou_music_phone.db or
        // ShoujiKugouMusic.db is present.
        return (!file.exists()) && (file2.exists() || file4.exists() || file3.exists());
    }

}
