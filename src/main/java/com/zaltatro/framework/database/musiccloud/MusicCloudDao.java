/*
 * Reads and writes the current user's rows of the music cloud table through the content resolver,
 * where finished cloud files and pending upload records share one table. Status 3 marks finished
 * files: getUploadedFiles reads it, insertFiles writes it, and the unfinished-upload queries,
 * deletes and updates exclude it. Most statements filter on the current valid user id; the song id
 * updates and the column probe do not. Optional columns are probed once by detectOptionalColumns
 * and cached in static flags, so the insert, update and read paths touch those columns only when
 * the table has them. Upload records are matched by file path, then _id, then mix id, then hash,
 * in that priority, for both updates and deletes.
 */
package com.zaltatro.framework.database.musiccloud;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.framework.database.batch.BatchDbUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCloudDao {
    // 表中可选列是否存在，由detectOptionalColumns检测
    private static Boolean newMixIdSupported = null;
    /**
     * A null flag means the table has not been probed yet; each accessor triggers the probe on
     * first use, and nothing here resets the flags, so a result stays cached in these static
     * fields.
     */
    private static Boolean albumNameSupported = null;
    private static Boolean fileNameSupported = null;
    private static Boolean albumIdSupported = null;
    private static Boolean localFileHashSupported = null;

    /**
     * Set by the same probe as the other flags; it gates writing ext_params in
     * batchInsertUploadFiles and reading it in queryUnfinishedUploads.
     */
    private static Boolean extParamsSupported =null;


    /**
     * Lists the current user's finished files (status 3); the empty string is only copied into
     * each file's query keyword and does not narrow the query.
     */
    public static ArrayList<MusicCloudFile> getUploadedFiles(){
        return queryMusicCloudFiles(3,"");
    }

    /**
     * The selection argument never reaches the SQL; it only becomes each returned file's query
     * keyword, so the result is the same set of rows as getUploadedFiles.
     */
    public static ArrayList<MusicCloudFile> getUploadedFilesFor(String selection){
        return queryMusicCloudFiles(3,selection);
    }

    /**
     * Builds one MusicCloudFile per row of the current user with the given upload_status and
     * applies the sort chosen in settings. The returned list is never null; if reading throws, the
     * files built before the failure are returned, possibly unsorted. Rows without stored pinyin
     * get it computed on the object and are written back later on a background thread.
     */
    public static ArrayList<MusicCloudFile> queryMusicCloudFiles(int uploadStatus,String selection){
        ArrayList<MusicCloudFile> cloudFiles = new ArrayList<MusicCloudFile>();
        Cursor cursor =null;
        // 缺少拼音数据的老记录，查询后在后台补充拼音
        final ArrayList<MusicCloudFile> audiosNeedingReSearch = new ArrayList<MusicCloudFile>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
        // The user id and the status are bound as the two selection arguments, in that order.
        buf.append("userid").append(" = ? ");
        buf.append(" and ");
        buf.append("upload_status"+" = ?");
        // The starting order is newest cloud_file_id first; sortFilesByOrder may reverse or
        // re-sort it.
        String orderBy = "cloud_file_id" + " DESC ";
        try {
            cursor = resolver.query(MusicCloudTable.CONTENT_URI, null, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId()), String.valueOf(uploadStatus) }, orderBy);
            if(cursor != null){
                while (cursor.moveToNext()){
                    MusicCloudFile cloudFile = new MusicCloudFile();
                    String fileName = cursor.getString(cursor.getColumnIndexOrThrow("hash_value"));
                    String fileHash = cursor.getString(cursor.getColumnIndexOrThrow("file_hash"));
                    // The row key becomes the server id, which deleteById and updateByIdBatch
                    // later match against _id.
                    cloudFile.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    cloudFile.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
                    // The lastModified field carries the cloud_file_id column, which is also the
                    // query's sort key.
                    cloudFile.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_file_id")));
                    cloudFile.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("track_name")));
                    cloudFile.setExt(cursor.getString(cursor.getColumnIndexOrThrow("ext")));
                    cloudFile.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("ext")));
                    cloudFile.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("singer_name")));

                    // The remote path holds the file_hash column, and it is the fallback for the
                    // hash value: with hash_value empty and file_hash "x", getHashValue returns
                    // "x".
                    cloudFile.setRemotePath(fileHash);
                    cloudFile.setHashValue(TextUtils.isEmpty(fileName)?fileHash:fileName);
                    // The album name field carries the local_file_hash column here, the reverse of
                    // fillOptionalColumns, which writes getAlbumName into local_file_hash in lower
                    // case.
                    if(cursor.getColumnIndex("local_file_hash")>0){
                        cloudFile.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("local_file_hash")));
                    }
                    cloudFile.setMixId(cursor.getLong(cursor.getColumnIndexOrThrow("mix_id")));
                    cloudFile.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("quality_type")));
                    cloudFile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("time_Len")));
                    cloudFile.setOriginCode(1016);
                    cloudFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                    cloudFile.setAudioId(cursor.getLong(cursor.getColumnIndexOrThrow("audio_id")));
                    // The caller's selection is stored as the keyword on every file of this
                    // result.
                    cloudFile.setQueryKeyword(selection);
                    cloudFile.setCloudSource(AppConfig.SOURCE_MUSIC_CLOUD);

                    // This must run before setCloudInfo, because it sets the tag that
                    // buildMusicCloudInfo receives; moved later, the cloud info would be built
                    // from a fresh object's tag.
                    readOptionalColumns(cursor, cloudFile);

                    cloudFile.setCloudInfo(MusicCloudManager.getInstance().buildMusicCloudInfo(cloudFile.getMixId(),
                            cloudFile.getAudioId(),
                            cloudFile.getRemotePath(),
                            cloudFile.getFileSize(),
                            cloudFile.getSourceType(),
                            cloudFile.getFileHash(),
                            cloudFile.getTag()));

                    String singerPinyinName = cursor.getString(cursor.getColumnIndexOrThrow("singer_pinyin_name"));
                    String singerPinyinNameSimple = cursor.getString(cursor.getColumnIndexOrThrow("singer_pinyin_name_simple"));
                    String singerDigitName = cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name"));
                    String singerDigitNameSimple = cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name_simple"));
                    String songPinyinName = cursor.getString(cursor.getColumnIndexOrThrow("song_pinyin_name"));
                    String songPinyinNameSimple = cursor.getString(cursor.getColumnIndexOrThrow("song_pinyin_name_simple"));
                    String songDigitName = cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name"));
                    String songDigitNameSimple = cursor.getString(cursor.getColumnIndexOrThrow("song_digit_name_simple"));

                    // When the singer pinyin is empty, updateSingerInfo derives the pinyin fields
                    // on the object from the singer and track names, and the file is queued so
                    // those values get written back; otherwise the eight stored columns are copied
                    // as they are.
                    if(TextUtils.isEmpty(singerPinyinName)){//老数据，重新检索
                        MusicCloudHelper.updateSingerInfo(cloudFile.getSingerName(), cloudFile.getTrackName(),cloudFile);
                        audiosNeedingReSearch.add(cloudFile);
                    }
                    else{
                        cloudFile.setSingerPinyinName(singerPinyinName);
                        cloudFile.setSingerPinyinNameSimple(singerPinyinNameSimple);
                        cloudFile.setSingerDigitName(singerDigitName);
                        cloudFile.setSingerDigitNameSimple(singerDigitNameSimple);
                        cloudFile.setSongPinyinName(songPinyinName);
                        cloudFile.setSongPinyinNameSimple(songPinyinNameSimple);
                        cloudFile.setSongDigitName(songDigitName);
                        cloudFile.setSongDigitNameSimple(songDigitNameSimple);
                    }

                    cloudFiles.add(cloudFile);
                }
                // 按设置中的排序方式排序
                sortFilesByOrder(cloudFiles);
            }
        } catch (Exception e) {
            // Any failure while querying or reading a row is only logged, so callers get a partial
            // list rather than an exception.
            DebugLog.logError(e);
        }
        finally {
            CursorUtils.closeCursor(cursor);
        }
        // The write-back is scheduled after the cursor is closed and runs on the background
        // executor, so the caller does not wait for it; the task reads the same objects that are
        // returned.
        if(audiosNeedingReSearch.size()>0){
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    updatePinyinNames(audiosNeedingReSearch);
                }
            });
        }
        return cloudFiles;
    }


    /**
     * Sort type 1 reverses the newest-first list to oldest cloud_file_id first, 3 and 2 use the
     * SortUtils ascending and descending comparators, and any other value keeps the query's
     * newest-first order.
     */
    private static void sortFilesByOrder(ArrayList<MusicCloudFile> cloudFiles) {
        int sortType = SettingPreferences.getInstance().getMusicCloudSortType();
        if (sortType == 1) {
            Collections.reverse(cloudFiles);
        } else if(sortType == 3){
            sortAscending(cloudFiles);
        } else if(sortType == 2){
            sortDescending(cloudFiles);
        }
    }

    /**
     * Collections.sort is stable, so files that compareAsc treats as equal keep their newest-first
     * order from the query.
     */
    private static void sortAscending(ArrayList<MusicCloudFile> cloudFiles) {
        Collections.sort(cloudFiles, new Comparator<MusicCloudFile>() {
            @Override
            public int compare(MusicCloudFile lhs, MusicCloudFile rhs) {
                return SortUtils.compareAsc(lhs, rhs);
            }
        });
    }

    /**
     * Also stable, so ties under compareDesc keep the newest-first query order.
     */
    private static void sortDescending(ArrayList<MusicCloudFile> cloudFiles) {
        Collections.sort(cloudFiles, new Comparator<MusicCloudFile>() {
            @Override
            public int compare(MusicCloudFile lhs, MusicCloudFile rhs) {
                return SortUtils.compareDesc(lhs, rhs);
            }
        });
    }

    /**
     * Counts every row of the current user regardless of upload_status, so pending upload records
     * are counted with finished files. Returns 0 when the cursor is null, has no row, or the query
     * throws.
     */
    public static int getFileCount(){
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
		buf.append("userid")
				.append(" = ?");
        Cursor cursor =null;
        try {
            // The count(*) projection yields a single row whose only column is read at index 0.
            cursor = resolver.query(MusicCloudTable.CONTENT_URI,
                    new String[]{"count(*) as count"}, buf.toString(),
                    new String[]{String.valueOf(UserPrefs.getValidUserId())}, null);
            if(cursor!=null&&cursor.moveToFirst()){
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        finally{
            CursorUtils.closeCursor(cursor);
        }
        return 0;
    }


    /**
     * Every file goes through buildContentValues, so each inserted row gets status 3 and the
     * current user id. An empty list returns 0 without calling the resolver; an
     * IllegalArgumentException from bulkInsert also yields 0, while other exceptions propagate to
     * the caller.
     */
    public static int insertFiles(ArrayList<MusicCloudFile> audios) {
        ArrayList<ContentValues> vs = new ArrayList<ContentValues>();
        for(MusicCloudFile cloudFile:audios) {
            vs.add(buildContentValues(cloudFile));
        }
        if(vs.size() > 0){
            ContentValues[] values = new ContentValues[vs.size()];
            vs.toArray(values);
            try {
                int count = KGCommonApplication.getContext().getContentResolver().bulkInsert(MusicCloudTable.CONTENT_URI, values);
                if (DebugLog.isEnabled) {
                    DebugLog.logDebug("mcloud_dao", "count : " + count);
                }
                return count;
            } catch (IllegalArgumentException e) {
                DebugLog.logWarning(e);
                return 0;
            }
        }
        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "count + : " + 0);
        }
        return 0;
    }
    /**
     * Unlike buildLowerCaseValues, hash_value and file_hash are stored exactly as given, and
     * audio_id and a fixed status are included; cloud_file_id comes from getCloudId, while reads
     * put that column into lastModified.
     */
    private static ContentValues buildContentValues(MusicCloudFile audio){
        ContentValues values = new ContentValues();
        values.put("userid", UserPrefs.getValidUserId());
        values.put("song_id", audio.getSongId());
        values.put("cloud_file_id", audio.getCloudId());
        values.put("track_name", audio.getTrackName());
        values.put("ext", audio.getExt());
        values.put("singer_name", audio.getSingerName());
        values.put("hash_value", audio.getHashValue());
        values.put("file_hash", audio.getRemotePath());
        values.put("file_size", audio.getFileSize());
        values.put("mix_id", audio.getMixId());
        values.put("quality_type", audio.getSourceType());
        values.put("time_Len", audio.getDuration());
        values.put("file_size", audio.getFileSize());
        // Fixing the status at 3 is what makes rows inserted here show up in getUploadedFiles and
        // stay out of every unfinished-upload query.
        values.put("upload_status", 3);
        values.put("audio_id", audio.getAudioId());

        fillOptionalColumns(values, audio);

        return values;
    }

    /**
     * Adds the columns that only newer tables have, each gated by its cached flag, and is shared
     * by both row builders and buildUploadValues. Because it runs after the caller's own puts, any
     * same-named key set earlier is replaced, and album_id, album_name and new_mix_id are written
     * even when their values are zero or null.
     */
    private static void fillOptionalColumns(ContentValues values,MusicCloudFile audio) {
        if(fileNameSupported()) {
            // The tag is stored as file_name; readOptionalColumns reads it back as the tag and
            // derives the display file name from it.
            values.put("file_name", audio.getTag());
        }
        if(albumIdSupported()){
            values.put("album_id", audio.getAlbumId());
        }

        if(albumNameSupported()){
            values.put("album_name", audio.getAlbumNameValue());
        }

        if(newMixIdSupported()){
            // The new_mix_id column holds createTime, and readOptionalColumns maps it back into
            // createTime.
            values.put("new_mix_id",audio.getCreateTime());
        }
        if(supportsLocalFileHash() && !TextUtils.isEmpty(audio.getAlbumName())){//AlbumName实际在数据库中存储的是localFileHash
            // The hash is stored lower-case, so the album name that queryMusicCloudFiles reads
            // back is this lower-case form, not the original value.
            values.put("local_file_hash", audio.getAlbumName().toLowerCase());
        }
    }

    /**
     * Reverses fillOptionalColumns for tag, file name, album id, album name and createTime;
     * local_file_hash is read by the caller instead. Each block runs only when its column exists,
     * so with an older table those fields keep whatever the object already holds.
     */
    private static void readOptionalColumns(Cursor cursor,MusicCloudFile cloudFile){
        if(fileNameSupported()) {
            String fileName = cursor
                    .getString(cursor
                            .getColumnIndexOrThrow("file_name"));
            // With an empty file_name, the file name becomes "singer - track" and the tag falls
            // back to getDefaultTag. Otherwise the tag is the stored value and the name drops "."
            // plus fileHash: a stored "Song.mp3" with fileHash "mp3" gives "Song"; replace removes
            // every occurrence, not just a trailing one.
            if (TextUtils.isEmpty(fileName)) {
                cloudFile.setFileName(cloudFile.getSingerName() + " - "
                        + cloudFile.getTrackName());
                cloudFile.setTag(cloudFile.getDefaultTag());
            } else {
                cloudFile.setTag(fileName);
                cloudFile.setFileName(cloudFile.getTag().replace("."+ cloudFile.getFileHash(), ""));
            }
        }
        if(albumIdSupported()) {
            long ablumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
            cloudFile.setAlbumId(ablumId);
            // The album id is also kept as text, so a stored id of 42 gives "42".
            cloudFile.setAlbumIdText(String.valueOf(ablumId));
        }
        if(albumNameSupported()) {
            String mAlbumName = cursor.getString(cursor.getColumnIndexOrThrow("album_name"));
            cloudFile.setAlbumNameValue(mAlbumName);
        }
        if(newMixIdSupported()){
            long newMixId =  cursor.getLong(cursor.getColumnIndexOrThrow("new_mix_id"));
            cloudFile.setCreateTime(newMixId);
        }
    }

    /**
     * Builds one insert per upload from lower-cased values plus path, status, error and, when the
     * column exists, ext_params, and applies them all in a single batch. The status column takes
     * getErrorCode and upload_error takes getRetryTimes; queryUnfinishedUploads reads them back
     * into the same fields.
     */
    public static void batchInsertUploadFiles(ArrayList<MusicCloudUploadFile> uploads){
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (MusicCloudUploadFile uploadFile : uploads) {
            ContentValues values = buildLowerCaseValues(uploadFile);
            values.put("file_path", uploadFile.getFilePath());
            values.put("upload_status", uploadFile.getErrorCode());
            values.put("upload_error", uploadFile.getRetryTimes());

            if(supportsExtParams()){
                values.put("ext_params", uploadFile.getAutoBackUpJson());
            }
            operations.add(
                    ContentProviderOperation
                            .newInsert(MusicCloudTable.CONTENT_URI)
                            .withValues(values).build());
        }
        BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * 把songId为oldSongId的记录更新为newSongId
     */
    public static boolean updateSongId(long oldSongId, long newSongId) {

        // The selection has no userid term, so rows of every user with oldSongId are changed;
        // provider exceptions are not caught here. Returns true once at least one row changed.
        ContentValues values = new ContentValues();
        values.put("song_id", newSongId);
        int count = KGCommonApplication.getContext().getContentResolver().update(MusicCloudTable.CONTENT_URI, values,
                "song_id = ?",
                new String[]{String.valueOf(oldSongId)});

        return count > 0;
    }

    /**
     * Probes the table on first use and returns the cached flag afterwards; the other column
     * accessors follow the same pattern.
     */
    private static boolean supportsExtParams(){
        if(extParamsSupported == null){
            detectOptionalColumns();
        }
        return extParamsSupported;
    }

    private static boolean supportsLocalFileHash(){
        if(localFileHashSupported == null){
            detectOptionalColumns();
        }
        return localFileHashSupported;
    }

    private static boolean albumIdSupported(){
        if(albumIdSupported == null){
            detectOptionalColumns();
        }
        return albumIdSupported;
    }
    /**
     * Besides reporting the flag, every call made while the column is missing sets the
     * album-name-migrated preference to false again, including cached calls, and
     * readOptionalColumns makes such a call for each row read.
     */
    private static boolean albumNameSupported(){
        if(albumNameSupported == null){
            detectOptionalColumns();
        }
        //当不支持albumName时，把AlbumNameMigrated = false
        if(!albumNameSupported){
            PreferenceManager2.getInstance().setAlbumNameMigrated(false);
        }
        return albumNameSupported;
    }
    private static boolean fileNameSupported(){
        if(fileNameSupported == null){
            detectOptionalColumns();
        }
        return fileNameSupported;
    }

    private static boolean newMixIdSupported(){
        if(newMixIdSupported == null){
            detectOptionalColumns();
        }
        return newMixIdSupported;
    }
    /**
     * A query with the sort "_id limit 0" returns no rows but the full column set, so column
     * presence is checked without reading data. A column counts as present only when
     * getColumnIndex returns a value above 0. All six flags are set together; if the query throws
     * or returns no cursor, they keep their previous values. Calling it again refreshes all six.
     */
    public static void detectOptionalColumns(){
        Cursor cursor = null;
        try {
            String[] projection = null;
            cursor = KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .query(MusicCloudTable.CONTENT_URI, projection,
                            null,
                            null,
                            "_id"+" limit 0");
            if (cursor != null) {
                int index = cursor.getColumnIndex("album_id");
                if(index > 0) {
                    albumIdSupported = true;
                } else {
                    albumIdSupported = false;
                }

                int albumIndex = cursor.getColumnIndex("album_name");
                if(albumIndex > 0) {
                    albumNameSupported = true;
                } else {
                    albumNameSupported = false;
                }

                int fileIndex = cursor.getColumnIndex("file_name");
                if(fileIndex > 0) {
                    fileNameSupported = true;
                } else {
                    fileNameSupported = false;
                }

                int newMixIdIndex = cursor.getColumnIndex("new_mix_id");
                if(newMixIdIndex > 0) {
                    newMixIdSupported = true;
                } else {
                    newMixIdSupported = false;
                }

                int localFileHashIndex = cursor.getColumnIndex("local_file_hash");
                if(localFileHashIndex > 0){
                    localFileHashSupported = true;
                } else {
                    localFileHashSupported = false;
                }

                int extParamsIndex = cursor.getColumnIndex("ext_params");
                if(extParamsIndex > 0){
                    extParamsSupported = true;
                } else {
                    extParamsSupported = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Makes one update per old-to-new pair, skipping pairs whose two ids are equal, and applies
     * them in one batch with no userid filter, returning the batch results. HashMap order is
     * unspecified, so with chained pairs such as 1→2 and 2→3, a row that started at 1 ends at 3
     * whenever 1→2 is applied first.
     */
    public static ArrayList<ContentProviderResult> updateSongIds(HashMap<Long,Long> pairedIds){
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (Map.Entry<Long, Long> entry : pairedIds.entrySet()) {
            long oldValue = entry.getKey().longValue();
            long newValue = entry.getValue().longValue();
            if(oldValue == newValue){
                continue;
            }

            ContentValues values = new ContentValues();
            values.put("song_id", newValue);
            operations.add(ContentProviderOperation.newUpdate(MusicCloudTable.CONTENT_URI)
                    .withValues(values)
                    .withSelection("song_id"+" = ?",new String[]{String.valueOf(oldValue)})
                    .build());
        }
        return BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * The same columns as buildContentValues except status and audio_id; hash_value and file_hash
     * are lower-cased and left out of the row entirely when empty.
     */
    private static ContentValues buildLowerCaseValues(MusicCloudFile audio) {
        ContentValues values = new ContentValues();
        values.put("userid", UserPrefs.getValidUserId());
        values.put("song_id", audio.getSongId());
        values.put("cloud_file_id", audio.getCloudId());
        values.put("track_name", audio.getTrackName());
        values.put("ext", audio.getExt());
        values.put("singer_name", audio.getSingerName());
        if(!TextUtils.isEmpty(audio.getHashValue())) {
            values.put("hash_value", audio.getHashValue().toLowerCase());
        }
        if(!TextUtils.isEmpty(audio.getRemotePath())) {
            values.put("file_hash", audio.getRemotePath().toLowerCase());
        }
        values.put("mix_id", audio.getMixId());
        values.put("quality_type", audio.getSourceType());
        values.put("time_Len", audio.getDuration());
        values.put("file_size", audio.getFileSize());

        fillOptionalColumns(values, audio);

        return values;
    }
    /**
     * The cloudIds text is spliced verbatim into the IN list and is expected to be a comma list
     * like joinCloudFileIds output, e.g. "101,205" gives "cloud_file_id in ( 101,205 )". No status
     * term is added, so pending rows with those ids go too. Returns 0 if the delete throws.
     */
    public static int deleteByCloudFileIds(String cloudIds) {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        String userid = String.valueOf(UserPrefs.getValidUserId());
        StringBuffer buf = new StringBuffer();
        buf.append("userid")
                .append(" =  ")
                .append(userid)
                .append(" and ");
        buf.append("cloud_file_id"+" in ( ")
                .append(cloudIds).append(" )");
        int delcount = 0;
        Cursor cursor =null;
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(), null);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        finally {
            CursorUtils.closeCursor(cursor);
        }
        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del count : " + delcount);
        }
        return delcount;
    }

    /**
     * Removes the current user's other finished rows of the same song while keeping the one whose
     * cloud id matches mca, and returns 0 for a null argument. The song is matched by mix id when
     * it is positive, else by song id among rows without a mix id: mixId 55 gives "mix_id = 55",
     * while mixId 0 with songId 9 gives "song_id = 9 and mix_id <= 0".
     */
    public static int deleteSameSong(MusicCloudFile mca) {
        int delcount = 0;
        if (null == mca) {
            return 0;
        }
        long id = mca.getSongId();
        long cloudId = mca.getCloudId();
        long mixId = mca.getMixId();
        String condiction = null;
        if (mixId > 0) {
            condiction = "mix_id" + " =  " + mixId;
        } else {
            condiction = "song_id" + " = " + id + " and "
                    + "mix_id" + " <= 0 ";
        }
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ").append(" and ");
        buf.append(condiction).append(" and ");
        // Excluding the file's own cloud_file_id keeps the record being preserved out of the
        // delete.
        buf.append("cloud_file_id" + " != ?");
        buf.append(" and ").append("upload_status")
                .append(" = ").append(3);
        Cursor cursor =null;
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId()), String.valueOf(cloudId) });
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        finally {
            CursorUtils.closeCursor(cursor);
        }
        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }

    /**
     * For each upload, deletes the current user's unfinished rows of the same song, using
     * deleteSameSong's rule of mix id when positive, else song id with no mix id, and applies
     * everything in one batch. Any exception is logged and, if it is thrown before applyBatch, no
     * delete runs.
     */
    public static void deleteNotUploaded(List<MusicCloudUploadFile> audios) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < audios.size(); i++) {
                long id = audios.get(i).getSongId();
                long mixId = audios.get(i).getMixId();
                String condiction = null;
                if (mixId > 0) {
                    condiction = "mix_id" + " = " + mixId;
                } else {
                    condiction = "song_id" + " = " + id
                            + " and " + "mix_id" + " <= 0 ";
                }
                StringBuffer buf = new StringBuffer();
                buf.append("userid").append(" = ? ")
                        .append(" and ");
                buf.append(condiction).append(" and ");
                buf.append("upload_status").append(" != ")
                        .append(3);
                operations.add(ContentProviderOperation
                        .newDelete(MusicCloudTable.CONTENT_URI)
                        .withSelection(
                                buf.toString(),
                                new String[]{String.valueOf(UserPrefs
                                        .getValidUserId())}).build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
    /**
     * 从数据库把MusicCloudUploadFile对象删除
     * @param uploadFile 待删除的对象
     * @param onlyByUnfinished 是否只删除未上传完成的记录
     */
    public static int deleteUploadFile(MusicCloudUploadFile uploadFile,boolean onlyByUnfinished){
        // The path branch ignores onlyByUnfinished and deletes matching rows whatever their
        // status.
        if(!TextUtils.isEmpty(uploadFile.getFilePath())){
            return deleteByFilePath(uploadFile.getFilePath());
        }
        if(uploadFile.getServerId() > 0){
            return deleteById(uploadFile.getServerId(),onlyByUnfinished);
        }
        if(uploadFile.getMixId() > 0){
            return deleteByMixId(uploadFile.getMixId(),onlyByUnfinished);
        }

        if(!TextUtils.isEmpty(uploadFile.getHashValue())){
            return deleteByHash(uploadFile.getHashValue(),onlyByUnfinished);
        }

        // Returns -1 when the upload has none of the four keys, which callers can tell apart from
        // 0, the result when keys are present but no row matched.
        return -1;
    }

    /**
     * 删除_id等于id的记录
     * @param onlyByUnfinished 为true则只删除状态不为"上传完毕"的记录
     */
    public static int deleteById(long id,boolean onlyByUnfinished) {
        int delcount = 0;
        ContentResolver resolver = KGCommonApplication.getContext()
                .getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ").append(" and ");
        buf.append("_id").append(" =  ? ");
        if(onlyByUnfinished){
            buf.append(" and ").append("upload_status")
                    .append(" != ").append(3);
        }

        try {
            // Returns 0 when the provider throws, the same as when nothing matched.
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[]{String.valueOf(UserPrefs.getValidUserId()),
                            String.valueOf(id)});
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }
    /**
     * Only rows with mix_id = 0 can match by hash, so a record that already has a mix id is never
     * deleted through this path. The hash is compared as given, while the value builders store
     * lower case, so a mixed-case argument matches none of their rows.
     */
    public static int deleteByHash(String hashValue,boolean onlyByUnfinished) {
        int delcount = 0;
        ContentResolver resolver = KGCommonApplication.getContext()
                .getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("mix_id").append(" = ")
                .append(" 0 ").append(" and ");
        buf.append("hash_value").append(" =  ? ");
        if(onlyByUnfinished){
            buf.append(" and ").append("upload_status")
                    .append(" != ").append(3);
        }
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId()),
                            hashValue });
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }
    /**
     * Without onlyByUnfinished this also removes finished rows that share the mix id.
     */
    public static int deleteByMixId(long mixId,boolean onlyByUnfinished) {
        int delcount = 0;
        ContentResolver resolver = KGCommonApplication.getContext()
                .getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("mix_id").append(" =  ? ");
        if(onlyByUnfinished){
            buf.append(" and ").append("upload_status")
                    .append(" != ").append(3);
        }
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId()),
                            String.valueOf(mixId) });
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }
    /**
     * Matches file_path exactly across all statuses for the current user, and returns 0 on
     * exception.
     */
    public static int deleteByFilePath(String path) {
        int delcount = 0;
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("file_path"+" =  ? ");
        try {
            delcount =  resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId()),
                            String.valueOf(path) });
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }

    /**
     * Removes every record of the current user whose status is not 3; finished files are
     * untouched.
     */
    public static int deleteAllUnfinished() {
        ContentResolver resolver = KGCommonApplication.getContext()
                .getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
        .append(" and ").append("upload_status")
        .append(" != ").append(3);

        int delcount = 0;
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(),
                    new String[] { String.valueOf(UserPrefs.getValidUserId())
                    });
        } catch (Exception e) {
            DebugLog.logError(e);
        }

        if (DebugLog.isEnabled) {
            DebugLog.logDebug("mcloud_dao", "del path count : " + delcount);
        }
        return delcount;
    }
    /**
     * Moves the current user's rows with status 0 or 1 to status 4 and returns how many changed;
     * unlike the delete methods, provider exceptions propagate to the caller.
     */
    public static int resetPendingStatus() {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ").append(" and ");
        buf.append("upload_status").append(" in ( ")
        .append(0).append(", ")
        .append(1).append(")");
        ContentValues values = new ContentValues(1);
        values.put("upload_status", 4);
        int update = resolver.update(MusicCloudTable.CONTENT_URI, values, buf.toString(), new String[] { String.valueOf(UserPrefs.getValidUserId())});
        return update;
    }

    /**
     * All of the current user's unfinished records, without the pause and error filters.
     */
    public static ArrayList<MusicCloudUploadFile> getUnfinishedUploads() {
        return queryUnfinishedUploads(false);
    }

    /**
     * Returns the current user's records whose status is not 3; with isExeneration true it also
     * drops paused rows and rows whose upload_error is -5 or -9. The list is never null, and after
     * an exception it holds the rows read before it.
     */
    public static ArrayList<MusicCloudUploadFile> queryUnfinishedUploads(boolean isExeneration) {
        ArrayList<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ").append("upload_status")
                .append(" != ").append(3);
        if (isExeneration) {
            buf.append(" and ").append("is_pause")
                    .append(" = 0").append(" and ")
                    .append("upload_error").append(" != ")
                    .append(-5).append(" and ")
                    .append("upload_error").append(" != ")
                    .append(-9);
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(MusicCloudTable.CONTENT_URI, null,buf.toString(),
                    new String[]{String.valueOf(UserPrefs.getValidUserId())},null);
            if(cursor != null){
                while (cursor.moveToNext()){
                    MusicCloudUploadFile uploadFile = new MusicCloudUploadFile();
                    uploadFile.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));
                    // Tag, album and createTime come from the optional columns only when they
                    // exist.
                    readOptionalColumns(cursor, uploadFile);

                    if(supportsExtParams()){
                        uploadFile.setExtraJson(cursor.getString(cursor.getColumnIndexOrThrow("ext_params")));
                    }


                    uploadFile.setServerId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    uploadFile.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow("cloud_file_id")));
                    uploadFile.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("track_name")));
                    uploadFile.setExt(cursor.getString(cursor.getColumnIndexOrThrow("ext")));
                    uploadFile.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("ext")));
                    uploadFile.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("singer_name")));
                    uploadFile.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow("hash_value")));
                    uploadFile.setRemotePath(cursor.getString(cursor.getColumnIndexOrThrow("file_hash")));
                    uploadFile.setMixId(cursor.getLong(cursor.getColumnIndexOrThrow("mix_id")));
                    uploadFile.setSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("quality_type")));
                    uploadFile.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("time_Len")));
                    uploadFile.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
                    // These columns map back onto the fields buildUploadValues writes them from
                    // (upload_status with errorCode, upload_error with retryTimes,
                    // upload_net_error_code with chunkSize, uploaded_length with startTime,
                    // upload_id with uploadedSize, upload_host with md5), so a change on either
                    // side needs the matching change on the other.
                    uploadFile.setErrorCode(cursor.getInt(cursor.getColumnIndexOrThrow("upload_status")));
                    uploadFile.setRetryTimes(cursor.getInt(cursor.getColumnIndexOrThrow("upload_error")));
                    uploadFile.setChunkSize(cursor.getInt(cursor.getColumnIndexOrThrow("upload_net_error_code")));
                    uploadFile.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("uploaded_length")));
                    uploadFile.setUploadedSize(cursor.getLong(cursor.getColumnIndexOrThrow("upload_id")));
                    uploadFile.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("upload_host")));
                    uploadFile.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("file_size")));
                    // Only a stored 1 counts as paused; any other value reads as false.
                    uploadFile.setPaused(cursor.getInt(cursor.getColumnIndexOrThrow("is_pause")) == 1);
                    uploadFile.setSongId(cursor.getLong(cursor.getColumnIndexOrThrow("song_id")));

                    uploadFiles.add(uploadFile);
                }
            }


        } catch (Exception e) {
            DebugLog.logError(e);
        }finally {
            CursorUtils.closeCursor(cursor);
        }
        return uploadFiles;
    }

    /**
	 * 把表示云音乐系统ID的cloudFileId由逗号分隔连成一个字符串
	 *
	 * @return 字符串
	 */
    public static String joinCloudFileIds(List<? extends MusicCloudFile> cloudFiles) {
        StringBuilder sb = new StringBuilder();
        if (cloudFiles.size() > 0) {
            for (MusicCloudFile cloudFile : cloudFiles) {
                if (cloudFile == null) {
                    continue;
                }
                sb.append(cloudFile.getCloudId()).append(",");
            }
            return sb.deleteCharAt(sb.length() - 1).toString();
        }
        return "";
    }

    /**
     * 更新上传记录
     * @param isPause 是否同时更新暂停字段
     */
	public static void updateUploadFiles(List<MusicCloudUploadFile> uploadFiles, boolean isPause,long userId) {
        /**
         * 优先级path/id/mixId/hash
         */
        List<MusicCloudUploadFile> byPath = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> byId = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> byMixId = new ArrayList<MusicCloudUploadFile>();
        List<MusicCloudUploadFile> byHash = new ArrayList<MusicCloudUploadFile>();

        // Each upload goes into the first group whose key it has, so it is updated at most once;
        // an upload with none of the four keys is silently left out.
        for (MusicCloudUploadFile uploadFile:uploadFiles) {
            if(!TextUtils.isEmpty(uploadFile.getFilePath())){
                byPath.add(uploadFile);
            }
            else if(uploadFile.getServerId() > 0){
                byId.add(uploadFile);
            }
            else if(uploadFile.getMixId() > 0){
                byMixId.add(uploadFile);
            } else if(!TextUtils.isEmpty(uploadFile.getHashValue())){
                byHash.add(uploadFile);
            }
        }

        // The groups run in path, id, mix id, hash order as separate batches, each filtered by the
        // given userId rather than the current user, and none of them touch rows with status 3.
        if(!byPath.isEmpty()){
            updateByPathBatch(byPath,isPause,userId);
        }
        if(!byId.isEmpty()){
            updateByIdBatch(byId,isPause,userId);
        }
        if(!byMixId.isEmpty()){
            updateByMixIdBatch(byMixId, isPause, userId);
        }
        if(!byHash.isEmpty()){
            updateByHashBatch(byHash,isPause,userId);
        }

    }

    /**
     * These single-record wrappers always use the current valid user id, not one supplied by the
     * caller.
     */
    public static void updateById(MusicCloudUploadFile uploadFile, boolean isPause) {
        List<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadFiles.add(uploadFile);
        updateByIdBatch(uploadFiles, isPause, UserPrefs.getValidUserId());
    }

    public static void updateByHash(MusicCloudUploadFile uploadFile, boolean isPause) {
        List<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadFiles.add(uploadFile);
        updateByHashBatch(uploadFiles, isPause, UserPrefs.getValidUserId());
    }

    public static void updateByMixId(MusicCloudUploadFile uploadFile, boolean isPause) {
        List<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadFiles.add(uploadFile);
        updateByMixIdBatch(uploadFiles, isPause, UserPrefs.getValidUserId());
    }

    public static void updateByPath(MusicCloudUploadFile uploadFile, boolean isPause) {
        List<MusicCloudUploadFile> uploadFiles = new ArrayList<MusicCloudUploadFile>();
        uploadFiles.add(uploadFile);
        updateByPathBatch(uploadFiles, isPause, UserPrefs.getValidUserId());
    }

    /**
     * 按path/id/mixId/hash的优先级更新单条上传记录
     */
    public static void updateUploadFile(MusicCloudUploadFile uploadFile, boolean isPause) {
        // An upload with none of the four keys updates nothing.
        if (!TextUtils.isEmpty(uploadFile.getFilePath())) {
            updateByPath(uploadFile, isPause);
        } else if (uploadFile.getServerId() > 0) {
            updateById(uploadFile, isPause);
        } else if (uploadFile.getMixId() > 0) {
            updateByMixId(uploadFile, isPause);
        } else if (!TextUtils.isEmpty(uploadFile.getHashValue())) {
            updateByHash(uploadFile, isPause);
        }
    }

    /**
     * Builds a partial update: most fields are written only when non-empty or positive, so unset
     * values leave the stored columns unchanged, while quality_type, upload_status, upload_error
     * and upload_net_error_code are always written. For example, duration 0 with file size 4096
     * writes file_size 4096 and keeps the stored time_Len.
     */
    private static ContentValues buildUploadValues(MusicCloudUploadFile uploadFile, boolean includeIsPause) {
        ContentValues values = new ContentValues();
        if (uploadFile.getMixId() > 0) {
            values.put("mix_id", uploadFile.getMixId());
        }
        if(!TextUtils.isEmpty(uploadFile.getTrackName())){
            values.put("track_name", uploadFile.getTrackName());
        }
        if(!TextUtils.isEmpty(uploadFile.getExt())){
            values.put("ext", uploadFile.getExt());
        }
        if(!TextUtils.isEmpty(uploadFile.getSingerName())){
            values.put("singer_name", uploadFile.getSingerName());
        }
        if(!TextUtils.isEmpty(uploadFile.getHashValue())){
            values.put("hash_value", uploadFile.getHashValue().toLowerCase());
        }
        if(!TextUtils.isEmpty(uploadFile.getRemotePath())){
            values.put("file_hash", uploadFile.getRemotePath().toLowerCase());
        }
        values.put("quality_type", uploadFile.getSourceType());
        if(uploadFile.getDuration()>0){
            values.put("time_Len", uploadFile.getDuration());
        }
        if(uploadFile.getCloudId()>0){
            values.put("cloud_file_id", uploadFile.getCloudId());
        }
        if(uploadFile.getAudioId()>0){
            values.put("audio_id", uploadFile.getAudioId());
        }
        if(uploadFile.getFileSize()>0){
            values.put("file_size", uploadFile.getFileSize());
        }

        if(!TextUtils.isEmpty(uploadFile.getMd5())){
            values.put("upload_host", uploadFile.getMd5());
        }
        if (uploadFile.getStartTime() > 0) {
            values.put("uploaded_length", uploadFile
                    .getStartTime());
        }
        if (uploadFile.getUploadedSize() > 0) {
            values.put("upload_id", uploadFile
                    .getUploadedSize());
        }
        if (!TextUtils.isEmpty(uploadFile.getTag())) {
            values.put("file_name", uploadFile
                    .getTag());
        }

        // This runs after the file_name put, so when the file_name column exists its value
        // replaces the one above, and album and new_mix_id columns are overwritten even with zero.
        fillOptionalColumns(values, uploadFile);

        values.put("upload_status", uploadFile.getErrorCode());
        values.put("upload_error", uploadFile.getRetryTimes());
        if (includeIsPause) {
            // The boolean is stored as 1 or 0, which queryUnfinishedUploads turns back into
            // isPaused with its == 1 test.
            values.put("is_pause", uploadFile.isPaused());
        }
        if(uploadFile.getSongId() > 0){
            values.put("song_id", uploadFile.getSongId());
        }
        values.put("upload_net_error_code", uploadFile.getChunkSize());

        return values;
    }
    /**
     * The one selection string is shared by every operation, and only the bound user id and hash
     * change per record. It also requires mix_id = 0 and a status other than 3. An exception while
     * building or applying is logged, and that whole batch is dropped.
     */
    public static void updateByHashBatch(List<MusicCloudUploadFile> uploadFiles,boolean includeIsPause,long userId){
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("hash_value").append(" =  ? ").append(" and ");
        buf.append("mix_id").append(" = ")
                .append(" 0 ").append(" and ");
        buf.append("upload_status").append(" !=  ").append(3);

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < uploadFiles.size(); i++) {
                MusicCloudUploadFile uploadFile = uploadFiles.get(i);
                ContentValues values = buildUploadValues(uploadFile, includeIsPause);
                operations.add(ContentProviderOperation
                        .newUpdate(MusicCloudTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection(buf.toString(),
                                new String[]{String.valueOf(userId),
                                        String.valueOf(uploadFile.getHashValue())})
                        .build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
    /**
     * Matches on the _id row key, which queryUnfinishedUploads stores as the server id.
     */
    public static void updateByIdBatch(List<MusicCloudUploadFile> uploadFiles,boolean includeIsPause,long userId){
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("_id").append(" =  ? ").append(" and ");
        buf.append("upload_status").append(" !=  ").append(3);

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < uploadFiles.size(); i++) {
                MusicCloudUploadFile uploadFile = uploadFiles.get(i);
                ContentValues values = buildUploadValues(uploadFile, includeIsPause);
                operations.add(ContentProviderOperation
                        .newUpdate(MusicCloudTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection(buf.toString(),
                                new String[]{String.valueOf(userId),
                                        String.valueOf(uploadFile.getServerId())})
                                .build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Rows are matched on mix id alone, so every unfinished row of the user sharing that mix id
     * receives the same values.
     */
    public static void updateByMixIdBatch(List<MusicCloudUploadFile> uploadFiles,boolean includeIsPause,long userId){
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("mix_id").append(" =  ? ").append(" and ");
        buf.append("upload_status").append(" !=  ").append(3);

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < uploadFiles.size(); i++) {
                MusicCloudUploadFile uploadFile = uploadFiles.get(i);
                ContentValues values = buildUploadValues(uploadFile, includeIsPause);
                operations.add(ContentProviderOperation
                        .newUpdate(MusicCloudTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection(buf.toString(),
                                new String[]{String.valueOf(userId),
                                        String.valueOf(uploadFile.getMixId())})
                        .build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Path is the highest-priority key, and the match is exact on the stored file_path.
     */
    public static void updateByPathBatch(List<MusicCloudUploadFile> uploadFiles,boolean includeIsPause,long userId){
        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("file_path").append(" =  ? ").append(" and ");
        buf.append("upload_status").append(" !=  ").append(3);

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < uploadFiles.size(); i++) {
                MusicCloudUploadFile uploadFile = uploadFiles.get(i);
                ContentValues values = buildUploadValues(uploadFile, includeIsPause);
                operations.add(ContentProviderOperation
                        .newUpdate(MusicCloudTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection(buf.toString(),
                                new String[]{String.valueOf(userId),
                                        String.valueOf(uploadFile.getFilePath())})
                        .build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * For each path, clears upload_host, uploaded_length and upload_id whatever the status, so the
     * next read gives empty md5, zero startTime and zero uploadedSize; other columns are left as
     * they are.
     */
    public static void resetUploadInfo(List<MusicCloudUploadFile> uploadFiles){

        StringBuffer buf = new StringBuffer();
        buf.append("userid").append(" = ? ")
                .append(" and ");
        buf.append("file_path").append(" =  ? ");

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < uploadFiles.size(); i++) {
                MusicCloudUploadFile uploadFile = uploadFiles.get(i);
                ContentValues values = new ContentValues();
                values.put("upload_host", "");
                values.put("uploaded_length", 0);
                values.put("upload_id", 0);

                operations.add(ContentProviderOperation
                        .newUpdate(MusicCloudTable.CONTENT_URI)
                        .withValues(values)
                        .withSelection(buf.toString(),
                                new String[]{String.valueOf(UserPrefs.getValidUserId()),
                                        String.valueOf(uploadFile.getFilePath())})
                        .build());
            }
            BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
        } catch (Exception e) {
            DebugLog.logError(e);
        }

    }

    /**
     * Writes the eight pinyin and digit columns for each non-null file; a null or empty list
     * returns at once. The selection matches all of the user's rows with the same song_id, so
     * duplicate rows of a song get the same values. One ContentValues instance is refilled each
     * pass with all eight keys.
     */
    public static void updatePinyinNames(ArrayList<MusicCloudFile> cloudFiles) {
        if (cloudFiles == null || cloudFiles.size() <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < cloudFiles.size(); i++) {
            MusicCloudFile cloudFile = cloudFiles.get(i);
            if(cloudFile==null){
                continue;
            }
            values.put("singer_pinyin_name", cloudFile.getSingerPinyinName());
            values.put("singer_pinyin_name_simple", cloudFile.getSingerPinyinNameSimple());
            values.put("singer_digit_name", cloudFile.getSingerDigitName());
            values.put("singer_digit_name_simple", cloudFile.getSingerDigitNameSimple());

            values.put("song_pinyin_name", cloudFile.getSongPinyinName());
            values.put("song_pinyin_name_simple", cloudFile.getSongPinyinNameSimple());
            values.put("song_digit_name", cloudFile.getSongDigitName());
            values.put("song_digit_name_simple", cloudFile.getSongDigitNameSimple());

            long userid = UserPrefs.getValidUserId();
            long songId = cloudFile.getSongId();

            operations.add(ContentProviderOperation
                    .newUpdate(MusicCloudTable.CONTENT_URI)
                    .withValues(values).withSelection("userid" + "=" + userid + " AND " + "song_id" + "=" + songId, null)
                    .build());

        }
        BatchDbUtils.applyBatch(KGCommonApplication.getContext(), operations);
    }

    /**
     * Deletes the current user's rows with exactly the given status, with both values inlined into
     * the selection, and returns 0 if the delete throws.
     */
    public static int deleteByStatus(int status) {
        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
        String userid = String.valueOf(UserPrefs.getValidUserId());
        StringBuffer buf = new StringBuffer();
        buf.append("userid")
                .append(" =  ")
                .append(userid)
                .append(" and ");
        buf.append("upload_status"+" = ")
                .append(status);
        int delcount = 0;
        try {
            delcount = resolver.delete(MusicCloudTable.CONTENT_URI, buf.toString(), null);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        finally {
            CursorUtils.closeCursor(null);
        }
        return delcount;
    }

}
