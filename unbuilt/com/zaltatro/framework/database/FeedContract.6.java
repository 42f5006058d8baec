package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.common.database.BaseDataProvider;
import com.zaltatro.framework.database.program.AudiobookListenTable;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;

/**
 * Content provider that maps each matched URI code to one table of the DatabaseHelperV7 database.
 * Codes mostly come in pairs: the first reads the whole table, the next reads one row by the
 * numeric id at the end of the URI.
 */
public class FeedContract extends BaseDataProvider {
  /**
   * Starts with NO_MATCH, so a URI with no registered pattern matches as -1 and ends in the
   * default branch of query.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  private DatabaseHelperV7 dbHelper;
  private DatabaseWrapper database = null;

  private static class CacheEntry {
    String text;
    boolean flag;
  }

  /**
   * Resolves the URI to a table, an optional _id filter and an ordering, then runs one query.
   * Codes 28 and 29 only open or close a transaction and return null instead of a cursor. Unknown
   * codes, and codes 17 to 19, throw IllegalArgumentException before any database access.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // The code decides both the table and whether the URI's last segment is read as a row id.
    int type = uriMatcher.match(uri);
    String whereClause = selection;
    // Most tables use the caller's order; a few fall back to a default column when none is given.
    String orderBy = sortOrder;
    String table;
    switch (type) {
      case 1:
        table = "kugou_songs";
        break;
      case 2:
        table = "kugou_songs";
        // Single-row form: the id from the URI is ANDed onto any caller selection. For example,
        // selection "title=?" and a URI ending in /5 give "title=? AND _id=5", and an empty or
        // null selection gives just "_id=5". ContentUris.parseId throws NumberFormatException when
        // the last segment is not a number, and returns -1 when there is no path segment, which
        // matches no row with a positive id.
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 3:
        table = "kugou_playlists";
        break;
      case 4:
        table = "kugou_playlists";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 5:
        table = "recentplay";
        break;
      case 6:
        table = "recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 7:
        table = "playlistsong";
        break;
      case 8:
        table = "playlistsong";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 9:
        table = "listencache";
        break;
      case 10:
        table = "listencache";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 11:
        table = "downloadtask";
        break;
      case 12:
        table = "downloadtask";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 13:
        table = "localmusic";
        break;
      case 14:
        table = "localmusic";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 15:
        table = "kugou_playlist_operate";
        break;
      case 16:
        table = "kugou_playlist_operate";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      // Codes 17, 18 and 19 share the default branch, so they are rejected exactly like an unknown
      // URI.
      case 17:
      case 18:
      case 19:
      default:
        // The message calls match again rather than reusing type. For an unregistered URI it ends
        // in "matcher-1".
        throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + uriMatcher.match(uri));
      case 20:
        table = "kugou_channellists";
        // An empty or null sortOrder becomes "_id", so rows come back in id order instead of in
        // unspecified order.
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 21:
        table = "kugou_channellists";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 22:
        table = "kugou_full_screen_avatar";
        // This table defaults to "add_date" instead of "_id". A caller-given sortOrder still wins.
        orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
        break;
      case 23:
        table = "kugou_full_screen_avatar";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "add_date" : sortOrder;
        break;
      case 24:
        table = "kugou_lyr_offsets";
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 25:
        table = "kugou_lyr_offsets";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 26:
        table = "kugou_mv_download";
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      case 27:
        table = "kugou_mv_download";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        orderBy = TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder;
        break;
      // Opens a transaction on the wrapped database and returns no cursor, so callers must not
      // read the result. The only matching end in this method is code 29, and the two must be
      // paired by the caller.
      case 28:
        database.beginTransaction();
        return null;
      // Ends the transaction opened by code 28 and also returns null.
      case 29:
        database.endTransaction();
        return null;
      case 30:
        table = "music_hunter_record";
        break;
      case 31:
        table = "music_hunter_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 32:
        table = "localalbum";
        break;
      case 33:
        table = "localalbum";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 34:
        table = "toptenthousand";
        break;
      case 35:
        table = "toptenthousand";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 36:
        table = "lyriclist";
        break;
      case 37:
        table = "lyriclist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        // Last case, so it needs no break. Control goes straight on to the query below.
        break;
      case 38:
        table = "mvinfo";
        break;
      case 39:
        table = "mvinfo";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 40:
        table = "errormusic";
        break;
      case 41:
        table = "errormusic";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 42:
        table = "player_cd_ad";
        break;
      case 43:
        table = "player_cd_ad";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 44:
        table = "recentplaylist";
        break;
      case 45:
        table = "recentplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 46:
        table = "ugctask";
        break;
      case 47:
        table = "ugctask";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 48:
        table = "audioclimax";
        break;
      case 49:
        table = "audioclimax";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 50:
        table = "authorid";
        break;
      case 51:
        table = "authorid";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 52:
        table = "author_info";
        break;
      case 53:
        table = "author_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 54:
        table = "mv_recent";
        break;
      case 55:
        table = "mv_recent";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 56:
        table = "album_avatar";
        break;
      case 57:
        table = "album_avatar";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 58:
        table = "recent_play_statistics";
        break;
      case 59:
        table = "recent_play_statistics";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 60:
        table = "localmusic_fee_status";
        break;
      case 61:
        table = "localmusic_fee_status";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 62:
        table = "personal_fm_setting_song_after_896";
        break;
      case 63:
        table = "personal_fm_setting_song_after_896";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 64:
        table = "musiczone";
        break;
      case 65:
        table = "musiczone";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 66:
        table = "valid_local_recentplay";
        break;
      case 67:
        table = "valid_local_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 68:
        table = "lyricscanstatus";
        break;
      case 69:
        table = "lyricscanstatus";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 70:
        table = "musiczone_recommend";
        break;
      case 71:
        table = "musiczone_recommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 72:
        table = "searchh5dao";
        break;
      case 73:
        table = "searchh5dao";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 74:
        table = "music_cloud";
        break;
      case 75:
        table = "music_cloud";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 76:
        table = "fxavailablesongs";
        break;
      case 77:
        table = "fxavailablesongs";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 78:
        table = "personalrecommend";
        break;
      case 79:
        table = "personalrecommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 80:
        table = "personalrecommendsong";
        break;
      case 81:
        table = "personalrecommendsong";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 82:
        table = "fee_listen_part";
        break;
      case 83:
        table = "fee_listen_part";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 84:
        table = AudiobookListenTable.tableName;
        break;
      case 85:
        table = AudiobookListenTable.tableName;
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 86:
        table = "intelligent_match";
        break;
      case 87:
        table = "intelligent_match";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 88:
        table = "blue_ad";
        break;
      case 89:
        table = "blue_ad";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 90:
        table = "localfolder";
        break;
      case 91:
        table = "localfolder";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 92:
        table = "program_follow_list";
        break;
      case 93:
        table = "program_follow_list";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 94:
        table = "short_video_history";
        break;
      case 95:
        table = "short_video_history";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 96:
        table = "cpm_dialog_history";
        break;
      case 97:
        table = "cpm_dialog_history";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 98:
        table = "program_recentplay";
        break;
      case 99:
        table = "program_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 100:
        table = "program_chapter_info";
        break;
      case 101:
        table = "program_chapter_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 102:
        table = "searchrecommend";
        break;
      case 103:
        table = "searchrecommend";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 104:
        table = "searchhistory";
        break;
      case 105:
        table = "searchhistory";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 106:
        table = "music_zone_cache";
        break;
      case 107:
        table = "music_zone_cache";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 108:
        table = "splash_show_log";
        break;
      case 109:
        table = "splash_show_log";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 110:
        table = "fee_cache_expiration";
        break;
      case 111:
        table = "fee_cache_expiration";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 112:
        table = "online_horn";
        break;
      case 113:
        table = "online_horn";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 114:
        table = "download_font";
        break;
      case 115:
        table = "download_font";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 116:
        table = "task_sys_info";
        break;
      case 117:
        table = "task_sys_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 118:
        table = "program_localaudio";
        break;
      case 119:
        table = "program_localaudio";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 120:
        table = "program_info_list";
        break;
      case 121:
        table = "program_info_list";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 122:
        table = "singershare";
        break;
      case 123:
        table = "singershare";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 124:
        table = "collect_special_play";
        break;
      case 125:
        table = "collect_special_play";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 126:
        table = "program_fee_status";
        break;
      case 127:
        table = "program_fee_status";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 128:
        table = "shortvideored";
        break;
      case 129:
        table = "shortvideored";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 130:
        table = "localplaylist";
        break;
      case 131:
        table = "localplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 132:
        table = "localfileplaylist";
        break;
      case 133:
        table = "localfileplaylist";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 134:
        table = "video_rec_statis";
        break;
      case 135:
        table = "video_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 136:
        table = "zhuangji_ad_show_log";
        break;
      case 137:
        table = "zhuangji_ad_show_log";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 138:
        table = "zh_convert";
        break;
      case 139:
        table = "zh_convert";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 140:
        table = "short_video_rec_statis";
        break;
      case 141:
        table = "short_video_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 142:
        table = "radio_music_recentplay";
        break;
      case 143:
        table = "radio_music_recentplay";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 144:
        table = "limit_time_task";
        break;
      case 145:
        table = "limit_time_task";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 146:
        table = "singer_info";
        break;
      case 147:
        table = "singer_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 148:
        table = "follow_task_singer";
        break;
      case 149:
        table = "follow_task_singer";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 150:
        table = "program_rec_statis";
        break;
      case 151:
        table = "program_rec_statis";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 152:
        table = "lyricscore";
        break;
      case 153:
        table = "lyricscore";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 154:
        table = "ai_read_record";
        break;
      case 155:
        table = "ai_read_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 156:
        table = "svccplayrate";
        break;
      case 157:
        table = "svccplayrate";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 158:
        table = "link_identify_paste_record";
        break;
      case 159:
        table = "link_identify_paste_record";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
        break;
      case 160:
        table = "program_tags_info";
        break;
      case 161:
        table = "program_tags_info";
        whereClause = TextUtils.isEmpty(selection) ? "_id=" + ContentUris.parseId(uri) : selection + " AND _id=" + ContentUris.parseId(uri);
    }

    // Every path that reaches this line has assigned table, because the default branch throws. The
    // query uses the writable database even for reads. groupBy and having are always null, and
    // selectionArgs are passed through unchanged to bind the caller's "?" placeholders.
    return dbHelper.getWritableDatabase().query(table, projection, whereClause, selectionArgs, null, null, orderBy);
  }

  /**
   * Copies the named columns of tableName into the same-named table of the database attached as
   * "newdb". The statement names newdb explicitly, so it fails unless that schema is attached on
   * newDb's connection and holds tableName with those columns.
   */
  private static void copyTableToNewDb(DatabaseWrapper newDb, String tableName, String selectparam[]) {
    StringBuffer buffer = new StringBuffer();
    // Joins the names with commas and no trailing comma. For example, {"a","b"} gives "a,b". A
    // null array throws NullPointerException here. An empty array yields "()", which SQLite
    // rejects when the statement runs.
    for (int i = 0; i < selectparam.length; i++) {
      if (i == selectparam.length - 1) {
        buffer.append(selectparam[i]);
      } else {
        buffer.append(selectparam[i]);
        buffer.append(",");
      }
    }
    // The same list is used as both the target and the source columns. For {"a","b"} on table t
    // this gives "insert into newdb.t(a,b)  select a,b from t". Names are concatenated as is, so
    // each must already be a valid SQL identifier.
    String sql = ("insert into newdb." + tableName + "(" + buffer.toString() + ")  select " + buffer.toString() + " from " + tableName);
    newDb.execSQL(sql);
  }

  /**
   * Like copyTableToNewDb, but the target column names may differ from the source names. Element i
   * of selectparam is copied into the column named by element i of selectValues.
   */
  private static void initNewDbData(DatabaseWrapper newDb, String tableName, String selectparam[], String selectValues[]) {
    // Both arrays must be non-null and of equal length, so every source column pairs with exactly
    // one target column. Two empty arrays still pass this check and produce "()" in the statement.
    if (selectparam == null || selectValues == null || (selectparam.length != selectValues.length))
      throw new IllegalArgumentException("initNewDBDate arr incorrect");

    StringBuffer values = new StringBuffer();
    StringBuffer colums = new StringBuffer();

    // Builds the two comma lists in step so their positions stay aligned. For example, selectparam
    // {"x","y"} with selectValues {"a","b"} on table t gives "insert into newdb.t(a,b)  select x,y
    // from t".
    for (int i = 0; i < selectparam.length; i++) {
      if (i == selectparam.length - 1) {
        colums.append(selectparam[i]);
        values.append(selectValues[i]);
      } else {
        colums.append(selectparam[i]);
        colums.append(",");

        values.append(selectValues[i]);
        values.append(",");
      }
    }
    // Source columns come from selectparam, target columns in newdb from selectValues.
    String sql = ("insert into newdb." + tableName + "(" + values.toString() + ")  select " + colums.toString() + " from " + tableName);
    // Runs against the attached "newdb" schema, so the same attachment requirement applies as in
    // copyTableToNewDb.
    newDb.execSQL(sql);
  }
}
