/*
 * Automatically uploads local songs to the music cloud when local audio changes, a download
 * completes or a MusicCloudSelection event arrives, and runs the sync check behind the song page
 * for songs chosen by hand. One lazily created instance registers a local broadcast receiver and
 * an EventBus subscription in its constructor, so obtaining it starts listening. Each automatic
 * pass checks network, config mode and cloud state, collects candidates on an io thread and hands
 * them to MusicCloudUploadManager on the main thread. A cannot-upload record kept by
 * MusicCloudManager marks songs already handed over, so later passes skip them.
 */
package com.zaltatro.android.musiccloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.bean.CloudCount;
import com.zaltatro.android.musiccloud.bean.CloudSongPage;
import com.zaltatro.android.musiccloud.collection.CloudSyncChecker;
import com.zaltatro.android.musiccloud.upload.MusicCloudQuotaChecker;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.scan.ScanFilterUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音乐云 自动备份管理器， 主要解决，下载完自动备份 更新备份 扫描后自动备份
 */

public class MusicCloudBackupManager {

  /**
   * Holder idiom: the instance is created on the first getInstance call, and that also runs the
   * constructor's registrations once.
   */
  private static class SingletonHolder {
    public static MusicCloudBackupManager instance = new MusicCloudBackupManager();
  }

  public static MusicCloudBackupManager getInstance() {
    return SingletonHolder.instance;
  }

  private MusicCloudBackupManager() {
    // Registration happens here, so listening begins as soon as the instance exists.
    registerEvents();
  }

  public void refreshBackup() {
    backupAll();
  }

  public void uploadLocalMusic(int source) {
    uploadMusicFiles(source);
  }

  public void backupAll() {
    uploadMusicFiles(1);
  }

  private boolean canBackup() {
    // Config modes 1 and 2 turn automatic backup off
    int mode = MusicCloudManager.getConfigMode();
    if (mode == 2 || mode == 1) {
      return false;
    }
    // For every other mode the answer comes from MusicCloudHelper.isCloudEnabled.
    return MusicCloudHelper.isCloudEnabled();
  }

  /**
   * Listens to app-local broadcasts for three actions: local audio change, download complete and
   * user logout.
   */
  private void registerReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
    intentFilter.addAction("com.zaltatro.android.action.download_complete");
    intentFilter.addAction("com.zaltatro.android.user_logout");
    BroadcastHelper.registerLocalReceiver(localReceiver, intentFilter);
  }

  private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      if ("com.zaltatro.android.action.local_audio_change".equals(act)) {
        // A missing change_tab extra reads as 0, so such broadcasts also start a full pass; other
        // tab values are ignored.
        int tab = intent.getIntExtra("change_tab", 0);
        if (tab == 0) {
          backupAll();
        }
      } else if ("com.zaltatro.android.action.download_complete".equals(act)) {
        // A missing mix id arrives as -1 and a missing hash as null; both go on unchanged to
        // backupDownloadedMusic.
        long mixId = intent.getLongExtra("key_download_mix_id", -1);
        String hashValue = intent.getStringExtra("key_download_hash_value");
        backupDownloadedMusic(mixId, hashValue);
      } else if ("com.zaltatro.android.user_logout".equals(act)) {
        onUserLogout();
      }
    }
  };

  /**
   * Needs both a connected network and UserPrefs.isNetworkReady; if either fails the result is
   * false.
   */
  public boolean isNetworkAvailable() {
      if( !DisplayUtils.isNetworkConnected( KGCommonApplication.getContext()) ) {
          return false;
      }

      if( !UserPrefs.isNetworkReady() ){
          return false;
      }

      return true;
  }

  /**
   * Any failing gate returns without scheduling work. The source value reaches the CloudCount
   * event only when the pass finds something to upload; backupAll passes 1 and MusicCloudSelection
   * events pass 2.
   */
  public void uploadMusicFiles(final int source) {
    if (!isNetworkAvailable())
        return;

    if (!canBackup()) {
      return;
    }

    // The pass continues only when isNetworkLimited() returns true.
    if (!MusicCloudManager.getInstance().isNetworkLimited()) {
      return;
    }

    // Collection reads local lists and files, so it runs on an io thread; the upload hand-off and
    // the event post happen back on the main thread.
    Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, List<LocalMusic>>() {
      @Override
      public List<LocalMusic> call(String msg) {
        List<LocalMusic> task = collectUploadableMusic();
        return task;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalMusic>>() {
      @Override
      public void call(List<LocalMusic> task) {
        if (task != null && !task.isEmpty()) {
          postBackupEvent(source);
          MusicCloudUploadManager.getInstance().uploadLocalMusics(task);
        }
      }
    }, new Action1<Throwable>() {
      // Errors from collection are dropped, so a failed pass neither posts an event nor uploads.
      @Override
      public void call(Throwable throwable) {
      }
    });
  }

  // Picks local songs from the backup folders until the remaining cloud space is used up
  private List<LocalMusic> collectUploadableMusic() {
    List<LocalMusic> uploadList = new ArrayList<LocalMusic>();
    // The provider lists are copied, so the loops below walk a snapshot.
    List<FolderEntity2> folderEntities = new ArrayList<FolderEntity2>(LocalMusicManager.FolderDataProvider.getList());
    Set<Long> album_audio_id_set = new HashSet<Long>();
    Set<String> folderSet = new HashSet<String>();
    for (FolderEntity2 folderEntity : folderEntities) {
      String folder = folderEntity.getFolderPath();
      // Only folders that MusicCloudManager allows go into the set a song's folder must belong to.
      if (MusicCloudManager.getInstance().isPathAllowed(folder)) {
        folderSet.add(folder);
      }
    }

    boolean isEdited = false;
    List<LocalMusic> localMusicList = new ArrayList<LocalMusic>(
        LocalMusicManager.MyMusicDataProvider.getList());
    // The quota check at the top of the loop runs before the subtraction, so the song that crosses
    // zero is still taken. Example: with remaining 10 and files of 4 and 7, both are added (10 to
    // 6 to -1) and the next song stops the loop.
    long remaining = MusicCloudManager.getInstance().getRemainingQuota();
    for (LocalMusic localMusic : localMusicList) {
      if (localMusic == null) {
        continue;
      }

      if (remaining <= 0) {
        break;
      }

      String folderName = LocalMusicHelper.getFolderPath(localMusic);
      long album_audio_id = LocalMusicHelper.getAlbumAudioId(localMusic);
      boolean isBlackFolder = ScanFilterUtil.containsExcludedFolder(String.valueOf(localMusic.getFilePath()).toLowerCase());
      // The config blacklist is consulted only when the path is outside every excluded folder;
      // only the folder test lower-cases the path.
      boolean isBlackFile = !isBlackFolder && ScanFilterUtil.isInBlackListFromConfig(localMusic.getFilePath());

      // Skips songs outside the allowed folders, blacklisted ones, ones that don't need upload,
      // ones whose album audio id was already taken in this pass, and ones with an invalid file.
      if ((!folderSet.contains(folderName) || isBlackFolder || isBlackFile) || !canBackupLocal(localMusic)
          || album_audio_id_set.contains(album_audio_id) || !localMusic.isFileValid() ) {
        continue;
      }

      long mixId = LocalMusicHelper.getMixId(localMusic);
      String hashValue = LocalMusicHelper.getHashValue(localMusic);
      if (MusicCloudManager.getInstance().containsCannotUpload(mixId, hashValue)) {
        continue;
      }

      String hash = localMusic.getKGFile().getFilePath();
      File file;
      // Size is 0 when the path is empty or the file no longer exists, so such a song uses none of
      // the remaining quota.
      long size = (TextUtils.isEmpty(hash) || !(file = new File(hash)).exists()) ? 0 : file.length();
      remaining -= size;

      // Marking the song makes containsCannotUpload skip it on later passes; the marks are saved
      // once after the loop, only if any were added, under the current valid user id.
      MusicCloudManager.getInstance().addCannotUploadId(mixId, hashValue);
      uploadList.add(localMusic);
      album_audio_id_set.add(album_audio_id);
      isEdited = true;

    }

    if (isEdited) {
      MusicCloudManager.getInstance().saveCannotUploadIds(UserPrefs.getValidUserId());
    }
    return uploadList;
  }

  /**
   * True only when isNeedUpload is true and isUploadedLocal is false; the debug trace prints both
   * flags.
   */
  public boolean canBackupLocal(LocalMusic localMusic) {
    boolean isUnBackup = MusicCloudManager.getInstance().isNeedUpload(localMusic);
    boolean isUploading = MusicCloudManager.getInstance().isUploadedLocal(localMusic);
    if (DebugLog.DEBUG) {
      DebugLog.trace("MusicCloudBackupManager", "canBackupLocal " + "name: " + localMusic.getTrackName() + " isUnBackup: " + isUnBackup
          + " isUploading: " + isUploading);
    }
    return isUnBackup && !isUploading;
  }

  /**
   * EventBus delivers this on the main thread; any MusicCloudSelection starts a pass with source 2
   * without reading the event's fields.
   */
  public void onEventMainThread(MusicCloudSelection sel) {
    uploadLocalMusic(2);
  }

  public void registerEvents() {
    registerReceiver();
    EventBus.getDefault().register(this);
  }

  /**
   * The CloudCount count field carries the source code, not a number of songs.
   */
  private void postBackupEvent(int source) {
    CloudCount evt = new CloudCount();
    evt.count = source;
    EventBus.getDefault().post(evt);
  }

  /**
   * On an io thread the song is looked up in the local database only when the server id has no
   * cloud file and the mixId and hash key is in the cannot-upload record. subscribeOn placed after
   * map still moves the map onto io. On the main thread the song is uploaded alone if its file is
   * valid and it is neither blacklisted nor in an excluded folder.
   */
  private void backupDownloadedMusic(final long mixId, final String hashValue) {
    Observable.just("").map(new Func1<String, LocalMusic>() {
      @Override
      public LocalMusic call(String s) {
        boolean isUnBackup = MusicCloudManager.getInstance().getCloudFileByServerId(mixId) == null ? MusicCloudManager.getInstance().isCannotUploadKey(mixId, hashValue) : false;
        if (isUnBackup) {
          return LocalMusicDao.queryLocalMusic(mixId, hashValue);
        }
        return null;
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LocalMusic>() {
      @Override
      public void call(LocalMusic localMusic) {
        if (localMusic != null && !ScanFilterUtil.isInBlackListFromConfig(localMusic.getFilePath()) && localMusic.isFileValid()) {
          if (!ScanFilterUtil.containsExcludedFolder(String.valueOf(localMusic.getFilePath()).toLowerCase())) {
            List<LocalMusic> task = new ArrayList<LocalMusic>();
            task.add(localMusic);
            MusicCloudUploadManager.getInstance().uploadLocalMusics(task);
          }
        }
        // The key is removed for every result, including a null lookup or a skipped upload; only
        // an error in the chain bypasses this, since the error handler does nothing.
        MusicCloudManager.getInstance().removeCannotUploadKey(mixId, hashValue);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
      }
    });
  }

  /**
   * Clears the quota checker's cache off the main thread when a logout broadcast arrives.
   */
  private void onUserLogout() {
    Observable.just("").subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {

      @Override
      public void call(String t) {
        MusicCloudQuotaChecker.resetCache();
      }
    });
  }

  /**
   * Holds the latest submitMusicList chain, so a new submission or cancelPendingRequests can drop
   * it.
   */
  private Subscription subscription;

  /**
   * Runs CloudSyncChecker on an io thread for the chosen songs. If the fragment is still alive it
   * dismisses the progress dialog and then posts a CloudSongPage when status is 1, or shows a
   * failure toast otherwise. The previous submission is unsubscribed first, so only the newest
   * result reaches the UI. A null, cleared or not-alive fragment suppresses all UI work, including
   * the event post.
   */
  public void submitMusicList(final WeakReference<DelegateFragment> fragment,
      final int type, final List<KGMusicForUI> musicList, final MusicCloudUploadParams params) {
    RxUtils.unsubscribe(subscription);
    subscription = Observable.<List<KGMusicForUI>>just(musicList).subscribeOn(Schedulers.io()).map(new Func1<List<KGMusicForUI>, CloudSyncChecker.CheckResult>() {
      @Override
      public CloudSyncChecker.CheckResult call(List<KGMusicForUI> musics) {
        CloudSyncChecker checker = new CloudSyncChecker();
        return checker.checkSyncStatus(musics);
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CloudSyncChecker.CheckResult>() {
      @Override
      public void call(CloudSyncChecker.CheckResult checkResult) {
        if (fragment == null || fragment.get() == null || !fragment.get().isAlive()) {
          return;
        }

        fragment.get().dismissProgressDialog();
        if (checkResult != null && checkResult.status == 1) {
          EventBus.getDefault().post(new CloudSongPage(type, musicList, checkResult, params));
        } else {
          ToastUtils.show(KGCommonApplication.getContext(), "接口请求失败，请稍后重试");
        }
      }
    }, new Action1<Throwable>() {
      // On error only the dialog is dismissed; no toast or event follows.
      @Override
      public void call(Throwable throwable) {
        if (fragment == null || fragment.get() == null || !fragment.get().isAlive()) {
          return;
        }
        fragment.get().dismissProgressDialog();
      }
    });
  }

  public void cancelPendingRequests() {
    RxUtils.unsubscribe(subscription);
  }

}
