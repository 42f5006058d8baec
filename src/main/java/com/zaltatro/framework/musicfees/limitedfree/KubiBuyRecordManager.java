/*
 * Keeps per-user records of bought songs, by mix id and by hash, both in memory and in an
 * on-device key-value store keyed by the user id as text. loadRecordAsync merges the stored record
 * into memory on a background thread. checkFileList and checkSongs collect ids from song lists and
 * pass them to saveRecord, which merges them into memory, writes back and signals when the playing
 * or awaited song is affected. isBought and hasRecord read memory only, so they return false until
 * a load or save has filled the user's entry. lock guards the store and the class lock guards
 * buyRecords.
 */
package com.zaltatro.framework.musicfees.limitedfree;

import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class KubiBuyRecordManager {
  private final Object lock = new Object();
  private LongSparseArray<BuyRecord> buyRecords = new LongSparseArray();
  private KeyValueStore cache;
  private Gson mGson;
  private PendingQuery pendingQuery;

  /**
   * Hash of a song whose purchase state is awaited; saveRecord clears it once a saved list
   * contains it.
   */
  private String currentHash;

  private KubiBuyRecordManager() {
    cache = KeyValueStore.open(KGCommonApplication.getContext(), 1024 * 1024 * 5, 200);
    mGson = new Gson();
  }

  private static class InstanceHolder {
    private static KubiBuyRecordManager INSTANCE = new KubiBuyRecordManager();
  }

  public static KubiBuyRecordManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void setCurrentHash(String hash) {
    this.currentHash = hash;
  }

  /**
   * 异步从设备缓存获取用户单曲购买记录
   *
   * @param begin 用户id
   */
  public void loadRecordAsync(final long begin) {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        BuyRecord record = null;

        synchronized (lock) {
          try {
            String recordCache = cache.get(begin + "");
            // A missing or unreadable entry leaves record null, and nothing is merged.
            record = mGson.fromJson(recordCache, BuyRecord.class);
          } catch (Exception e) {
          }
        }

        if (record == null) {
          return;
        }

        // Merges rather than replaces, because saveRecord may already have put newer ids for this
        // user into memory.
        synchronized (KubiBuyRecordManager.class) {
          if (buyRecords.indexOfKey(begin) >= 0) {
            BuyRecord prevRecord = buyRecords.get(begin);
            prevRecord.mixIds.addAll(record.mixIds);
            prevRecord.hashes.addAll(record.hashes);
          } else {
            buyRecords.put(begin, record);
          }
        }

      }
    });

  }

  /**
   * 同步获取
   *
   * @param userId 用户ID
   */
  public boolean isBought(long userId, long mixId, String hash) {

    synchronized (KubiBuyRecordManager.class) {
      if (buyRecords.indexOfKey(userId) < 0) {
        return false;
      }

      BuyRecord record = buyRecords.get(userId);
      if (record != null) {
        return record.containsRecord(mixId, hash);
      }

      return false;

    }

  }

  /** Whether the user has any kubi purchase on record. */
  public boolean hasRecord(long userId) {
    synchronized (KubiBuyRecordManager.class) {
      BuyRecord record = buyRecords.get(userId);
      return record != null && (!record.mixIds.isEmpty() || !record.hashes.isEmpty());
    }
  }

  /**
   * 保存购买记录
   */
  public void checkFileList(List<SongInfo2> iFiles) {
    if (iFiles == null || iFiles.size() == 0) {
      return;
    }

    if (!UserPrefs.hasValidUser()) {
      return;
    }

    HashSet<Long> albumIds = new HashSet<>();
    HashSet<String> hashes = new HashSet<>();
    boolean contains = false;

    for (SongInfo2 file : iFiles) {
      if (file == null) {
        continue;
      }

      // Only fee or limited-free files are recorded; a list without any stores nothing.
      boolean feeSong = MusicFeeUtils.isFeeSong(file);
      boolean limitedFreeSong = MusicFeeUtils.isLimitedFreeSong(file);

      if (!feeSong && !limitedFreeSong) {
        continue;
      }

      // Marks that the awaited song is in this list, which fires the change event after saving.
      if (TextUtils.equals(currentHash, file.getHash())) {
        contains = true;
      }

      hashes.add(file.getHash());

      albumIds.add(file.getMixId());
    }

    if (hashes.size() == 0 && albumIds.size() == 0) {
      return;
    }

    saveRecord(albumIds, hashes, contains);
  }

  /**
   * Like checkFileList, but records every song and compares currentHash with the standard, 320 and
   * SQ hashes; the awaited song is matched only when currentHash is set.
   */
  public void checkSongs(List<KGSong> iFiles) {
    if (iFiles == null || iFiles.size() == 0) {
      return;
    }

    if (!UserPrefs.hasValidUser()) {
      return;
    }

    HashSet<Long> albumIds = new HashSet<>();
    HashSet<String> hashes = new HashSet<>();
    boolean contains = false;

    for (KGSong file: iFiles) {
      if (file == null) {
        continue;
      }

      if (!TextUtils.isEmpty(currentHash)) {
        if (TextUtils.equals(currentHash, file.getHash())
                || TextUtils.equals(currentHash, file.getHash320())
                || TextUtils.equals(currentHash, file.getHashSq())) {
          contains = true;
        }
      }

      hashes.add(file.getHash());
      albumIds.add(file.getMixId());
    }

    if (hashes.size() == 0 && albumIds.size() == 0) {
      return;
    }

    saveRecord(albumIds, hashes, contains);

  }

  /**
   * The steps run in order: read the stored text under lock, update or create the in-memory record
   * and serialize it under the class lock, then write back under lock. An existing in-memory entry
   * wins, and the stored text is then unused.
   */
  private void saveRecord(HashSet<Long> albumIds, HashSet<String> hashes, boolean contains) {
    long userId = UserPrefs.getValidUserId();
    BuyRecord record = null;
    String json;
    String stored = null;
    synchronized (lock) {
      try {
        stored = cache.get(userId + "");
      } catch (Exception e) {
      }
    }
    KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
    synchronized (KubiBuyRecordManager.class) {
      if (buyRecords.indexOfKey(userId) >= 0) {
        record = buyRecords.get(userId);
        record.mixIds.addAll(albumIds);
        record.hashes.addAll(hashes);

      } else {
        try {
          record = mGson.fromJson(stored, BuyRecord.class);
        } catch (Exception e) {
        }
        if (record == null) {
          record = new BuyRecord();
        }
        record.mixIds.addAll(albumIds);
        record.hashes.addAll(hashes);

        buyRecords.put(userId, record);
      }

      // If the playing song has the exclusive flag and is now bought, listeners get the refresh
      // broadcast. isBought takes the class lock again, which Java allows because monitors are
      // reentrant.
      if (wrapper != null && com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(wrapper.getTransParam()) && isBought(userId, wrapper.getMixId(), wrapper.getHash())) {
        LimitedFreeUtil.sendRefreshBroadcast();
      }
      json = mGson.toJson(record);

    }

    synchronized (lock) {
      cache.put(userId + "", json);
    }

    if (contains) {
      // Clearing currentHash keeps later saves from firing the event again for the same song.
      currentHash = null;
      // 当前歌曲的权限发生了变化，通知刷新
      EventBus.getDefault().post(new FeeChangeEvent());
    }

  }

  /**
   * Holds one query only; a new call replaces the previous one.
   */
  public void setPendingQuery(String hash, long mixId) {
    this.pendingQuery = new PendingQuery(mixId, hash);
  }

  /**
   * True only if a query set within the last 10 seconds matches by mix id or hash. The slot is
   * cleared on every call, so a second check returns false.
   */
  public boolean checkPendingQuery(String hash, long mixId) {
    PendingQuery pendingQuery = this.pendingQuery;
    boolean query;
    if (pendingQuery != null && !pendingQuery.isExpired()) {
      query = pendingQuery.matches(hash, mixId);
      if (DebugLog.isEnabled) {
        DebugLog.log("AsynQueryKubiBuyedUtil", "lastQuerySong:" + query);
      }
    } else {
      query = false;
    }

    // 用完即置空
    this.pendingQuery = null;

    return query;
  }

  private static class PendingQuery {
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    private long mixId;
    private String hash;
    private long startTime;

    PendingQuery(long mixId, String hash) {
      this.mixId = mixId;
      this.hash = hash;
      this.startTime = SystemClock.elapsedRealtime();
    }

    boolean isExpired() {
      long now = SystemClock.elapsedRealtime();
      long offset = now - startTime;
      return offset > TIMEOUT_MS;
    }

    boolean matches(String hash, long collectionId) {
      // Either field is enough: the same hash with a different mix id still matches.
      return mixId == collectionId || TextUtils.equals(this.hash, hash);
    }

  }

  private static class BuyRecord {

    private HashSet<Long> mixIds;
    private HashSet<String> hashes;

    BuyRecord() {
      mixIds = new HashSet<>();
      hashes = new HashSet<>();
    }

    private boolean containsRecord(long mixId, String hash) {
      // && binds before ||, so a match on either the mix id or the hash counts as bought.
      boolean alreadyKubiBuy = mixIds != null && mixIds.contains(mixId) || hashes != null && hashes.contains(hash);
      if (DebugLog.isEnabled)
        DebugLog.log("FeeLimitedFreeDataMgr", "mixId:" + mixId + ",hash:" + hash + ", alreadyKubiBuy:" + alreadyKubiBuy);
      return alreadyKubiBuy;
    }

  }

}
