/*
 * Finds a local KRC lyric file for a song: it reuses a cached file when possible, otherwise it
 * searches the lyric service and downloads the first candidate. Downloaded bytes go to
 * KtvConstants.krcDir as lyric_<id>.krc. The ACACHE_SEGUE KeyValueStore maps "songId"+songId to
 * the lyric id, and the lyric id to its adjust value; loadSongCache and getCachedAdjust read these
 * back. Searches and downloads retry up to three attempts while the error code is not 200. Results
 * arrive as onLyricReady with path and lyric id, or onError with 1 when no candidates come back
 * and 2 for other failures.
 */
package com.zaltatro.segue.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.babu.protocol.KrcDownloadProtocol;
import com.zaltatro.babu.protocol.SearchLyricProtocol;
import com.zaltatro.babu.entity.SearchLyricEntity;
import com.zaltatro.babu.entity.SearchLyricSubEntity;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.song.SongInfo2;
import com.zaltatro.ktv.framework.common.entity.LyricInfo;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SongHelper {

    /**
     * Attempt counters shared by every call. searchLyric and downloadKrc increment them before
     * each request; loadLyric and startKrcDownload reset them to 0 before the first attempt.
     */
    private static int searchRetryCount, downloadRetryCount;

    public static void getLyric(final Context context, final int songId, final String songSinger, final String songName,
                                final long duration, String hash, int lyricAdjust, LyricCallback callback) {
        // An empty path makes resolveSongCache look up the cache only by songId.
        loadLyric("", context, songId, songSinger, songName, duration, hash, lyricAdjust, callback);
    }

    public static void loadLyric(String path, final Context context, final int songId, final String songSinger,
                                 final String songName, final long duration, String hashKey, int lyricAdjust,
                                 final LyricCallback callback) {
        // An empty or null hash ends with onError(2) and makes no network request; with a null
        // callback it just returns.
        if (TextUtils.isEmpty(hashKey)) {
            if (callback != null) {
                if (DebugLog.enabled) {
                    DebugLog.error("SongHelper getLyric fail-> hashKey is null");
                }
                callback.onError(2);
            }
            return;
        }

        // Lowercased so the hash sent to the search does not depend on the caller's case.
        final String hash = hashKey.toLowerCase();
        SongInfo2 songInfo2 = resolveSongCache(context, path, songId);
        // A non-empty, non-local cached path is used whenever its file exists and is non-empty,
        // whatever its age. If that file is missing, control goes on to a search. Otherwise (empty
        // path or a local entry) the file is used only when it was modified within the last 24
        // hours.
        if (!TextUtils.isEmpty(songInfo2.path) && !songInfo2.local) {
            if (FileUtils2.exists(songInfo2.path) && FileUtils2.getFileSize(songInfo2.path) > 0) {
                if (callback != null) {
                    callback.onLyricReady(songInfo2.path, songInfo2.name);
                }
                return;
            }
        } else if (isLyricFresh(songInfo2.path)) {
            if (callback != null) {
                callback.onLyricReady(songInfo2.path, songInfo2.name);
            }
            return;
        }

        // Reset here so the retry limit counts only this request. The keyword is "singer - name",
        // e.g. singer "A" and name "B" give "A - B".
        searchRetryCount = 0;
        String songKey = String.format("%s - %s", songSinger, songName);
        searchLyric(songId, context, songKey, duration, hash, false, callback);
    }

    /**
     * createSongInfoFromPath never returns null, so a non-empty path always wins. Otherwise the
     * songId cache is used when songId > 0, and a blank SongInfo2 is the last resort, so the
     * result is never null.
     */
    public static SongInfo2 resolveSongCache(final Context context, final String path, final int songId) {
        SongInfo2 songInfo = null;
        if (!TextUtils.isEmpty(path)) {
            songInfo = createSongInfoFromPath(path);
        }
        if (songInfo == null && songId > 0) {
            songInfo = loadSongCache(context, songId);
        }
        return songInfo != null ? songInfo : new SongInfo2();
    }

    private static void searchLyric(final int songId, final Context context, String keyword, long duration,
                                    String hashKey, final boolean local, final LyricCallback callback) {
        searchRetryCount++;
        SearchLyricProtocol searchLyricProtocol = new SearchLyricProtocol(context);
        // Duration is multiplied by 1000 before it is sent, e.g. 240 becomes 240000; "no" is a
        // fixed argument.
        searchLyricProtocol.search(songId, "no", keyword, duration * 1000, hashKey, new SearchLyricProtocol.SearchLyricCallback() {
            @Override
            public void onSearchSuccess(SearchLyricEntity data) {
                if (DebugLog.enabled) {
                    DebugLog.info("SongHelper SearchLyricProtocol success");
                }

                List<SearchLyricSubEntity> candidates = data.getCandidates();
                // A null or empty candidate list reports APM code "01" and calls onError(1), the
                // only place error 1 is produced.
                if (candidates == null || candidates.size() == 0) {
                    ApmReporter.report(ApmDataEnum.APM_KTV_ACCOMPANY_LYRIC, "01", 5, true);
                    if (callback != null) {
                        callback.onError(1);
                    }
                    return;
                }

                // Only the first candidate is tried, and it needs both an id and an access key to
                // be downloaded.
                SearchLyricSubEntity entity = candidates.get(0);
                if (entity == null || TextUtils.isEmpty(entity.getId()) || TextUtils.isEmpty(entity.getAccesskey())) {
                    if (callback != null) {
                        callback.onError(2);
                    }
                    return;
                }

                startKrcDownload(songId, context, hashKey, entity, local, callback);
            }

            @Override
            public void onSearchFail(int errorCode, String msg, ProtocolError error) {
                if (DebugLog.enabled) {
                    DebugLog.error("SongHelper SearchLyricProtocol fail errorCode:" + errorCode + " msg:" + msg);
                }
                // Retries while the code is not 200 and the counter is below 3. The counter is 1
                // after the first attempt, so at most three searches run. After that, or on code
                // 200, it falls back to whatever file the songId cache points to.
                if (errorCode != 200 && searchRetryCount < 3) {
                    searchLyric(songId, context, keyword, duration, hashKey, local, callback);
                } else {
                    SongInfo2 songInfo = loadSongCache(context, songId);
                    if (FileUtils2.exists(songInfo.path) && FileUtils2.getFileSize(songInfo.path) > 0) {
                        if (callback != null) {
                            callback.onLyricReady(songInfo.path, songInfo.name);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(2);
                        }
                    }
                }
            }
        });
    }

    private static void startKrcDownload(int songId, Context context, String hashKey, SearchLyricSubEntity subEntity,
                                         boolean local, LyricCallback callback) {
        // Resetting here gives each download its own three attempts, separate from the search
        // count.
        downloadRetryCount = 0;
        downloadKrc(songId, context, hashKey, subEntity, local, callback);
    }

    private static void downloadKrc(final int songId, final Context context, final String hashKey, final SearchLyricSubEntity subEntity, final boolean local, final LyricCallback callback) {
        downloadRetryCount++;
        KrcDownloadProtocol downloadProtocol = new KrcDownloadProtocol(context);
        String fileId = subEntity.getId();
        String accesskey = subEntity.getAccesskey();
        // The candidate id serves as the file name, as the key for the adjust value, and as the
        // value stored under the songId mapping.
        final String newFileName = fileId;
        downloadProtocol.download(fileId, accesskey, new KrcDownloadProtocol.KrcDownloadCallback() {

            @Override
            public void onDownloadSuccess(byte[] data) {
                if (DebugLog.enabled) {
                    DebugLog.info("SongHelper doDownloadKrc success->" + data.length);
                }
                String lyricPath = getLyricPath(newFileName);
                // Writes the file, stores the adjust value under the lyric id, and maps the songId
                // to it, so later loadSongCache and getCachedAdjust calls find this lyric.
                FileUtils2.writeBytes(lyricPath, data);
                KeyValueStore.get(context, "ACACHE_SEGUE").putObject(newFileName, subEntity.getAdjust());
                KeyValueStore.get(context, "ACACHE_SEGUE").putString("songId" + songId, newFileName);
                if (DebugLog.enabled) {
                    DebugLog.info("lyricAdjust request" + subEntity.getAdjust());
                }

                if (callback != null) {
                    callback.onLyricReady(lyricPath, newFileName);
                }
            }

            @Override
            public void onDownloadFail(int errorCode, String msg, ProtocolError error) {
                if (DebugLog.enabled) {
                    DebugLog.error("SongHelper DownloadLyricProtocol fail errorCode:" + errorCode + " msg:" + msg);
                }

                // Same limit as search: at most three download attempts while the code is not 200.
                // After that, an existing non-empty file for this id is still returned.
                if (errorCode != 200 && downloadRetryCount < 3) {
                    downloadKrc(songId, context, hashKey, subEntity, local, callback);
                } else {
                    String lyricPath = getLyricPath(newFileName);
                    if (FileUtils2.exists(lyricPath) && FileUtils2.getFileSize(lyricPath) > 0) {
                        if (callback != null) {
                            callback.onLyricReady(lyricPath, newFileName);
                        }
                    } else {
                        // Only code -7 reports APM code "02" before the error callback.
                        if (errorCode == -7) {
                            ApmReporter.report(ApmDataEnum.APM_KTV_ACCOMPANY_LYRIC, "02", 5, true);
                        }

                        if (callback != null) {
                            callback.onError(2);
                        }
                    }
                }
            }
        });
    }

    /**
     * Marked neither default nor in use. The long adjust is narrowed to int, so values outside the
     * int range wrap.
     */
    public static LyricInfo buildLyricInfo(String songHash, int songId, String lyricId, long adjust) {
        LyricInfo lyricInfo = new LyricInfo();
        lyricInfo.setIsDefault(0);
        lyricInfo.setInUse(0);
        lyricInfo.setSongHash(songHash);
        lyricInfo.setSongId(songId);
        lyricInfo.setLyricId(lyricId);
        lyricInfo.setAdjust((int) adjust);
        return lyricInfo;
    }

    public static void requestDownloadLyric(final Context context, final LyricInfo info, String accesskey,
                                            final LyricCallback callback) {
        // A missing info, lyric id or access key ends with onError(2) before any file or network
        // access.
        if (info == null || TextUtils.isEmpty(info.getLyricId()) || TextUtils.isEmpty(accesskey)) {
            if (callback != null) {
                if (DebugLog.enabled) {
                    DebugLog.error("SongHelper requestDownloadLyric lyricId or accesskey is null");
                }
                callback.onError(2);
            }
            return;
        }

        final String lyricId = info.getLyricId();
        final String localPath = getLyricPath(lyricId);
        // An existing non-empty file is returned at once, and its cache entries are not rewritten.
        if (FileUtils2.exists(localPath) && FileUtils2.getFileSize(localPath) > 0) {
            if (callback != null) {
                callback.onLyricReady(localPath, lyricId);
            }
            return;
        }

        KrcDownloadProtocol downloadProtocol = new KrcDownloadProtocol(context);
        downloadProtocol.download(lyricId, accesskey, new KrcDownloadProtocol.KrcDownloadCallback() {
            @Override
            public void onDownloadSuccess(final byte[] data) {
                if (DebugLog.enabled) {
                    DebugLog.info("SongHelper requestDownloadLyric success->" + data.length);
                }

                // The write and the cache updates run on the IO scheduler, and the callback runs
                // on the main thread. The emitted value only triggers the chain; saveLyric ignores
                // it.
                rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        saveLyric((String) o);
                        return "";
                    }

                    public void saveLyric(String s) {
                        FileUtils2.writeBytes(getLyricPath(lyricId), data);
                        // Same cache layout as downloadKrc: the lyric id maps to adjust, and
                        // "songId"+id maps to the lyric id.
                        KeyValueStore.get(context, "ACACHE_SEGUE").putObject(lyricId, info.getAdjust());
                        KeyValueStore.get(context, "ACACHE_SEGUE").putString("songId" + info.getSongId(), lyricId);
                    }

                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String s) {
                        if (callback != null) {
                            callback.onLyricReady(localPath, lyricId);
                        }
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        logError((Throwable) o);
                    }

                    // If the write fails, the stack trace is printed and the callback gets
                    // onError(2).
                    public void logError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (callback != null) {
                            callback.onError(2);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFail(int errorCode, String msg, ProtocolError error) {
                if (DebugLog.enabled) {
                    DebugLog.error("SongHelper requestDownloadLyric fail errorCode:" + errorCode + " msg:" + msg);
                }
                if (callback != null) {
                    callback.onError(2);
                }
            }
        });
    }

    /**
     * 依据 lyricId 拼接本地 KRC 文件路径。
     * @param lyricId 歌词 id
     * @return 本地绝对路径，lyricId 为空返回 ""
     */
    public static String getLyricPath(String lyricId) {
        // The id is lowercased, e.g. "AB12" gives krcDir + "lyric_ab12.krc".
        return !TextUtils.isEmpty(lyricId) ? (KtvConstants.krcDir + "lyric_" + lyricId.toLowerCase() + ".krc") : "";
    }

    /**
     * 通过 songId 从缓存读取 KRC id，再拼接为本地路径。
     */
    public static SongInfo2 loadSongCache(Context context, int songId) {
        // Path and name start as "" so callers get empty strings rather than null when songId <=
        // 0. With a positive id, name is whatever the store holds for "songId"+id, and path is
        // derived from it.
        SongInfo2 songInfo2 = new SongInfo2();
        songInfo2.path = "";
        songInfo2.name = "";
        if (songId  > 0) {
            songInfo2.name = KeyValueStore.get(context, "ACACHE_SEGUE").getString("songId" + songId);
            songInfo2.path = getLyricPath(songInfo2.name);
        }
        return songInfo2;
    }

    public static int getCachedAdjust(Context context, String path, int songId) {
        if (!TextUtils.isEmpty(path)) {
            // A non-empty path is used directly as the store key, which matches the lyric ids the
            // download code writes; a stored value is cast to Integer, and a missing one gives 0.
            Object adjust = KeyValueStore.get(context, "ACACHE_SEGUE").getObject(path);
            return adjust != null ? (Integer) adjust : 0;
        }

        if (songId > 0) {
            // Without a path, the lyric id is looked up through the songId mapping and its adjust
            // value is read; a missing entry gives 0.
            String lyricHash = KeyValueStore.get(context, "ACACHE_SEGUE").getString("songId" + songId);
            Object adjust = KeyValueStore.get(context, "ACACHE_SEGUE").getObject(lyricHash);
            return adjust != null ? (Integer) adjust : 0;
        }
        return 0;
    }

    public static SongInfo2 createSongInfoFromPath(String path) {
        SongInfo2 songInfo = new SongInfo2();
        // The argument is treated as a lyric id: name keeps it unchanged, and path is built from
        // it, e.g. "X" gives krcDir + "lyric_x.krc".
        songInfo.path = getLyricPath(path);
        songInfo.name = path;

        return songInfo;
    }

    private static boolean isLyricFresh(String path) {
        if (FileUtils2.exists(path) && FileUtils2.getFileSize(path) > 0) {
            long lastModified = new LocalFile(path).lastModified();
            long currTime = System.currentTimeMillis();
            // Fresh means modified less than 86,400,000 ms (24 × 60 × 60 × 1000) ago; a zero
            // timestamp or one not before the current time counts as not fresh.
            if (lastModified > 0 && currTime > lastModified && currTime - lastModified < (24 * 60 * 60 * 1000)) {
                return true;
            }
        }
        return false;
    }

    /**
     * onLyricReady receives the local file path and the lyric id, which is also the cache key for
     * its adjust value.
     */
    public interface LyricCallback extends LyricErrorCallback {
        void onLyricReady(String localPath, String lyricCode);
    }

    public interface LyricErrorCallback {
        void onError(int error);
    }

}
