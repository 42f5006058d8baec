/*
 * Turns upload requests into UploadItem entries and those into upload tasks, sends local-song
 * tasks to a one-time cloud sync, and reports upload traces. Items come either from a stored
 * MusicCloudUploadFile (toUploadItem) or from song data plus MusicCloudUploadParams (createItem).
 * createTask then picks CloudUploadTask for type 1 and NetMusicUploadTask for type 2 and passes
 * the item to loadParams. dispatchTask routes a task by its sourceType, and only type 1 reaches
 * syncLocalMusic, which is gated by the per-instance syncEnabled flag.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudChangeEvent;
import com.zaltatro.android.musiccloud.bean.MusicCloudUploadFile;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.schedulers.Schedulers;

public class MusicCloudDataManager {
    private final String logTag = "MusicCloudDataManager";
    /**
     * Cleared by the first syncLocalMusic call that gets past its first check, except when the
     * task lacks a song or path; nothing sets it back to true, so an instance starts the sync at
     * most once.
     */
    private boolean syncEnabled = true;

    /**
     * A file with a path becomes a type 1 item holding the LocalMusic rebuilt from it; one without
     * a path becomes a type 2 item holding the file itself. Backup info is copied back in,
     * autoBackUp as the selected flag and playListId as the file hash, mirroring what
     * UploadItem.toUploadPath encodes.
     */
    public UploadItem toUploadItem(MusicCloudUploadFile file) {
        UploadItem item;
        if (!TextUtils.isEmpty(file.getFilePath())) {
            LocalMusic music = extractLocalMusic(file);
            item = new UploadItem(1, music);
        } else {
            item = new UploadItem(2, file);
        }
        MusicCloudUploadFile.AutoBackUpInfo info = file.getAutoBackUpInfo();
        if (info != null) {
            item.setSelected(info.autoBackUp);
            item.setFileHash(info.playListId);
        }
        return item;
    }

    /**
     * Without params the selected flag stays false and the file hash stays null; with params they
     * take localOnly and the playlist key.
     */
    public UploadItem createItem(Object data, int type, MusicCloudUploadParams params) {
        UploadItem item = new UploadItem(type, data);
        if (params != null) {
            item.setSelected(params.localOnly);
            item.setFileHash(params.getPlaylistKey());
        }
        return item;
    }

    /**
     * Any type other than 1 or 2 returns null and skips loadParams. A type 1 item must hold a
     * LocalMusic, or the cast throws.
     */
    public BaseUploadTask createTask(UploadItem item) {
        BaseUploadTask task = null;
        if (item.type == 1) {
            LocalMusic music = (LocalMusic) item.getData();
            task = new CloudUploadTask(music, music.getLocalPath());
        } else if (item.type == 2) {
            MusicCloudUploadFile uf;
            Object obj = item.getData();
            // An upload file is used as it stands; any other KGMusic is wrapped at standard
            // quality with the item's extension, which is mp3 for type 2 items. Other data gives a
            // null file, which NetMusicUploadTask.accepts matches against nothing.
            if (obj instanceof MusicCloudUploadFile) {
                uf = (MusicCloudUploadFile) obj;
            } else if (obj instanceof KGMusic) {
                KGMusic music = (KGMusic) obj;
                uf = new MusicCloudUploadFile(music, QualityLevel.QUALITY_STANDARD.getValue(), item.getExtension());
            } else {
                uf = null;
            }
            task = new NetMusicUploadTask(uf);
        }
        if (task != null) {
            task.loadParams(item);
        }
        return task;
    }

    public void dispatchTask(BaseUploadTask task) {
        if (task.sourceType == 1) {
            syncLocalMusic((CloudUploadTask) task);
        } else if (task.sourceType == 2) {
            onTaskIgnored(task);
        }
    }

    private void onTaskIgnored(BaseUploadTask task) {
    }

    /**
     * Runs only while the flag is set and no manual sync has finished. In config modes 0, 3 and 4,
     * a task with both a LocalMusic and a path clears the flag, records the song and starts a sync
     * with argument 3; a task missing either returns with the flag still set, so a later task can
     * try. Other modes clear the flag. For example, in mode 3 two complete tasks in a row start
     * the sync only for the first.
     */
    private void syncLocalMusic(CloudUploadTask task) {
        if (syncEnabled && !MusicCloudManager.getInstance().isManualSyncDone()) {
            int mode = MusicCloudManager.getConfigMode();
            if (mode == 0 || mode == 3 || mode == 4) {
                LocalMusic localMusic = task.getLocalMusic();
                String uploadPath = task.getFilePath();
                if (localMusic != null && !TextUtils.isEmpty(uploadPath)) {
                    syncEnabled = false;
                    if (DebugLog.enabled) {
                        DebugLog.log(logTag, "SYN_MUSIC_CLOUD_INFO");
                    }
                    addSyncedMusic(localMusic, uploadPath);
                    MusicCloudManager.getInstance().runSyncNow(3);
                    return;
                }
                return;
            }
            syncEnabled = false;
        }
    }

    /**
     * Saves a record with error code 1 and retry count -1 for the path, using the local file's
     * quality or 0 when there is none, then posts a type 1 change event carrying the song's task
     * id.
     */
    private void addSyncedMusic(LocalMusic music, String uploadPath) {
        MusicCloudUploadFile file = new MusicCloudUploadFile();
        file.setErrorCode(1);
        file.setRetryTimes(-1);
        long musicId = music.getTaskId();
        int quality = music.getLocalFile() != null ? music.getLocalFile().getQuality() : 0;
        file.setUploadPath(uploadPath);
        file.setQuality(quality);
        MusicCloudManager.getInstance().updateUploadFile(file, false);
        CloudChangeEvent event = new CloudChangeEvent();
        event.type = 1;
        event.value = musicId;
        EventBus.getDefault().post(event);
    }

    /**
     * Skipped for null params, local-only uploads or disabled tracing. On an IO thread it sends
     * one trace per song in params.musicList, setting ivar3 to "1" when that song's task id is
     * among musics. Only the first trace carries "original:selected", e.g. "5:3" for five songs
     * offered and three chosen.
     */
    public void reportMusicTrace(final MusicCloudUploadParams params, final List<? extends KGMusic> musics) {
        if (params == null || params.localOnly || !params.traceEnabled) return;
        rx.Observable.just("").subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object input) {
                Set<Long> selectedIds = new HashSet<>();
                for (KGMusic music : musics) {
                    selectedIds.add(music.getTaskId());
                }

                final List<KGMusic> musicList = params.musicList;
                final int selectedSize = musics.size();
                final int originalSize = musicList.size();
                boolean first = true;
                for (KGMusic music : musicList) {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_UPLOAD);
                    if (first) {
                        first = false;
                        task.setIvar1(originalSize + ":" + selectedSize);
                    }
                    task.setIvar3(selectedIds.contains(music.getTaskId()) ? "1" : "0");
                    fillTraceParams(task, params);
                    fillMusicTraceParams(task, music);
                    StatisticsReporter.report(task);
                }
            }
        }, new rx.functions.Action1() {
            @Override
            public void call(Object err) {
                reportError((Throwable) err);
            }

            public void reportError(Throwable err) {
            }
        });
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_UPLOAD);
        task.setFo(params.traceTag);
    }

    /**
     * special_id prefers the playlist's global id and falls back to its numeric special id.
     * selectMode 3 and 2 get their own labels; every other value gets the single-select one.
     */
    public static void fillTraceParams(EasyTraceTask task, MusicCloudUploadParams params) {
        task.setFo(params.traceTag);
        if (params.playlist != null) {
            task.setSvar1(params.playlist.getListName());
            int specialId = params.playlist.getSpecialId();
            String globalId = params.playlist.getGlobalId();
            String special = TextUtils.isEmpty(globalId) ? String.valueOf(specialId) : globalId;
            task.setCustom("special_id", special);
        }
        task.setIvarr2(params.selectMode == 3 ? "全选" : (params.selectMode == 2 ? "多选" : "单选"));
        task.setAbsSvar3(getSourceLabel(params));
    }

    /**
     * sourceType 1 to 4 map to fixed labels; any other value gives an empty string.
     */
    public static String getSourceLabel(MusicCloudUploadParams params) {
        String resourceType = "";
        switch (params.sourceType) {
            case 1:
                resourceType = "歌曲菜单";
                break;
            case 2:
                resourceType = "底栏横条";
                break;
            case 3:
                resourceType = "上传到云盘icon";
                break;
            case 4:
                resourceType = "播放展开菜单";
                break;
        }
        return resourceType;
    }

    /**
     * Null music adds nothing. Local songs take album id and source path from LocalMusicHelper;
     * other songs use their own album id and their file hash as the path.
     */
    public static void fillMusicTraceParams(EasyTraceTask task, KGMusic music) {
        if (music != null) {
            long albumId;
            String sourcePath;
            if (music instanceof LocalMusic) {
                albumId = LocalMusicHelper.getAlbumId((LocalMusic) music);
                sourcePath = LocalMusicHelper.getSourcePath((LocalMusic) music);
            } else {
                albumId = music.getAlbumId();
                sourcePath = music.getFileHash();
            }
            task.setCustom("scid_albumid", String.valueOf(albumId));
            task.setSh(sourcePath);
            task.setSn(music.getDisplayName());
        }
    }

    private LocalMusic extractLocalMusic(MusicCloudUploadFile file) {
        return MusicCloudUploadFile.toLocalMusic(file);
    }
}
