package com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryContract;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.SongsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.BackupDeleteRequest;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.DeviceInfosProtocol;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.LocalSongsRequest;
import com.zaltatro.framework.musicfees.FeeListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Drives the page of one device's backed-up songs: loads the songs (page by page, off the main
 * thread) and the account's other backed-up devices, and deletes songs or the whole device entry.
 * The page tells it the account, the entrance, the device's id and name before it loads.
 */
public class BackupPresenterImpl implements BackupRecoveryContract.BackupCallback {

    /** One backed-up song of a device, by the ids the backup keeps it under. */
    public static class BackupSongInfo {
        public long songId;
        public long audioId;
        public long albumAudioId;
    }

    private BackupRecoveryContract.RecoveryView view;
    private long userId;
    private String entranceSource = "";
    private String deviceId;
    private String deviceName;
    private ArrayList<DeviceInforsResult.DeviceSubEntity> devices = new ArrayList<>();
    private Subscription loadSubscription;
    private Subscription deleteSubscription;

    public BackupPresenterImpl(BackupRecoveryContract.RecoveryView view) {
        this.view = view;
    }

    /** The page hands the account whose backups it shows. */
    @Override
    public void updateProgress(long userId) {
        this.userId = userId;
    }

    /** The entrance the page was opened from; the song requests carry it. */
    @Override
    public void showTitle(String entranceSource) {
        this.entranceSource = entranceSource == null ? "" : entranceSource;
    }

    /** The id of the device whose songs the page shows. */
    @Override
    public void showMessage(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The device's name, as the page title shows it. */
    @Override
    public void showDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Loads the songs of the device (deviceName, deviceId). The view gets the failure pane when a
     * page fails, the empty pane when no song is left, else the songs in their backup order and
     * the list pane.
     */
    @Override
    public void showResult(final String deviceName, final String deviceId) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        unsubscribe(loadSubscription);
        loadSubscription = Observable.just(deviceId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<KGSong>>() {
                    @Override
                    public ArrayList<KGSong> call(String id) {
                        loadOtherDevices(id);
                        return loadSongs(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<KGSong>>() {
                    @Override
                    public void call(ArrayList<KGSong> songs) {
                        showLoaded(songs);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showLoaded(null);
                    }
                });
    }

    private void showLoaded(ArrayList<KGSong> songs) {
        if (view == null) {
            return;
        }
        if (songs == null) {
            view.dismissProgress();
            return;
        }
        view.close();
        // An empty list leaves the adapter empty, and the view then shows its empty pane itself.
        view.showBackupSongs(songs, 0, true, true, false);
        if (!songs.isEmpty()) {
            view.updateSongState(0, true);
        }
    }

    /**
     * All songs of the device, the ones the backup marks available (status 1) in their backup
     * order; null when a page fails.
     */
    private ArrayList<KGSong> loadSongs(String deviceId) {
        ArrayList<KGSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(deviceId)) {
            return songs;
        }
        int page = 1;
        int total = 0;
        while (true) {
            SongsResult result = new LocalSongsRequest().execute(deviceId, page, 1001, "kLocalSong",
                    FeeListUtils.SOURCE_LOCAL, entranceSource);
            if (result == null || result.getStatus() != 1) {
                return null;
            }
            List<KGSong> pageSongs = result.getSongs();
            if (pageSongs == null || pageSongs.isEmpty()) {
                break;
            }
            if (page == 1) {
                total = result.getTotalCount();
            }
            songs.addAll(pageSongs);
            if (songs.size() >= total) {
                break;
            }
            page++;
        }
        ArrayList<KGSong> available = new ArrayList<>();
        for (KGSong song : songs) {
            if (song != null && song.getStatus() == 1) {
                available.add(song);
            }
        }
        Collections.sort(available, new Comparator<KGSong>() {
            @Override
            public int compare(KGSong a, KGSong b) {
                return Long.signum(a.getSortOrder() - b.getSortOrder());
            }
        });
        return available;
    }

    /** The account's other devices that have a backup; the list stays as it was when the request fails. */
    private void loadOtherDevices(String deviceId) {
        DeviceInforsResult result = new DeviceInfosProtocol().request();
        if (result == null || result.getStatus() != 1 || result.getDevices() == null) {
            return;
        }
        ArrayList<DeviceInforsResult.DeviceSubEntity> others = new ArrayList<>();
        for (DeviceInforsResult.DeviceSubEntity device : result.getDevices()) {
            if (device != null && !TextUtils.equals(device.deviceId, deviceId)) {
                others.add(device);
            }
        }
        devices = others;
    }

    /**
     * The local songs changed (added, cached or cleared): the shown songs are drawn again, so
     * their local marks follow.
     */
    @Override
    public void showSongs(List<KGSong> songs, int count) {
        if (view != null && songs != null) {
            view.showBackupSongs(songs, 0, false, false, false);
        }
    }

    /** The account's other devices with a backup, as the last load found them. */
    @Override
    public ArrayList<DeviceInforsResult.DeviceSubEntity> getDevices() {
        return devices;
    }

    /** The device has no backed-up song left: nothing more is loaded for it. */
    @Override
    public void onFinish() {
        unsubscribe(loadSubscription);
        deviceId = null;
    }

    /** Loads the device's songs again, or, once the device is done, shows the other devices. */
    @Override
    public void showLoading() {
        if (!TextUtils.isEmpty(deviceId)) {
            showResult(deviceName, deviceId);
        } else if (view != null) {
            view.showDeviceList(devices.size(), devices);
        }
    }

    /** Stops a load that is still running; its result is dropped. */
    @Override
    public void onCancel() {
        unsubscribe(loadSubscription);
    }

    /** The page is gone: running work is dropped and the page is let go. */
    @Override
    public void hideLoading() {
        unsubscribe(loadSubscription);
        unsubscribe(deleteSubscription);
        view = null;
    }

    /**
     * Deletes the given songs of the device from the backup, or the whole device entry when
     * wholeDevice is set; the view hears whether it worked.
     */
    @Override
    public void showBackupItems(final ArrayList<BackupSongInfo> backupItems, final boolean wholeDevice) {
        final String id = deviceId;
        unsubscribe(deleteSubscription);
        deleteSubscription = Observable.just(id)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String deviceId) {
                        return !TextUtils.isEmpty(deviceId)
                                && new BackupDeleteRequest().execute(deviceId, backupItems, wholeDevice);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (view != null) {
                            view.setButtonsEnabled(success, wholeDevice);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (view != null) {
                            view.setButtonsEnabled(false, wholeDevice);
                        }
                    }
                });
    }

    private static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
