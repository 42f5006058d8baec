/*
 * Keeps the signed-in user's view of their cloud music in memory: the uploaded cloud files from
 * MusicCloudDao, the pending upload files, and lookup maps rebuilt from these lists each time a
 * list is replaced. The single instance, created lazily by getInstance, registers receivers for
 * login, logout, VIP purchase and connectivity, and subscribes to EventBus so it can reload when a
 * change event arrives. A sync runs through PlayerStateCallback, which uses the syncing flag as a
 * guard, reloads the files, checks the cloud state again and notifies the registered listeners.
 * Per-user caches (cannot-upload sets, can-upload counts, sync settings) are read from and written
 * to a KeyValueStore file named "music_cloud", with keys that end in the user id. Quota and size
 * values are passed through to PreferenceManager2; policy questions are passed to
 * CloudSyncSettings and answer false, 0 or null until those settings are loaded.
 */
package com.zaltatro.android.musiccloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.CloudPlaceholder;
import com.zaltatro.android.musiccloud.bean.CloudSyncEvent;
import com.zaltatro.android.musiccloud.bean.CloudSyncSettings;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.bean.MusicCloudStateEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.musiccloud.bean.PlaylistCloudItem;
import com.zaltatro.android.musiccloud.bean.SongCloudItem;
import com.zaltatro.android.musiccloud.collection.CloudStateCollector;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.scan.ScanFilterUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.IMusicCloudService;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MusicCloudManager extends IMusicCloudService.Stub.BaseBinder {
  /**
   * volatile so that getInstance's unlocked first check never sees a partly built instance.
   */
  private static volatile MusicCloudManager instance = null;
  /**
   * Static, but assigned by the constructor. The notify methods walk it under the class lock, and
   * notifyListenersOnFinish empties it, so each listener added by requestSync hears at most one
   * finish.
   */
  private static ArrayList<MusicCloudListener> listeners = null; // 监听器列表
  /**
   * Starts true, so the first cached loadUploadFiles call resets pending rows in the DB exactly
   * once for this instance.
   */
  private boolean needRefresh = true;
  /**
   * Holds ids written as decimal strings next to raw hashes. No method here saves it, so it lasts
   * only for the life of the instance.
   */
  private HashSet<String> uploadBlockedKeys = new HashSet<>();
  /**
   * Stays null until loadCanUploadCache runs. getCanUploadCount, setCanUploadCount,
   * clearCanUploadCounts and getTotalCanUpload dereference it without a check.
   */
  private HashMap<Integer, Integer> canUploadCounts = null;
  private HashMap<Integer, Integer> uploadCounts = new HashMap<>();
  /**
   * Both upload maps are replaced whole by rebuildUploadIndexes, never edited in place, so a
   * reader sees either the old pair or the new pair.
   */
  private ConcurrentMap<Long, MusicCloudUploadFile> uploadFilesById = null;
  private ConcurrentMap<String, MusicCloudUploadFile> uploadFilesByKey = null;
  /**
   * Most writers build a new list and swap it in, locking the list object that is current at that
   * moment. addUploadFiles instead appends to the current list.
   */
  private ArrayList<MusicCloudUploadFile> uploadFiles; // 上传文件列表
  /**
   * In both cannot-upload sets, null means "not loaded for this user". The add, remove and
   * contains methods then do nothing or return false, and loadCannotUploadCache only fills a set
   * that is null.
   */
  private HashSet<String> cannotUploadLocalKeys = null; // 无法上传的本地文件列表
  /**
   * Mixed element types: a music id above 0 is stored as a Long, otherwise the hash is stored as a
   * String.
   */
  private HashSet<Object> cannotUploadIds = null; // 无法上传的文件列表 ID
  private CloudSyncSettings cloudSetting;
  private boolean paused = false;
  private boolean uploadEnabled = false;
  private long userId;
  private ArrayList<MusicCloudFile> cloudFiles; // 云音乐文件列表
  /**
   * Filled by rebuildIndexes with each file's cloud hash as the key.
   */
  private HashMap<String, MusicCloudFile> filesByName; // 云音乐文件列表(云端Hash)
  private HashMap<Long, MusicCloudFile> filesById; // 云音乐文件列表(ID)
  /**
   * Keyed by the file hash, or by the cloud hash when the file hash is empty.
   */
  private HashMap<String, MusicCloudFile> filesByHash; // 云音乐文件列表(Hash)
  /**
   * Only files whose server id is above 0 appear here, so a lookup with 0 or a negative id never
   * finds anything.
   */
  private HashMap<Long, MusicCloudFile> filesByServerId; // 云音乐文件列表(服务端ID)
  private MusicUploadSysBroadCast sysReceiver;
  private UserActionReceiver userReceiver;
  /**
   * Set and cleared by PlayerStateCallback; while it is true, another sync only sends onSyncStop
   * and returns.
   */
  private boolean syncing = false;
  private boolean manualSyncDone = false;
  /**
   * -1 means unknown. setMusicCloudState writes it only while it is -1 and the config mode is 4,
   * and getMusicCloudState puts it back to -1 in any other mode.
   */
  private int musicCloudState = -1; // 云音乐状态
  
  /**
   * Holds the manager only weakly, so the registered receiver does not keep the manager alive. On
   * logout it saves the per-user caches, on VIP purchase it resyncs, and on login it loads the
   * caches for the new user.
   */
  private static  class UserActionReceiver extends BroadcastReceiver {
    private WeakReference<MusicCloudManager> managerRef;

    public UserActionReceiver(MusicCloudManager manager) {
      this.managerRef = new WeakReference<>(manager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The manager has been collected, so there is nothing to update.
      if (managerRef.get() == null)
        return;

      DebugLog.d("MusicCloudManager", "receive action :" + action);
      if ("com.zaltatro.android.user_logout".equals(action)) {
        // The saves use the userId still held from the previous login; the login branch replaces
        // it only when the next user signs in.
        MusicCloudManager.getInstance().saveCanUploadCache(managerRef.get().userId);
        MusicCloudManager.getInstance().saveCannotUploadIds(managerRef.get().userId);
        MusicCloudManager.getInstance().saveCannotUploadLocalCache(managerRef.get().userId);
        // Setting the sets to null lets loadCannotUploadCache load them again on the next login,
        // because it only loads a set that is null.
        managerRef.get().clearCannotUploadSets();
        managerRef.get().setSyncing(false);
        // The placeholder event is posted on logout and on VIP purchase, so subscribers can
        // refresh their views.
        EventBus.getDefault().post(new CloudPlaceholder());
      } else if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
        EventBus.getDefault().post(new CloudPlaceholder());
        // runSyncNow runs synchronously, so it is handed to the background executor to keep it off
        // the broadcast thread.
        BackgroundExecutor.getInstance().execute(new VipStateRefreshTask());
      } else if ("com.zaltatro.android.user_login_success".equals(action)) {
        // userId must be set before the loaders run, because their storage keys are built from the
        // id they are given.
        managerRef.get().userId = UserPrefs.getValidUserId();
        managerRef.get().loadCacheAsync(managerRef.get().userId);
        managerRef.get().loadCannotUploadCache(managerRef.get().userId);
      }
    }
  }

  /**
   * 云音乐同步的监听器
   */
  public interface MusicCloudListener {
    public void onSyncStart();

    public void onSyncStop();

    public void onSyncFinish(boolean success);
  }

  /**
   * Private; only getInstance calls it. The maps and lists are created before the receivers and
   * the EventBus registration, so nothing can arrive while they are still null. If a user is
   * already signed in, that user's caches are loaded straight away.
   */
  private MusicCloudManager() {
    this.listeners = new ArrayList<>();
    this.cloudFiles = new ArrayList<>();
    this.filesById = new HashMap<Long, MusicCloudFile>();
    this.filesByServerId = new HashMap<>();
    this.filesByName = new HashMap<String, MusicCloudFile>();
    this.filesByHash = new HashMap<String, MusicCloudFile>();
    this.uploadFiles = new ArrayList<>();
    this.uploadFilesById = new ConcurrentHashMap<>();
    this.uploadFilesByKey = new ConcurrentHashMap<>();
    this.userReceiver = new UserActionReceiver(this);
    registerReceivers();
    // Registration is what makes EventBus deliver CloudChangeEvent to onEventBackgroundThread.
    EventBus.getDefault().register(this);
    if (UserPrefs.hasValidUser()) {
      userId = UserPrefs.getValidUserId();
      loadCacheAsync(userId);
      loadCannotUploadCache(userId);
    }
  }

  /**
   * Empties the file lists, the upload lists, their maps and the listeners. The cannot-upload
   * sets, counts, settings, flags and userId are left as they are.
   */
  public void clearCaches() {
    listeners.clear();
    cloudFiles.clear();
    filesById.clear();
    filesByServerId.clear();
    filesByName.clear();
    filesByHash.clear();
    uploadFilesById.clear();
    uploadFilesByKey.clear();
    uploadFiles.clear();
  }

  /**
   * Double-checked locking: the synchronized block runs only while no instance exists, and the
   * second check stops two threads that both saw null from each building one.
   */
  public static MusicCloudManager getInstance() {
    if (instance == null) {
      synchronized (MusicCloudManager.class) {
        if (instance == null) {
          instance = new MusicCloudManager();
          DebugLog.print("", "service : " + instance.hashCode());
        }
      }
    }
    return instance;
  }

  /**
   * 申请同步数据，并将监听器加入监听列表
   */
  public void requestSync(MusicCloudListener listener, final int type) {
    if (getConfigMode() == 2)
      return;
    if (listener != null) {
      listeners.add(listener);
    }
    PlayerStateCallback checker = new PlayerStateCallback();
    checker.setSyncType(type);
    BackgroundExecutor.getInstance().execute(checker);
  }

  /**
   * Runs the sync on the calling thread. manualSyncDone becomes true even when the run only sent
   * onSyncStop because another sync was already under way.
   */
  public void runSyncNow(final int type) {
    if (getConfigMode() == 2)
      return;
    Runnable checker = new PlayerStateCallback();
    ((PlayerStateCallback) checker).setSyncType(type);
    checker.run();
    manualSyncDone = true;
  }

  /**
   * 判断云服务是否可用
   */
  public boolean isServiceAvailable() {
    int mode = getConfigMode();
    if (mode == 1 || mode == 2) {
      return false;
    }
    return true;
  }

  /**
   * 异步检查并设置云音乐状态
   */
  public void updateMusicCloudState() {
    // Runs on the computation scheduler and returns at once. The result only matters the first
    // time, because setMusicCloudState ignores calls unless the state is -1 and the mode is 4.
    Observable.just((Object) null)
        .subscribeOn(Schedulers.computation())
        .map(new Func1<Object, Object>() {
          @Override
          public Object call(Object param) {
            // getFileCount may read the DB, so a non-empty stored list decides "has cloud music"
            // without running the collector.
            if (MusicCloudManager.getInstance().getFileCount() > 0) {
              MusicCloudManager.getInstance().setMusicCloudState(1);
            } else {
              // With no stored files, the collector decides. A result with state 1 and count 3
              // gives 1; state 1 with count 0 gives 0; any other state gives 0.
              CloudStateCollector collector = new CloudStateCollector();
              CloudStateCollector.Result result = collector.collect();
              if (result.state == 1) {
                if (result.count > 0) {
                  MusicCloudManager.getInstance().setMusicCloudState(1);
                } else {
                  MusicCloudManager.getInstance().setMusicCloudState(0);
                }
              } else {
                MusicCloudManager.getInstance().setMusicCloudState(0);
              }
            }
            return null;
          }
        }).subscribe();
  }

  public void reloadFiles() {
    loadFiles(true);
  }

  public ArrayList<MusicCloudFile> loadFiles(boolean cache) {
    return loadFilesByKeyword(cache, "");
  }

  /**
   * With cache true the list is read from the DB and all four maps are rebuilt from it. With a
   * non-empty keyword, the maps used by the contains and get methods then hold only the files that
   * matched. With cache false the current list is returned unchanged.
   */
  public ArrayList<MusicCloudFile> loadFilesByKeyword(boolean cache, String keyword) {
    if (cache) {
      cloudFiles = MusicCloudDao.getUploadedFilesFor(keyword);
      rebuildIndexes();
    }
    return cloudFiles;
  }

  /**
   * When the list is empty it is re-read from the DB but the maps are not rebuilt, so lookups can
   * stay empty even while this returns a count.
   */
  public int getFileCount() {
    if (cloudFiles == null || cloudFiles.size() == 0) {
      cloudFiles = MusicCloudDao.getUploadedFiles();
    }
    return cloudFiles.size();
  }

  /**
   * 将返回的云文件列表保存至MusicCloudManager
   */
  public void setFiles(ArrayList<MusicCloudFile> files) {
    cloudFiles = files;
    rebuildIndexes();
  }

  public int getDailyUploadCount() {
    return PreferenceManager2.getInstance().getDailyUploadCount();
  }

  public void setDailyUploadCount(int dailyUploadCount) {
    PreferenceManager2.getInstance().setDailyUploadCount(dailyUploadCount);
  }

  public int getUploadSize() {
    return PreferenceManager2.getInstance().getUploadSize();
  }

  public void setUploadSize(int size) {
    PreferenceManager2.getInstance().setUploadSize(size);
  }

  /**
   * Drops every unfinished upload, from the DB and from memory, then posts a change event of type
   * 6 so subscribers refresh.
   */
  public void resetUploadState() {
    MusicCloudDao.deleteAllUnfinished();
    synchronized (uploadFiles) {
      uploadFiles.clear();
    }
    rebuildUploadIndexes();
    CloudChangeEvent e = new CloudChangeEvent();
    e.type = 6;
    EventBus.getDefault().post(e);
  }

  /**
   * Copies the arguments into a new info object: id becomes the server id, fid the file id,
   * cloudMd5 the cloud hash, and hash the source hash.
   */
  public MusicCloudInfo buildMusicCloudInfo(long id, long fid, String cloudMd5, long ts, int quality, String audioId, String hash) {
    MusicCloudInfo cloudInfo = new MusicCloudInfo();
    cloudInfo.setCloudHash(cloudMd5);
    cloudInfo.setTimestamp(ts);
    cloudInfo.setServerId(id);
    cloudInfo.setFileId(fid);
    cloudInfo.setQuality(quality);
    cloudInfo.setAudioId(audioId);
    cloudInfo.setSourceHash(hash);
    return cloudInfo;
  }

  /**
   * Deletes the file's upload row, then removes the first in-memory entry that isSameUploadFile
   * matches, swaps in the new list, rebuilds the maps and posts a change event of type 5. Returns
   * the DAO's result unchanged.
   */
  public int addUploadFile(MusicCloudUploadFile file) {
    int id = MusicCloudDao.deleteUploadFile(file, true);
    // 删除重复的
    ArrayList<MusicCloudUploadFile> files = uploadFiles.isEmpty() ? MusicCloudDao.getUnfinishedUploads()
        : new ArrayList<>(uploadFiles);
    Iterator<MusicCloudUploadFile> it = files.listIterator();
    while (it.hasNext()) {
      if (isSameUploadFile(file, it.next())) {
        it.remove();
        // Only the first entry that matches is removed; later duplicates stay.
        break;
      }
    }
    synchronized (uploadFiles) {
      uploadFiles = files;
    }
    rebuildUploadIndexes();
    CloudChangeEvent e = new CloudChangeEvent();
    e.type = 5;
    EventBus.getDefault().post(e);
    return id;
  }

  /**
   * Deletes the given files from the DB, then removes the in-memory entries by id alone.
   */
  public void removeUploadFiles(List<MusicCloudUploadFile> files) {
    MusicCloudDao.deleteNotUploaded(files);
    ArrayList<MusicCloudUploadFile> uploadFileTmps = uploadFiles.isEmpty() ? MusicCloudDao.getUnfinishedUploads()
        : new ArrayList<>(uploadFiles);
    // Matching is by id only: if files holds ids 5 and 9, every in-memory entry with id 5 or 9 is
    // dropped, whatever its path or hash.
    Map<Long, MusicCloudUploadFile> uploadKeys = new HashMap<>();
    for (MusicCloudUploadFile file : files) {
      uploadKeys.put(file.getId(), file);
    }
    Iterator<MusicCloudUploadFile> it = uploadFileTmps.listIterator();
    while (it.hasNext()) {
      MusicCloudUploadFile file = it.next();
      if (uploadKeys.containsKey(file.getId())) {
        it.remove();
      }
    }
    synchronized (uploadFiles) {
      uploadFiles = uploadFileTmps;
    }
    rebuildUploadIndexes();
  }

  public long getLastUploadTime() {
    return PreferenceManager2.getInstance().getLastUploadTime();
  }

  public void setLastUploadTime(long ts) {
    PreferenceManager2.getInstance().setLastUploadTime(ts);
  }

  public long getTotalSize() {
    return PreferenceManager2.getInstance().getTotalSize();
  }

  public void setTotalSize(long total) {
    PreferenceManager2.getInstance().setTotalSize(total);
  }

  public long getUsedSize() {
    return PreferenceManager2.getInstance().getUsedSize();
  }

  public void setUsedSize(long l) {
    PreferenceManager2.getInstance().setUsedSize(l);
  }

  public long getCloudQuota() {
    return PreferenceManager2.getInstance().getCloudQuota();
  }

  public void setCloudQuota(long quota) {
    PreferenceManager2.getInstance().setCloudQuota(quota);
  }

  public long getAvailableSpace() {
    return PreferenceManager2.getInstance().getAvailableSpace();
  }

  public void setAvailableSpace(long available) {
    PreferenceManager2.getInstance().setAvailableSpace(available);
  }

  /** The state of the cloud sync as PreferenceManager2 keeps it ("syncState", set by setSyncState): 0 while none is under way. */
  public static int getSyncState() {
    return PreferenceManager2.getInstance().getInt("syncState", 0);
  }

  public void setSyncTimestamp(long timestamp) {
    PreferenceManager2.getInstance().setSyncTimestamp(timestamp);
  }

  /**
   * A stored value of 0 or more is returned as it is. A negative value falls back to
   * getTotalSize() minus getLastUploadTime().
   */
  public long getRemainingQuota() {
    long quota = PreferenceManager2.getInstance().getRemainingQuota();
    if (quota >= 0)
      return quota;
    return getTotalSize() - getLastUploadTime();
  }

  @Deprecated
  public boolean containsCloudFileById(long id) {
    if (getUploadSize() == 0)
      return false;
    if (id <= 0)
      return false;
    if (filesById.size() == 0) {
      loadFiles(true);
    }
    return filesById.containsKey(id);
  }

  /**
   * Loads the files when the id map is empty, but only answers true for a positive id found in the
   * server-id map.
   */
  public boolean containsServerId(long id) {
    if (getUploadSize() == 0)
      return false;
    if (filesById.size() == 0) {
      loadFiles(true);
    }
    if (id > 0)
      return filesByServerId.containsKey(id);
    return false;
  }

  /**
   * fid must be above 0 even when id decides the answer. For example, id 7 with fid 0 gives false;
   * id 7 with fid 3 looks up 7 in the server-id map; id 0 with fid 3 looks up 3 in the id map.
   */
  public boolean containsCloudFile(long id, long fid) {
    if (getUploadSize() == 0)
      return false;
    if (fid <= 0)
      return false;
    if (filesById.size() == 0) {
      loadFiles(true);
    }
    if (id > 0)
      return filesByServerId.containsKey(id);
    return filesById.containsKey(fid);
  }

  @Override
  public boolean containsCloudFileByKey(long id, String key) {
    if (getUploadSize() == 0)
      return false;
    if (id <= 0 && TextUtils.isEmpty(key)) {
      return false;
    }
    if (filesByName.size() == 0) {
      loadFiles(true);
    }
    if (id > 0)
      return filesByServerId.containsKey(id);
    return filesByName.containsKey(key);
  }

  /**
   * Does not load files; an empty map simply gives null.
   */
  public MusicCloudFile getCloudFileByServerId(long id) {
    return filesByServerId.get(id);
  }

  /**
   * fid is looked up in the server-id map and gid in the id map, with fid taking priority when it
   * is positive. Nothing is loaded first.
   */
  public MusicCloudFile getCloudFileById(long fid, long gid) {
    if (fid <= 0 && gid <= 0)
      return null;
    if (fid > 0)
      return filesByServerId.get(fid);
    return filesById.get(gid);
  }

  /** A song is in the user's cloud: the cloud holds a file of its cloud (server) id or its music id. */
  public boolean isCloudMusic(long cloudId, long musicId) {
    return getCloudFileById(cloudId, musicId) != null;
  }

  /**
   * Same choice as getCloudFileById, except the second lookup uses the cloud-hash key map.
   */
  public MusicCloudFile getCloudFileByKey(long id, String key) {
    if (id <= 0 && TextUtils.isEmpty(key))
      return null;
    if (id > 0)
      return filesByServerId.get(id);
    return filesByName.get(key);
  }

  /**
   * 获取云音乐的状态
   * @return 云音乐的状态，未知时返回 -1
   */
  public int getMusicCloudState() {
    // In any mode other than 4 the state is put back to -1 on every read, which lets a later
    // switch to mode 4 accept a fresh setMusicCloudState.
    if (MusicCloudManager.getConfigMode() == 4) {
    } else {
      musicCloudState = -1;
    }
    return musicCloudState;
  }

  /**
   * 设置云音乐的状态
   * @param state 云音乐的状态，1 表示有云音乐，0 表示没有
   */
  public void setMusicCloudState(int state) {
    // Only the first call while the state is -1 takes effect, and only in mode 4. If the cloud
    // mode is forced, 1 is stored whatever the argument is. For example, from -1 a call with 0
    // stores 0 and posts false; a later call with 1 is ignored until a read outside mode 4 resets
    // the state.
    if (MusicCloudManager.getConfigMode() == 4) {
    } else {
      return;
    }
    if (musicCloudState == -1) {
      if (MusicCloudHelper.isCloudModeForced()) {
        musicCloudState = 1;
      } else {
        musicCloudState = state;
      }
      if (DebugLog.isDebug)
        DebugLog.print("wenli_mcloud", "set musiccloud state " + state);
      EventBus.getDefault().post(new MusicCloudStateEvent(musicCloudState == 1));
    }
  }

  @Override
  public MusicCloudInfo getCloudInfoByKey(String songHash) {
    // Looks up filesByName, so songHash must be a cloud hash. Before returning, it puts the stored
    // file's file id onto its cloud info. It does not load files, so it returns null while the
    // maps are empty.
    MusicCloudFile file = filesByName.get(songHash);
    if (file == null) {
      return null;
    }
    file.getCloudInfo().setFileId(file.getFileId());
    return file.getCloudInfo();
  }

  @Override
  public MusicCloudInfo getCloudInfoById(long songId) {
    // Same as getCloudInfoByKey, but looks the song up by its id in the id map.
    MusicCloudFile file = filesById.get(songId);
    if (file == null) {
      return null;
    }
    file.getCloudInfo().setFileId(file.getFileId());
    return file.getCloudInfo();
  }

  public boolean isSyncing() {
    return syncing;
  }

  public void setSyncing(boolean syncing) {
    this.syncing = syncing;
  }

  public void setCloudMode(int mode) {
    PreferenceManager2.getInstance().setCloudMode(mode);
  }

  public void setMaxUploadSize(long maxUpload) {
    PreferenceManager2.getInstance().setMaxUploadSize(maxUpload);
  }

  public void setMinFreeSpace(long minFreeSpace) {
    PreferenceManager2.getInstance().setMinFreeSpace(minFreeSpace);
  }

  public void setUploadPeriod(long uploadPeriod) {
    PreferenceManager2.getInstance().setUploadPeriod(uploadPeriod);
  }

  public long getMaxDownloadSize() {
    return PreferenceManager2.getInstance().getMaxDownloadSize();
  }

  public int getNetworkType() {
    return PreferenceManager2.getInstance().getNetworkType();
  }

  public long getWifiQuota() {
    return PreferenceManager2.getInstance().getWifiQuota();
  }

  public long getMobileQuota() {
    return PreferenceManager2.getInstance().getMobileQuota();
  }

  /**
   * 根据网络类型选择对应的值，类型未知时返回总空间
   */
  public long getSelectedStorageSize() {
    int netType = getNetworkType();
    if (netType == 1) {
      return getWifiQuota();
    } else if (netType == 0) {
      return getMaxDownloadSize();
    } else if (netType == 2) {
      return getMobileQuota();
    } else {
      return getTotalSize();
    }
  }

  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  /**
   * The three notify methods hold the class lock while calling listeners, so a listener that
   * blocks also blocks requestSync's other notifications. Callbacks run on whichever thread is
   * running the sync.
   */
  public static void notifyListenersOnStart() {
    synchronized (MusicCloudManager.class) {
      for (MusicCloudListener listener : listeners) {
        if (listener != null) {
          listener.onSyncStart();
        }
      }
    }
  }

  public static void notifyListenersOnStop() {
    synchronized (MusicCloudManager.class) {
      for (MusicCloudListener listener : listeners) {
        if (listener != null) {
          listener.onSyncStop();
        }
      }
    }
  }

  /**
   * Emptying the list after notifying means listeners must register again through requestSync for
   * the next sync.
   */
  public static void notifyListenersOnFinish(boolean isSuccess) {
    synchronized (MusicCloudManager.class) {
      for (MusicCloudListener listener : listeners) {
        if (listener != null) {
          listener.onSyncFinish(isSuccess);
        }
      }
      listeners.clear();
    }
  }

  /**
   * Splits the files into those that already have a local music row and those that do not. The
   * unmatched ones are inserted as new rows and the matched ones are updated. removeAll can drop
   * the matched entries because matchExistingFiles returns the same instances.
   */
  private void deleteFromDb(ArrayList<MusicCloudFile> newFiles) {
    ArrayList<MusicCloudFile> mcFiles = new ArrayList<>(newFiles);
    ArrayList<MusicCloudFile> files = matchExistingFiles(mcFiles);
    mcFiles.removeAll(files);

    // 本地未匹配到的
    KGMusicDao.insertMusics(mcFiles);
    // 本地已匹配到的
    KGMusicDao.updateMusics(files, false);
  }

  /**
   * Changes the given files: each match gets its local id through setId. A file with a server id
   * above 0 is matched only by server id; any other file is matched by hash key, and a local id
   * must be 0 or more. For example, a file with server id 0 whose key maps to local id 8 gets id
   * 8.
   */
  private static ArrayList<MusicCloudFile> matchExistingFiles(List<MusicCloudFile> mcFiles) {
    ArrayList<MusicCloudFile> fileMatches = new ArrayList<>();
    fileMatches.addAll(mcFiles);
    Iterator<MusicCloudFile> iter = fileMatches.iterator();
    HashMap<String, Long> localIdsByKey = KGMusicDao.queryIdsByHashKeys(KGMusicDao.collectHashKeys(fileMatches), true);
    HashMap<Long, Long> localIdsByServerId = KGMusicDao.queryIdsByServerIds(KGMusicDao.collectServerIds(mcFiles));
    ArrayList<MusicCloudFile> files = new ArrayList<>();
    // 寻找本地匹配
    while (iter.hasNext()) {
      MusicCloudFile file = iter.next();
      String key = file.getHashKey();
      long serverId = file.getServerId();
      if (serverId > 0) {
        if (localIdsByServerId != null && localIdsByServerId.containsKey(serverId)) {
          file.setId(localIdsByServerId.get(serverId));
          files.add(file);
        }
      } else {
        if (localIdsByKey != null) {
          Long localId = localIdsByKey.get(key);
          if (localId != null && localId >= 0) {
            file.setId(localId);
            files.add(file);
          }
        }
      }
    }
    return files;
  }

  /**
   * Synchronized on the manager so two refreshes do not interleave. The music rows are written
   * first so that updateFileDb can find local ids for every file.
   */
  public synchronized void refreshFiles(ArrayList<MusicCloudFile> newFiles) {
    deleteFromDb(newFiles);
    updateFileDb(newFiles); // 将本地相关文件匹配ID后更新到数据库
  }

  /**
   * Order matters: the ids are matched first, then the old uploaded rows are read, deleted and
   * replaced by the new list, and only then is the hook called with both lists.
   */
  private void updateFileDb(ArrayList<MusicCloudFile> newFiles) {
    matchFileIds(newFiles);
    ArrayList<MusicCloudFile> oldFiles = MusicCloudDao.getUploadedFiles();
    updateDbFiles(oldFiles, newFiles);
    onFilesUpdated(oldFiles, newFiles); // 空实现
  }

  /**
   * 匹配本地新匹配文件的Id
   */
  private void matchFileIds(ArrayList<MusicCloudFile> newFiles) {
    if (newFiles.size() > 0) {
      HashMap<String, Long> localIdsByKey = KGMusicDao.queryIdsByHashKeys(KGMusicDao.collectHashKeys(newFiles), true);
      HashMap<Long, Long> localIdsByServerId = KGMusicDao.queryIdsByServerIds(KGMusicDao.collectServerIds(newFiles));
      ArrayList<MusicCloudFile> shadowFiles = new ArrayList<>(); // 本地未匹配到的文件
      for (MusicCloudFile file : newFiles) {
        String key = file.getHashKey();
        String fileHash = file.getCloudHash();
        long serverId = file.getServerId();
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(fileHash)) {
          continue;
        } else {
          // A positive server id decides alone; the hash keys are not tried for such a file.
          if (serverId > 0) {
            if (localIdsByServerId != null && localIdsByServerId.containsKey(serverId)) {
              file.setId(localIdsByServerId.get(serverId));
            } else {
              shadowFiles.add(file);
            }
          } else {
            if (localIdsByKey != null && localIdsByKey.containsKey(key)) {
              file.setId(localIdsByKey.get(key));
            } else if (localIdsByKey != null && localIdsByKey.containsKey(fileHash)) {
              file.setId(localIdsByKey.get(fileHash));
            } else {
              shadowFiles.add(file);
            }
          }
        }
      }
      // 未匹配到的二次匹配
      int shadowSize = shadowFiles.size();
      if (shadowSize > 0) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < shadowSize; i++) {
          String name = shadowFiles.get(i).getHashKey();
          if (TextUtils.isEmpty(name)) {
            name = shadowFiles.get(i).getCloudHash();
          }
          keys.add(name);
        }
        // Inserting rows for the unmatched files is what lets the repeated query below return ids
        // for them.
        deleteFromDb(shadowFiles);
        // Both maps are queried again over the whole input list, so the rows inserted just above
        // are now included.
        localIdsByKey = KGMusicDao.queryIdsByHashKeys(KGMusicDao.collectHashKeys(newFiles), true);
        localIdsByServerId = KGMusicDao.queryIdsByServerIds(KGMusicDao.collectServerIds(newFiles));
        for (MusicCloudFile file : shadowFiles) {
          String key = file.getHashKey();
          String fileHash = file.getCloudHash();
          long serverId = file.getServerId();
          if (TextUtils.isEmpty(key) && TextUtils.isEmpty(fileHash)) {
            continue;
          } else {
            if (serverId > 0) {
              if (localIdsByServerId != null && localIdsByServerId.containsKey(serverId)) {
                file.setId(localIdsByServerId.get(serverId));
              }
            } else {
              if (localIdsByKey != null && localIdsByKey.containsKey(key)) {
                file.setId(localIdsByKey.get(key));
              } else if (localIdsByKey != null && localIdsByKey.containsKey(fileHash)) {
                file.setId(localIdsByKey.get(fileHash));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Deletes every old row by cloud id, then inserts the new list. The ids are joined as, for
   * example, cloud ids 4, 0 and 9 giving "4,0,9" (0 is kept because the test is 0 or more), with
   * the trailing comma cut off.
   */
  public void updateDbFiles(ArrayList<MusicCloudFile> oldFiles, ArrayList<MusicCloudFile> newFiles) {
    if (oldFiles.size() > 0) {
      StringBuilder fids = new StringBuilder();
      for (MusicCloudFile file : oldFiles) {
        if (file != null && file.getCloudId() >= 0) {
          fids.append(file.getCloudId());
          fids.append(",");
        }
      }
      String delIds = fids.substring(0, fids.length() - 1);
      MusicCloudDao.deleteByCloudFileIds(delIds);
    }
    if (newFiles.size() > 0) {
      MusicCloudDao.insertFiles(newFiles);
    }
  }

  /**
   * Deletes the rows that carry this file's cloud id and returns the DAO's count.
   */
  public int deleteCloudFile(MusicCloudFile file) {
    return MusicCloudDao.deleteByCloudFileIds(String.valueOf(file.getCloudId()));
  }

  public int removeCloudFileFromDb(MusicCloudFile file) {
    return MusicCloudDao.deleteSameSong(file);
  }

  /**
   * With greenrobot EventBus, this method name means delivery happens on a background thread. Only
   * type 3 reloads the files and maps; other types are ignored here.
   */
  public void onEventBackgroundThread(CloudChangeEvent e) {
    if (e.type != 3)
      return;
    loadFiles(true);
  }

  /**
   * 构建索引
   */
  private void rebuildIndexes() {
    synchronized (this) {
      filesById.clear();
      filesByName.clear();
      filesByHash.clear();
      filesByServerId.clear();
      ArrayList<MusicCloudFile> files = new ArrayList<>(cloudFiles);
      for (MusicCloudFile file : files) {
        if (file != null && file.getId() > 0) {
          filesByName.put(file.getCloudHash(), file);
          filesById.put(file.getId(), file);
          if (file.getServerId() > 0)
            filesByServerId.put(file.getServerId(), file);
          if (!TextUtils.isEmpty(file.getFileHash())) {
            filesByHash.put(file.getFileHash(), file);
          } else {
            filesByHash.put(file.getCloudHash(), file);
          }
        }
      }
    }
  }

  /**
   * Loads files when the maps are empty, and binds cloud info onto the song when it is found.
   */
  public boolean isInCloud(KGMusic music) {
    return isCloudMusic(music, true, true);
  }

  @Override
  public boolean isInCloudWithCheck(KGMusic music, boolean check) {
    return isCloudMusic(music, check, true);
  }

  /**
   * Binds cloud info but never loads, so it returns false while the maps are still empty.
   */
  public boolean isInCloudNoLoad(KGMusic music) {
    return isCloudMusic(music, true, false);
  }

  /**
   * 判断歌曲是否在云端，需要时为尚未绑定云信息的歌曲绑定云信息
   */
  public boolean isCloudMusic(KGMusic music, boolean bindCloudInfo, boolean loadCloudFile) {
    if (getUploadSize() == 0)
      return false;
    if (filesById.size() == 0 && loadCloudFile) {
      loadFiles(true);
    }
    if (music != null) {
      long serverId;
      long localId;
      String key;
      if (music instanceof LocalMusic) {
        serverId = LocalMusicHelper.getId((LocalMusic) music);
        localId = LocalMusicHelper.getServerId((LocalMusic) music);
        key = LocalMusicHelper.getLocalKey((LocalMusic) music);
      } else {
        serverId = music.getId();
        localId = music.getServerId();
        key = music.getHashKey();
      }
      // Fails fast when neither id is positive and the key has no cloud-hash entry.
      if (serverId <= 0 && localId <= 0 && !filesByName.containsKey(key))
        return false;
      boolean exist = false;
      // The state records which map matched, so that binding below reads the file from that same
      // map.
      int state = 0; // 0 未找到，1 根据服务端 ID 查到，2 根据 ID 查到，3 根据 key 查到
      if (filesByServerId.containsKey(localId)) {
        exist = true;
        state = 1;
      } else if (localId <= 0 && filesById.containsKey(serverId)) {
        exist = true;
        state = 2;
      } else if (localId <= 0 && filesByName.containsKey(key)) {
        exist = true;
        state = 3;
      }
      // Songs that already carry cloud info are not bound again; the answer still depends on
      // state.
      if (exist && music.getCloudInfo() == null && bindCloudInfo) { // 只绑定尚未带云信息的歌曲
        MusicCloudFile mcFile = null;
        if (filesByServerId.containsKey(localId) && state == 1) {
          mcFile = filesByServerId.get(localId);
        } else if (filesById.containsKey(serverId) && state == 2) {
          mcFile = filesById.get(serverId);
        } else if (filesByName.containsKey(key) && state == 3) {
          mcFile = filesByName.get(key);
        }
        if (mcFile != null) {
          MusicCloudHelper.bindCloudInfo(mcFile, music);
        } else {
          return false;
        }
      }
      if (DebugLog.isDebug)
        DebugLog.print("", music.getDisplayName() + "  " + state);
      return state > 0;
    }
    return false;
  }

  /**
   * 判断本地文件是否可能已经在云音乐中
   * @param music 本地文件
   * @return boolean
   */
  public boolean isLocalMusicInCloud(LocalMusic music) {
    return isLocalMusicInCloudWithCheck(music, true);
  }

  /**
   * The cloud file must have the same quality as the local file. For example, a cloud entry with
   * quality 2 and a local file with quality 1 gives false. When localId is positive, only the
   * server-id map is used. Otherwise the id map is tried, then the file hash, and a file-hash
   * match returns true without comparing quality.
   */
  public boolean isLocalMusicInCloudWithCheck(LocalMusic music, boolean load) {
    if (getUploadSize() == 0)
      return false;
    if (filesById.size() == 0 && load) {
      loadFiles(true);
    }
    if (music != null) {
      long localId = LocalMusicHelper.getServerId(music);
      long serverId = LocalMusicHelper.getId(music);
      KGFile localKGFile = music.getKGFile();
      if (localId > 0) {
        if (filesByServerId.containsKey(localId)) {
          MusicCloudFile mcFile = filesByServerId.get(localId);
          if (mcFile != null && localKGFile != null) {
            return mcFile.getQuality() == localKGFile.getQuality();
          }
        }
      } else {
        // If this entry exists but the local KGFile is null, the method continues to the file-hash
        // check, which also needs the KGFile, so it returns false.
        if (filesById.containsKey(serverId)) {
          MusicCloudFile mcFile = filesById.get(serverId);
          if (mcFile != null && localKGFile != null) {
            return mcFile.getQuality() == localKGFile.getQuality();
          }
        }
        if (localKGFile != null) {
          String fileHash = localKGFile.getFileHash();
          if (!TextUtils.isEmpty(fileHash) && filesByHash.containsKey(fileHash)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * isInCloud may load files and bind cloud info. A new info object is then built from the id map
   * entry for music.getId(). It stays null when the song matched only through the server-id or key
   * map.
   */
  public MusicCloudInfo getCloudInfo(KGMusic music) {
    if (music == null)
      return null;
    MusicCloudInfo musicCloudInfo = null;
    boolean incloud = false;
    if (isInCloud(music)) {
      incloud = true;
    }
    if (!incloud)
      return null;
    MusicCloudFile file = filesById.get(music.getId());
    if (file != null) {
      musicCloudInfo = new MusicCloudInfo();
      musicCloudInfo.setServerId(file.getServerId());
      musicCloudInfo.setCloudHash(file.getCloudHash());
      musicCloudInfo.setFileId(file.getFileId());
      musicCloudInfo.setTimestamp(file.getTimestamp());
      musicCloudInfo.setQuality(file.getQuality());
      musicCloudInfo.setAudioId(String.valueOf(file.getAudioId()));
      musicCloudInfo.setSourceHash(file.getSourceHash());
    }
    return musicCloudInfo;
  }

  /**
   * Unlike the other upload writers, this inserts into the DB and appends to the current list in
   * place, then rebuilds the maps and posts a change event.
   */
  public void addUploadFiles(ArrayList<MusicCloudUploadFile> files) {
    MusicCloudDao.batchInsertUploadFiles(files);
    uploadFiles.addAll(files);
    rebuildUploadIndexes();
    CloudChangeEvent event = new CloudChangeEvent();
    event.type = 0;
    EventBus.getDefault().post(new CloudChangeEvent());
  }

  /**
   * Clears the upload state in the DB, then clears the token and sizes on the first in-memory
   * entry with the same path. The copy is shallow, so that entry is the one held in uploadFiles.
   * When uploadFiles is empty, the entries come from the DB and the copy is thrown away.
   */
  public void resetFileState(MusicCloudUploadFile file) {
    List<MusicCloudUploadFile> resetFiles = new ArrayList<>();
    resetFiles.add(file);
    MusicCloudDao.resetUploadInfo(resetFiles);
    ArrayList<MusicCloudUploadFile> uploadFileTmps = uploadFiles.isEmpty() ? MusicCloudDao.getUnfinishedUploads()
        : new ArrayList<>(uploadFiles);
    for (MusicCloudUploadFile musicCloudUploadFile : uploadFileTmps) {
      if (musicCloudUploadFile.getUploadPath().equals(file.getUploadPath())) {
        musicCloudUploadFile.setUploadToken("");
        musicCloudUploadFile.setUploadedSize(0L);
        musicCloudUploadFile.setUploadTotalSize(0L);
        break;
      }
    }
  }

  /**
   * Writes to the DB, merges the change into every in-memory entry that isSameUploadFile matches,
   * drops entries in state 3, and swaps the result in as the new list.
   */
  public void updateUploadFile(MusicCloudUploadFile file, boolean onlyAdd) {
    MusicCloudDao.updateUploadFile(file, onlyAdd);
    ArrayList<MusicCloudUploadFile> files = uploadFiles.isEmpty() ? MusicCloudDao.getUnfinishedUploads()
        : new ArrayList<>(uploadFiles);
    for (MusicCloudUploadFile musicCloudUploadFile : files) {
      if (getInstance().isSameUploadFile(musicCloudUploadFile, file)) {
        mergeUploadFile(musicCloudUploadFile, file);
      }
    }
    // 移除状态为 3 的数据
    Iterator<MusicCloudUploadFile> it = files.iterator();
    while (it.hasNext()) {
      MusicCloudUploadFile musicCloudUploadFile = it.next();
      if (musicCloudUploadFile.getUploadState() == 3) {
        it.remove();
      }
    }
    synchronized (uploadFiles) {
      uploadFiles = files;
    }
    rebuildUploadIndexes();
  }

  public void updateUploadFiles(List<MusicCloudUploadFile> files, boolean onlyAdd) {
    updateUploadFilesWithId(files, onlyAdd, UserPrefs.getValidUserId());
  }

  /**
   * The batch form of updateUploadFile; the DB write uses the given uid instead of the current
   * user.
   */
  public void updateUploadFilesWithId(List<MusicCloudUploadFile> files, boolean onlyAdd, long uid) {
    MusicCloudDao.updateUploadFiles(files, onlyAdd, uid);
    ArrayList<MusicCloudUploadFile> uploadFileTmps = uploadFiles.isEmpty() ? MusicCloudDao.getUnfinishedUploads()
        : new ArrayList<>(uploadFiles);
    for (MusicCloudUploadFile uploadFile : uploadFileTmps) {
      for (MusicCloudUploadFile file : files) {
        if (isSameUploadFile(file, uploadFile)) {
          mergeUploadFile(uploadFile, file);
        }
      }
    }
    // 移除状态为 3 的数据
    Iterator<MusicCloudUploadFile> it = uploadFileTmps.iterator();
    while (it.hasNext()) {
      MusicCloudUploadFile musicCloudUploadFile = it.next();
      if (musicCloudUploadFile.getUploadState() == 3) {
        it.remove();
      }
    }
    synchronized (uploadFiles) {
      uploadFiles = uploadFileTmps;
    }
    rebuildUploadIndexes();
  }

  /**
   * 判断两个上传文件是否为同一个文件
   * @param upTemp 文件1
   * @param up    文件2
   * @return true/false
   */
  public boolean isSameUploadFile(MusicCloudUploadFile upTemp, MusicCloudUploadFile up) {
    if (upTemp == null || up == null) {
      return false;
    }
    String path = upTemp.getUploadPath();
    String path1 = up.getUploadPath();
    long serverId = upTemp.getServerId();
    long serverId1 = up.getServerId();
    long cloudId = upTemp.getCloudId();
    long cloudId1 = up.getCloudId();
    String key = upTemp.getHashKey();
    String key1 = up.getHashKey();
    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(path1)) {
      return path.equals(path1);
    } else if (cloudId > 0 && cloudId1 > 0) {
      return cloudId == cloudId1;
    } else if (serverId > 0 && serverId1 > 0) {
      return serverId == serverId1;
    } else if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(key1) && serverId == 0 && serverId1 == 0) {
      return key.equals(key1);
    } else {
      return false;
    }
  }

  /**
   * A target in state 3 is only overwritten by a source that is also in state 3. Text fields and
   * positive numbers from the source replace the target's; quality, progress, retry count and
   * state are always copied, even when they are 0.
   */
  private void mergeUploadFile(MusicCloudUploadFile target, MusicCloudUploadFile source) {
    if (target.getUploadState() == 3
        && source.getUploadState() != 3) {
      return;
    }
    if (!TextUtils.isEmpty(source.getFileName()))
      target.setFileName(source.getFileName());
    if (!TextUtils.isEmpty(source.getSinger()))
      target.setSinger(source.getSinger());
    if (source.getId() > 0)
      target.setId(source.getId());
    if (source.getDuration() > 0)
      target.setDuration(source.getDuration());
    if (!TextUtils.isEmpty(source.getUploadPath()))
      target.setUploadPath(source.getUploadPath());
    if (!TextUtils.isEmpty(source.getAlbumName()))
      target.setAlbumName(source.getAlbumName());
    if (!TextUtils.isEmpty(source.getHashKey()))
      target.setHashKey(source.getHashKey());
    if (!TextUtils.isEmpty(source.getCloudHash()))
      target.setCloudHash(source.getCloudHash());
    if (source.getServerId() > 0)
      target.setServerId(source.getServerId());
    if (source.getFileId() > 0)
      target.setFileId(source.getFileId());
    target.setQuality(source.getQuality());
    target.setProgress(source.getProgress());
    target.setRetryTimes(source.getRetryTimes());
    target.setUploadState(source.getUploadState());
    if (!TextUtils.isEmpty(source.getUploadToken()))
      target.setUploadToken(source.getUploadToken());
    if (source.getUploadedSize() > 0)
      target.setUploadedSize(source.getUploadedSize());
    if (source.getUploadTotalSize() > 0)
      target.setUploadTotalSize(source.getUploadTotalSize());
    if (source.getTimestamp() > 0)
      target.setTimestamp(source.getTimestamp());
    if (!TextUtils.isEmpty(source.getFileHash()))
      target.setFileHash(source.getFileHash());
  }

  /**
   * 判断文件包装类是否在云服务器上
   * @param wrapper 文件包装类
   * @param check   是否需要检查
   * @return true\false
   */
  public boolean isWrapperInCloud(KGMusicWrapper wrapper, boolean check) {
    if (wrapper != null) {
      if (wrapper.hasKGMusic()) {
        return getInstance().containsCloudFile(wrapper.getKGMusic().getServerId(), wrapper.getKGMusic().getId());
      } else if (wrapper.hasKGFile()) {
        return getInstance().containsCloudFileByKey(wrapper.getKGFile().getMixId(), wrapper.getKGFile().getHash());
      }
    }
    return false;
  }

  /**
   * Joins the server id and the hash key into one string; for example, 0 and "abc" give "0abc". It
   * has to match buildMusicKey, because isUploadedLocalWithCheck looks these keys up in the upload
   * key map.
   */
  public String buildLocalKey(LocalMusic music) {
    return LocalMusicHelper.getServerId(music) + music.getHashKey();
  }

  /**
   * Also used on upload files in rebuildUploadIndexes, so stored upload keys and queried song keys
   * use the same format.
   */
  public String buildMusicKey(KGMusic song) {
    return song.getServerId() + song.getHashKey();
  }

  /**
   * Builds two empty maps, fills them from a copy of the list, and swaps both in together under
   * the lock on the old id map. When entries share an id or a key, the later one wins.
   */
  private void rebuildUploadIndexes() {
    ConcurrentMap<Long, MusicCloudUploadFile> tmpById = new ConcurrentHashMap<>(uploadFilesById);
    tmpById.clear();
    ConcurrentMap<String, MusicCloudUploadFile> tmpByKey = new ConcurrentHashMap<>(uploadFilesByKey);
    tmpByKey.clear();
    ArrayList<MusicCloudUploadFile> files = new ArrayList<>(uploadFiles);
    for (MusicCloudUploadFile file : files) {
      if (file == null)
        continue;
      tmpByKey.put(buildMusicKey(file), file);
      tmpById.put(file.getId(), file);
    }
    synchronized (uploadFilesById) {
      uploadFilesById = tmpById;
      uploadFilesByKey = tmpByKey;
    }
  }

  public ArrayList<MusicCloudUploadFile> getUploadFiles() {
    return getUploadFilesList(true);
  }

  public ArrayList<MusicCloudUploadFile> getUploadFilesList(boolean cache) {
    return loadUploadFiles(cache, false);
  }

  /**
   * With cache true it reads the DB again (failed uploads only when uploadFailed is set) and
   * rebuilds the maps; the first such call also resets pending rows. Callers always get a copy, so
   * changing the returned list does not touch the manager's list.
   */
  public ArrayList<MusicCloudUploadFile> loadUploadFiles(boolean cache, boolean uploadFailed) {
    if (cache) {
      if (needRefresh) {
        needRefresh = false;
        MusicCloudDao.resetPendingStatus();
      }
      ArrayList<MusicCloudUploadFile> files = MusicCloudDao.queryUnfinishedUploads(uploadFailed);
      synchronized (uploadFiles) {
        uploadFiles = files;
      }
      rebuildUploadIndexes();
    }
    return new ArrayList<>(uploadFiles);
  }

  public void loadUploadCache() {
    getUploadFilesList(true);
  }

  /**
   * Read from the config on every call. A value of 2 also resets the cloud state each time it is
   * read, so even a plain check in requestSync triggers the reset.
   */
  public static int getConfigMode() {
    int configState = ConfigManager.getInstance().getConfigInt(AppConstants.MUSIC_CLOUD_MODE_KEY);
    if (configState == 2) {
      MusicCloudHelper.resetCloudState();
    }
    return configState;
  }

  /**
   * Returns "" rather than null when the config has no value.
   */
  public static String getConfigString() {
    String string = ConfigManager.getInstance().getConfigValue(AppConstants.MUSIC_CLOUD_CONFIG_KEY);
    return !TextUtils.isEmpty(string) ? string : "";
  }

  private void clearCannotUploadSets() {
    cannotUploadIds = null;
    cannotUploadLocalKeys = null;
  }

  public void setUploadEnabled(boolean uploadEnabled) {
    this.uploadEnabled = uploadEnabled;
  }

  public boolean isUploadEnabled() {
    return uploadEnabled;
  }

  public void setManualSyncDone(boolean manualSyncDone) {
    this.manualSyncDone = manualSyncDone;
  }

  public boolean isManualSyncDone() {
    return manualSyncDone;
  }

  /**
   * Rejects a null song, an invalid path, and a file that is both blacklisted by the config and
   * filtered by the scan. Otherwise the song needs uploading when isLocalMusicInCloudWithCheck,
   * run without loading, does not find it.
   */
  public boolean isNeedUpload(LocalMusic music) {
    if (music == null)
      return false;
    if (!FileUtils2.isValidPath(music.getFilePath()))
      return false;
    if (ScanFilterUtil.isInBlackListFromConfig(music.getFilePath()) && music.isFilteredByScan()) {
      return false;
    }
    return !isLocalMusicInCloudWithCheck(music, false);
  }

  public boolean isUploadedLocal(LocalMusic music) {
    return isUploadedLocalWithCheck(music, false);
  }

  /**
   * Looks the song up by id, then by the key from buildLocalKey, and the quality must match.
   * During a restore, the cache is reloaded when either map is empty. A hit reads
   * music.getKGFile() with no null check.
   */
  public boolean isUploadedLocalWithCheck(LocalMusic music, boolean isRestore) {
    if (music == null)
      return false;
    long fileId = LocalMusicHelper.getId(music);
    String key = buildLocalKey(music);
    if (isRestore && (uploadFilesById.isEmpty() || uploadFilesByKey.isEmpty())) {
      loadUploadCache();
    }
    if (uploadFilesById.containsKey(fileId)) {
      return uploadFilesById.get(fileId).getQuality() == music.getKGFile().getQuality();
    } else if (uploadFilesByKey.containsKey(key)) {
      return uploadFilesByKey.get(key).getQuality() == music.getKGFile().getQuality();
    } else {
      return false;
    }
  }

  /**
   * 判断歌曲是否在上传列表中
   */
  public boolean isUploadedMusic(KGMusic music) {
    if (music == null)
      return false;
    long id = music.getId();
    String key = buildMusicKey(music);
    if (uploadFilesById.isEmpty()) {
      loadUploadCache();
    }
    if (uploadFilesById.containsKey(id)) {
      return true;
    } else if (uploadFilesByKey.containsKey(key)) {
      return true;
    }
    return false;
  }

  public int getLocalMusicCount() {
    ArrayList<LocalMusic> musicList = getLocalMusicList();
    if (musicList != null)
      return musicList.size();
    return 0;
  }

  public ArrayList<LocalMusic> getLocalMusicList() {
    return getUploadableLocalMusic(false);
  }

  /**
   * Returns an empty list in modes 1 and 2 or when the state is 0; the unknown state -1 passes. It
   * keeps the local songs already in the cloud, plus, during a restore, those in the upload list.
   * Only the first song for each LocalMusicHelper id is kept.
   */
  public ArrayList<LocalMusic> getUploadableLocalMusic(boolean isRestore) {
    // getConfigMode is called twice, so mode 2 resets the cloud state once for each call.
    if (getConfigMode() == 2 || getConfigMode() == 1
        || getInstance().getMusicCloudState() == 0) {
      return new ArrayList<>();
    } else {
      ArrayList<LocalMusic> availableFiles = new ArrayList<>();
      HashMap<Long, LocalMusic> hashCloudLocalIds = new HashMap<>();
      ArrayList<LocalMusic> tempLocalFiles = new ArrayList<>(LocalMusicManager.instance.getLocalMusics());
      for (LocalMusic file : tempLocalFiles) {
        if (file == null)
          continue;
        long id = LocalMusicHelper.getId(file);
        if (hashCloudLocalIds.containsKey(id))
          continue;
        boolean isInCloud = isLocalMusicInCloud(file);
        boolean isUploadedLocal = isUploadedLocal(file);
        if (isInCloud || (isRestore && isUploadedLocal)) {
          hashCloudLocalIds.put(id, file);
          availableFiles.add(file);
        }
      }
      return availableFiles;
    }
  }

  public int getLocalMusicCountNoCheck() {
    return getLocalMusicCountWithCheck(false);
  }

  public int getLocalMusicCountWithCheck(boolean isRestore) {
    ArrayList<LocalMusic> musicList = getFilteredLocalMusic(isRestore);
    if (musicList != null) {
      return musicList.size();
    }
    return 0;
  }

  public ArrayList<LocalMusic> getFilteredLocalMusicList() {
    return getFilteredLocalMusic(false);
  }

  /**
   * 过滤不可上传和重复的本地文件
   */
  public ArrayList<LocalMusic> getFilteredLocalMusic(boolean isRestore) {
    if (getConfigMode() == 2 || getConfigMode() == 1
        || getInstance().getMusicCloudState() == 0) {
      return new ArrayList<LocalMusic>();
    }
    ArrayList<LocalMusic> availableFiles = new ArrayList<LocalMusic>(
        LocalMusicManager.instance.getLocalMusics());
    Iterator<LocalMusic> itLocalFiles = availableFiles.listIterator();
    HashMap<Long, LocalMusic> hashCloudLocalIds = new HashMap<Long, LocalMusic>();
    while (itLocalFiles.hasNext()) {// 根据条件过滤不可上传和重复本地文件
      boolean isRemoveCurLocalMusic = false;
      LocalMusic localFile = itLocalFiles.next();
      if (!isNeedUpload(localFile)) { // 判断是否需要上传
        itLocalFiles.remove();
        isRemoveCurLocalMusic = true;
      } else if (!isRestore) { // 判断是否已在上传列表中
        if (isUploadedLocal(localFile)) {
          itLocalFiles.remove();
          isRemoveCurLocalMusic = true;
        }
      }
      // Only songs that passed both filters are counted for duplicates, so a rejected song does
      // not hide a later one with the same id.
      if (!isRemoveCurLocalMusic) {
        long id = LocalMusicHelper.getId(localFile);
        if (hashCloudLocalIds.containsKey(id)) {
          itLocalFiles.remove();
          continue;
        }
        hashCloudLocalIds.put(id, localFile);
      }
    }
    return availableFiles;
  }

  /**
   * No positivity check is needed: an ID of 0 or below is never in the server-id map, so the sha1
   * lookup in the cloud-hash map is used instead.
   */
  public MusicCloudFile getCloudFileByKeyOrId(long ID, String sha1) {
    if (filesByServerId.containsKey(ID))
      return filesByServerId.get(ID);
    else
      return filesByName.get(sha1);
  }

  public boolean isDownloadAllowed(SongCloudItem song) {
    // Like every settings accessor below, it reads cloudSetting into a local once, so the null
    // check and the call use the same object even if loadSetting replaces the field in between.
    // With nothing loaded it answers false, 0 or null.
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.updateSongCache(song);
    return false;
  }

  public boolean isAllowedByPolicy(PlaylistCloudItem playlist) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.updatePlaylistCache(playlist);
    return false;
  }

  public boolean isNetworkLimited() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.isWifiOnly();
    return false;
  }

  public void setWifiOnly(boolean enabled) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      setting.setWifiOnly(enabled);
  }

  public void setBackgroundUpload(boolean enabled) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      setting.setUploadAllowed(enabled);
  }

  public void setAutoResume(boolean enabled) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      setting.setDownloadAllowed(enabled);
  }

  public void setOnlyCharging(boolean enabled) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      setting.setSyncEnabled(enabled);
  }

  public boolean isWifiAvailable() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.canUpload();
    return false;
  }

  /**
   * Needs loaded settings, then either the canUpload or the isWifiOnly answer, and finally
   * canDownload decides.
   */
  public boolean isUploadReady() {
    if (cloudSetting != null && (isWifiAvailable() || isNetworkLimited())) {
      return cloudSetting.canDownload();
    }
    return false;
  }

  public boolean isPathAllowed(String path) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.isSongCached(path);
    return false;
  }

  public int getUploadLimit() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.getCachedSongCount();
    return 0;
  }

  public int getDownloadLimit() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.getCachedPlaylistCount();
    return 0;
  }

  public boolean isTypeAllowed(int type) {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.isPlaylistCached(type);
    return false;
  }

  /**
   * Returns true for every type; appType is not read.
   */
  public boolean isEnabledForType(int appType) {
    return true;
  }

  /**
   * 云音乐文件更新后的回调
   * @param oldFiles 旧文件
   * @param newFiles 新文件
   */
  public void onFilesUpdated(ArrayList<MusicCloudFile> oldFiles, ArrayList<MusicCloudFile> newFiles) {
  }

  /**
   * No clamping: (true, 4) gives 5, (false, 4) gives 3, and (false, 0) gives -1.
   */
  public static int adjustCount(boolean isRestore, int count) {
    if (isRestore) {
      count++;
    } else {
      count--;
    }
    return count;
  }

  /**
   * Two receivers are registered: one for the account actions and one for connectivity changes.
   */
  private void registerReceivers() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.android.user_logout");
    filter.addAction("com.zaltatro.android.user_login_success");
    filter.addAction("com.zaltatro.android.action.buy_vip_success");
    BroadcastHelper.registerReceiver(userReceiver, filter);
    sysReceiver = new MusicUploadSysBroadCast(this);
    filter = new IntentFilter();
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    BroadcastHelper.registerReceiver(sysReceiver, filter);
  }

  /**
   * Acts on every connectivity broadcast received while wifi is not connected, including repeated
   * ones; a change to wifi triggers nothing here.
   */
  public static class MusicUploadSysBroadCast extends BroadcastReceiver {
    private WeakReference<MusicCloudManager> managerRef;

    public MusicUploadSysBroadCast(MusicCloudManager manager) {
      this.managerRef = new WeakReference<MusicCloudManager>(manager);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
        if (!NetworkUtils.isWifiConnected(KGCommonApplication.getContext())) {
          if (DebugLog.isDebug) {
            DebugLog.print("MusicCloudUploadManager", "handleNetWorkChangeToNonWifi");
          }
          MusicCloudUploadManager.getInstance().onNetworkChanged();
        }
      }
    }
  }

  /**
   * Adds each song of playlist id to cannotUploadIds: the music id when it is above 0, otherwise
   * the hash. The playlist is queried even if the set is not loaded; the method then returns with
   * nothing added. The save runs asynchronously.
   */
  public void addCannotUploadFromDb(int id) {
    List<CloudMusicItem> songs = PlaylistSongDao.querySongs(id, "");
    if (cannotUploadIds == null)
      return;
    for (CloudMusicItem cloudItem : songs) {
      long musicId = cloudItem.getMusicId();
      if (musicId > 0)
        cannotUploadIds.add(musicId);
      else
        cannotUploadIds.add(cloudItem.getHash());
    }
    saveCannotUploadIds(userId);
  }

  /**
   * Same id-or-hash rule as addCannotUploadFromDb, followed by an asynchronous save under the
   * current userId.
   */
  public void addCannotUploadId(long musicId, String musicHash) {
    HashSet<Object> ids = this.cannotUploadIds;
    if (ids == null)
      return;
    if (musicId > 0) {
      ids.add(musicId);
    } else {
      ids.add(musicHash);
    }
    saveCannotUploadIds(userId); // 保存至缓存文件
  }

  /**
   * Unlike the other accessors it has no null check, so it expects loadCannotUploadCache to have
   * filled the set.
   */
  public void clearLocalCannotUpload() {
    cannotUploadLocalKeys.clear();
    saveLocalCache();
  }

  public void saveLocalCache() {
    saveCannotUploadLocalCache(userId);
  }

  /**
   * Does not save; callers persist the change with saveLocalCache.
   */
  public void addCannotUploadLocal(long localId, String key) {
    HashSet<String> localKeys = this.cannotUploadLocalKeys;
    if (localKeys == null)
      return;
    if (localId > 0) {
      localKeys.add(String.valueOf(localId));
    } else {
      localKeys.add(key);
    }
  }

  /**
   * Matches local songs whose KGFile hash value equals hash, and removes each one's entry: its
   * server id as a string when above 0, otherwise its local key. This is the same rule
   * addCannotUploadLocal uses to store entries.
   */
  public void removeCannotUploadLocal(String hash) {
    if (cannotUploadLocalKeys == null)
      return;
    ArrayList<LocalMusic> tempLocalFiles = new ArrayList<>(LocalMusicManager.instance.getLocalMusics());
    for (LocalMusic f : tempLocalFiles) {
      String fileHash = "";
      if (f.getKGFile() != null) {
        fileHash = f.getKGFile().getHashValue();
      }
      if (!TextUtils.isEmpty(fileHash) && fileHash.equals(hash)) {
        long localId = LocalMusicHelper.getServerId(f);
        String key = LocalMusicHelper.getLocalKey(f);
        if (localId > 0) {
          cannotUploadLocalKeys.remove(String.valueOf(localId));
        } else {
          cannotUploadLocalKeys.remove(key);
        }
      }
    }
    saveCannotUploadLocalCache(userId);
  }

  /**
   * The reverse of addCannotUploadFromDb for playlist id: removes each song's music id when it is
   * above 0, otherwise its hash, then saves.
   */
  public void removeCannotUploadIds(int id) {
    List<CloudMusicItem> songls = PlaylistSongDao.querySongs(id, "");
    if (cannotUploadIds == null)
      return;
    for (CloudMusicItem item : songls) {
      long musicId = item.getMusicId();
      if (musicId > 0)
        cannotUploadIds.remove(musicId);
      else
        cannotUploadIds.remove(item.getHash());
    }
    saveCannotUploadIds(userId);
  }

  /**
   * Uses the same rule as addCannotUploadLocal: a localId above 0 is looked up as its decimal
   * string, otherwise the key is looked up.
   */
  public boolean containsCannotUploadLocal(long localId, String key) {
    HashSet<String> localKeys = this.cannotUploadLocalKeys;
    if (localKeys == null)
      return false;
    if (localId > 0) {
      return localKeys.contains(String.valueOf(localId));
    } else {
      return localKeys.contains(key);
    }
  }

  /**
   * musicId is boxed to a Long, which matches the Long ids stored by the add methods. A hash entry
   * can match even when an id is also given.
   */
  public boolean containsCannotUpload(long musicId, String musicHash) {
    HashSet<Object> ids = this.cannotUploadIds;
    if (ids == null)
      return false;
    return ids.contains(musicId) || cannotUploadIds.contains(musicHash);
  }

  /**
   * The set is read when the worker runs, not when this is called, and stored under
   * "cannotupload_cache_" plus uid. If the field is null by then, nothing is written.
   */
  public void saveCannotUploadIds(final long uid) {
    ThreadUtils.runOnWorkerThread(new Runnable() {
      @Override
      public void run() {
        if (cannotUploadIds == null)
          return;
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
            .getFilesDir(), "music_cloud"));
        String key = "cannotupload_cache_" + uid;
        store.putObject(key, cannotUploadIds);
      }
    });
  }

  /**
   * Same pattern as saveCannotUploadIds, with the key "cannotupload_local_cache_" plus uid.
   */
  public void saveCannotUploadLocalCache(final long uid) {
    ThreadUtils.runOnWorkerThread(new Runnable() {
      @Override
      public void run() {
        if (cannotUploadLocalKeys == null)
          return;
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
            .getFilesDir(), "music_cloud"));
        String key = "cannotupload_local_cache_" + uid;
        store.putObject(key, cannotUploadLocalKeys);
      }
    });
  }

  /**
   * Saves the settings object under "setting_" plus uid; nothing is written while no settings are
   * loaded.
   */
  public void saveSetting(final long uid) {
    ThreadUtils.runOnWorkerThread(new Runnable() {
      @Override
      public void run() {
        if (cloudSetting == null)
          return;
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
            .getFilesDir(), "music_cloud"));
        String key = "setting_" + uid;
        store.putObject(key, cloudSetting);
      }
    });
  }

  /**
   * 异步加载可上传计数缓存和设置
   */
  private void loadCacheAsync(final long uid) {
    Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, CloudSyncSettings>() {
      @Override
      public CloudSyncSettings call(Object val) {
        loadCanUploadCache(uid);
        return loadSetting(uid);
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CloudSyncSettings>() {
      @Override
      public void call(CloudSyncSettings settings) {
        MusicCloudBackupManager.getInstance().refreshBackup();
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable err) {

      }
    });
  }

  /**
   * 加载不可上传列表的缓存
   */
  public void loadCannotUploadCache(final long uid) {
    Scheduler scheduler;
    if (cannotUploadIds == null) {
      scheduler = DisplayUtils.isTablet() ? Schedulers.io() : Schedulers.immediate();
      Observable.just((Object) null).observeOn(scheduler).map(new Func1<Object, Object>() {
        @Override
        @SuppressWarnings("unchecked")
        public Object call(Object val) {
          KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
              .getFilesDir(), "music_cloud"));
          String key = "cannotupload_cache_" + uid;
          Object messages = store.getObject(key);
          cannotUploadIds = (HashSet<Object>) messages;
          if (cannotUploadIds == null) {
            cannotUploadIds = new HashSet<Object>();
          }
          return null;
        }
      }).subscribe(new Action1<Object>() {
        @Override
        public void call(Object val) {
          EventBus.getDefault().post(new CloudSyncEvent());
        }
      });
    }
    if (cannotUploadLocalKeys == null) {
      scheduler = DisplayUtils.isTablet() ? Schedulers.io() : Schedulers.immediate();
      Observable.just((Object) null).observeOn(scheduler).map(new Func1<Object, Object>() {
        @Override
        @SuppressWarnings("unchecked")
        public Object call(Object val) {
          KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
              .getFilesDir(), "music_cloud"));
          String key = "cannotupload_local_cache_" + uid;
          Object messages = store.getObject(key);
          cannotUploadLocalKeys = (HashSet<String>) messages;
          if (cannotUploadLocalKeys == null) {
            cannotUploadLocalKeys = new HashSet<String>();
          }
          return null;
        }
      }).subscribe(new Action1<Object>() {
        @Override
        public void call(Object obj) {

        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable err) {

        }
      });
    }
  }

  /**
   * Stores canUploadCounts under "canupload_cache_" plus uid, reading the field when the worker
   * runs.
   */
  public void saveCanUploadCache(final long uid) {
    ThreadUtils.runOnWorkerThread(new Runnable() {
      @Override
      public void run() {
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
            .getFilesDir(), "music_cloud"));
        String key = "canupload_cache_" + uid;
        store.putObject(key, canUploadCounts);
      }
    });
  }

  /**
   * Runs on the io thread from loadCacheAsync; a missing entry gives an empty map, which the count
   * methods can then use.
   */
  @SuppressWarnings("unchecked")
  private void loadCanUploadCache(final long uid) {
    KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
        .getFilesDir(), "music_cloud"));
    String key = "canupload_cache_" + uid;
    Object messages = store.getObject(key);
    canUploadCounts = (HashMap<Integer, Integer>) messages;
    if (canUploadCounts == null) {
      canUploadCounts = new HashMap<>();
    }
  }

  /**
   * Sets the field as well as returning it; a missing entry gives default settings, so the
   * accessors stop answering false or 0.
   */
  private CloudSyncSettings loadSetting(final long uid) {
    KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext()
        .getFilesDir(), "music_cloud"));
    String key = "setting_" + uid;
    Object messages = store.getObject(key);
    cloudSetting = (CloudSyncSettings) messages;
    if (cloudSetting == null) {
      cloudSetting = new CloudSyncSettings();
    }
    return cloudSetting;
  }

  /**
   * Blocked only when settings are loaded and canSync is false; with no settings it returns false.
   */
  public boolean isSettingBlocked() {
    CloudSyncSettings setting = cloudSetting;
    if (setting == null)
      return false;
    return !setting.canSync();
  }

  /**
   * 获取各种类型的歌曲数量
   */
  public int getCanUploadCount(int type) {
    Integer value = canUploadCounts.get(type);
    return value == null ? 0 : value;
  }

  public void setCanUploadCount(int type, int count) {
    canUploadCounts.put(type, count);
  }

  public void clearCanUploadCounts() {
    canUploadCounts.clear();
  }

  /**
   * 获取可上传的总文件数量
   */
  public int getTotalCanUpload() {
    int count = 0;
    for (Integer type : canUploadCounts.keySet()) {
      Integer value = canUploadCounts.get(type);
      if (value != null) {
        count += value;
        if (DebugLog.isDebug)
          DebugLog.print("wenli_mcloud", "" + type + ", count:" + value);
      }
    }
    return count;
  }

  /**
   * Per-type upload counts, kept only in memory; no method here saves or loads them.
   */
  public int getUploadCount(int type) {
    Integer value = uploadCounts.get(type);
    return value == null ? 0 : value;
  }

  public void setUploadCount(int type, int count) {
    uploadCounts.put(type, count);
  }

  public HashSet<String> getWhiteList() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.getCachedSongKeys();
    return null;
  }

  public HashSet<Integer> getIntegerSet() {
    CloudSyncSettings setting = cloudSetting;
    if (setting != null)
      return setting.getCachedPlaylistIds();
    return null;
  }

  /**
   * Ids are stored as decimal strings next to the hashes, in the same set; nothing is saved.
   */
  public void addCannotUploadFromList(List<Long> toId, List<String> toSha1) {
    if (uploadBlockedKeys == null)
      return;
    if (CollectionUtils.isNotEmpty(toId)) {
      for (Long id : toId) {
        uploadBlockedKeys.add(String.valueOf(id));
      }
    }
    if (CollectionUtils.isNotEmpty(toSha1)) {
      uploadBlockedKeys.addAll(toSha1);
    }
  }

  /**
   * The id is always looked up as its string, for example 42 as "42", and then the hash.
   */
  public boolean isCannotUploadKey(long id, String hash) {
    HashSet<String> blockedKeys = this.uploadBlockedKeys;
    if (blockedKeys == null)
      return false;
    return blockedKeys.contains(String.valueOf(id)) || uploadBlockedKeys.contains(hash);
  }

  /**
   * Removes by id when id is above 0, otherwise by hash; never both.
   */
  public void removeCannotUploadKey(long id, String hash) {
    HashSet<String> blockedKeys = this.uploadBlockedKeys;
    if (blockedKeys == null)
      return;
    if (id > 0) {
      blockedKeys.remove(String.valueOf(id));
    } else {
      blockedKeys.remove(hash);
    }
  }

  /**
   * One sync of the cloud list, of the type that requestSync or runSyncNow gives: while no other
   * sync runs, it tells the listeners it starts, reloads the user's stored cloud files and their
   * indexes, checks the cloud state again and tells the listeners how it ended.
   */
  private static class PlayerStateCallback implements Runnable {
    private int syncType;

    void setSyncType(int syncType) {
      this.syncType = syncType;
    }

    /**
     * A sync that starts while another is under way only sends onSyncStop and returns, and the
     * listeners stay registered for the running sync's finish. The finally block clears the flag
     * on every exit, but only a RuntimeException still reaches notifyListenersOnFinish.
     * updateMusicCloudState works asynchronously, so the state may still be unset when the finish
     * is sent.
     */
    @Override
    public void run() {
      MusicCloudManager manager = getInstance();
      if (manager.isSyncing()) {
        notifyListenersOnStop();
        return;
      }
      manager.setSyncing(true);
      notifyListenersOnStart();
      boolean success = false;
      try {
        manager.loadFiles(true);
        manager.updateMusicCloudState();
        success = true;
      } catch (RuntimeException e) {
        DebugLog.e("MusicCloudManager", "sync " + syncType + " failed: " + e);
      } finally {
        manager.setSyncing(false);
      }
      notifyListenersOnFinish(success);
    }
  }

  /** After a VIP purchase the cloud's space changes: the cloud list and its state are synced again. */
  private static class VipStateRefreshTask implements Runnable {
    @Override
    public void run() {
      // Resyncs with type 0 on the executor thread that runs this task.
      getInstance().runSyncNow(0);
    }
  }
}
