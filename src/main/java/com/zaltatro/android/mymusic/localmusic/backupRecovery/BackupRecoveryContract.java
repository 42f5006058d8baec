/*
 * Declares two view-side interfaces for backing up and recovering local songs. RecoveryView is
 * driven during recovery: it lists backed-up songs, enables or disables the specify and create
 * buttons, shows progress, toasts and dialogs, and marks single songs as missing. BackupCallback
 * is driven during backup: it shows the title, messages, songs, chosen items, the device name and
 * a final report, tracks loading and byte progress, and supplies the device list.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public interface BackupRecoveryContract
{
    interface RecoveryView
    {
        void showBackupSongs(List<KGSong> songs,int size,boolean isBackupChecked ,boolean isSpecifyVisible,boolean isCreateVisible);

        void onRecoveryComplete();

        void showProgress();

        void setButtonsEnabled(boolean specifyEnabled, boolean createEnabled);

        void dismissProgress();

        void showToastMessage(String message);

        /**
         * Marks the song with this id as missing or present in the shown list.
         */
        void updateSongState(long song_id ,boolean isMissing);

        void showDialog(boolean isImport,String label,boolean specifyEnabled, boolean createEnabled);

        void close();

        Context getViewContext();

        /**
         * Shows the device choices with the given position as the current one.
         */
        void showDeviceList(int currectPostion,ArrayList<DeviceInforsResult.DeviceSubEntity> result);
    }


    interface BackupCallback {
        void showTitle(String title);

        void showMessage(String text);

        void showSongs(List<KGSong> songs, int count);

        ArrayList<DeviceInforsResult.DeviceSubEntity> getDevices();

        void hideLoading();

        void showLoading();

        void onFinish();

        /**
         * Reports progress as a count of bytes.
         */
        void updateProgress(long currentBytes);

        void onCancel();

        void showBackupItems(ArrayList<BackupPresenterImpl.BackupSongInfo> backupItems, boolean isSaved);

        void showDeviceName(String deviceName);

        void showResult(String report, String message);
    }



}
