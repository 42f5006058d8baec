/*
 * Drives a firmware update for a connected device in stages. A transfer listener registered with
 * DeviceManager reports the device's current version, and that triggers a server query for newer
 * firmware; startUpgrade then downloads the image, checks its size and MD5, computes a CRC32 and
 * asks the segment sender to begin. The device then pulls the image piece by piece: each
 * onSegmentResult names the next offset and length to read from the file and send, until a zero
 * offset and zero length ask for the CRC. The isUpdating flag is shared by all these callbacks and
 * halts the flow once a step fails, the battery is low or the upgrade is cancelled. checkVersion
 * must run first, because it installs the listener that supplies the segment sender.
 */
package com.zaltatro.android.voicehelper;

import com.zaltatro.android.voicehelper.api.ApiClient;
import com.zaltatro.android.voicehelper.api.DownloadListener2;
import com.zaltatro.android.voicehelper.api.FirmwareDownloader;
import com.zaltatro.android.voicehelper.api.model.DeviceInfo;
import com.zaltatro.android.voicehelper.api.model.FirmwareInfo;
import com.zaltatro.android.voicehelper.api.model.Result;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.CRC32;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A process-wide singleton, so the fields below describe the single update in progress and are
 * overwritten by the next checkVersion or startUpgrade.
 */
public class OtaUpdateManager {
    
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OtaUpdateManager instance;
    
    private DeviceInfo deviceInfo;
    private FirmwareInfo firmwareInfo;
    
    private DownloadListener2 downloadCallback;
    /**
     * Opened by startOTAUpdate from firmwarePath, then read by sendNextSegment at whatever offsets
     * the device requests.
     */
    private RandomAccessFile firmwareFile;
    private String firmwarePath;
    /**
     * Set by startUpgrade and cleared by every failure path, by the low-battery check, by the end
     * of the transfer and by cancelUpgrade; sendNextSegment and onDeviceStatus do nothing while it
     * is false.
     */
    private boolean isUpdating;
    /**
     * Last progress passed to the listener, kept so a repeated value is not reported twice.
     */
    private int downloadProgress;
    private int currentVersion;
    private int newVersion;
    /**
     * CRC32 of the downloaded file. It is passed to segmentSender.start and sent again through
     * sendCrc after the last segment.
     */
    private long crc;
    private int lastProgress;
    /**
     * True once segmentSender.start has been called; cancelUpgrade tells the sender to cancel only
     * in that case.
     */
    private boolean pendingDone;
    
    private OtaUpdateListener listener;
    private OtaProtocol.OtaTransferListener transferListener;
    private OtaProtocol.OtaSegmentSender segmentSender;
    
    private OtaUpdateManager() {
    }
    
    /**
     * The unsynchronized first check avoids taking the lock once the instance exists, and the
     * second check stops two racing threads from each creating one.
     */
    public static OtaUpdateManager getInstance() {
        if (instance == null) {
            synchronized (OtaUpdateManager.class) {
                if (instance == null) {
                    instance = new OtaUpdateManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Stores the device and the listener and registers a new transfer listener with DeviceManager;
     * nothing further happens until the device side calls onReady.
     */
    public void checkVersion(DeviceInfo info, OtaUpdateListener listener) {
        this.deviceInfo = info;
        this.listener = listener;
        transferListener = new OtaProtocol.OtaTransferListener() {
            @Override
            public void onReady(int version, OtaProtocol.OtaSegmentSender sender) {
                currentVersion = version;
                // onReady is the only place that sets segmentSender, so without it a finished
                // download ends in onDeviceDisconnected.
                segmentSender = sender;
                if (OtaUpdateManager.this.listener != null) {
                    OtaUpdateManager.this.listener.onCurrentVersion(version);
                }
                checkFirmwareUpdate(version);
            }

            @Override
            public void onDeviceStatus(int status, int errcode, int battery) {
                // Status reports matter only while an upgrade is running. Each one either aborts
                // on low battery or starts the transfer through startOTAUpdate; for example,
                // battery 29 aborts and battery 30 proceeds.
                if (isUpdating) {
                    // 电量低于 30 时终止升级
                    if (battery < 30) {
                        isUpdating = false;
                        if (OtaUpdateManager.this.listener != null) {
                            OtaUpdateManager.this.listener.onBatteryLow(battery);
                        }
                        return;
                    }
                    startOTAUpdate();
                }
            }

            @Override
            public void onSegmentResult(boolean success, int offset, int len, int progress) {
                sendNextSegment(success, offset, len, progress);
            }

            @Override
            public void onTransferFinished(boolean success) {
                // The flag is cleared whatever the outcome, and the device's verdict is passed
                // straight on as the verify result.
                isUpdating = false;
                if (OtaUpdateManager.this.listener != null) {
                    OtaUpdateManager.this.listener.onVerifyResult(success);
                }
            }
        };
        DeviceManager.getInstance().setTransferListener(transferListener);
    }
    
    /**
     * Queries the server only when deviceInfo is set and its update field is nonzero, and handles
     * the reply on the main thread. firmwareInfo is kept for every successful result, but
     * newVersion is set and the listener notified only when hasNew is true.
     */
    private void checkFirmwareUpdate(int version) {
        if (deviceInfo == null || deviceInfo.getUpdate() == 0) {
            return;
        }
        int deviceId = deviceInfo.getPid();
        ApiClient.getInstance()
                .requestFirmwareInfo(deviceId, version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<FirmwareInfo>>() {
                    @Override
                    public void call(Result<FirmwareInfo> result) {
                        if (result.isSuccess()) {
                            firmwareInfo = result.getData();
                            if (firmwareInfo.hasNew()) {
                                newVersion = firmwareInfo.getInfo().getVersion();
                                if (listener != null) {
                                    listener.onNewVersion(newVersion);
                                }
                            }
                        }
                    }
                });
    }
    
    /**
     * Needs the firmware info stored by checkFirmwareUpdate; without it a toast is shown and
     * nothing starts. The download file name joins fid, the version and ".bin", so fid 7 with
     * version 12 gives "712.bin".
     */
    public void startUpgrade(int fid) {
        if (firmwareInfo == null || firmwareInfo.getInfo() == null) {
            ToastUtils.show(KGCommonApplication.getContext(), "无可升级新固件");
            return;
        }
        // Set before the download begins so that its failure and cancel paths have a flag to
        // clear.
        isUpdating = true;
        downloadCallback = new DownloadListener2() {
            @Override
            public void onStart() {
                if (DebugLog.enabled) {
                    DebugLog.log("voice-ota", "开始下载升级文件");
                }
                if (listener != null) {
                    listener.onDownloadStart();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (DebugLog.enabled) {
                    DebugLog.log("voice-ota", "升级文件下载中，进度：" + progress);
                }
                if (progress != downloadProgress) {
                    downloadProgress = progress;
                    if (listener != null) {
                        listener.onDownloadProgress(progress);
                    }
                }
            }

            @Override
            public void onDownloaded(File file) {
                firmwarePath = file.getPath();
                if (DebugLog.enabled) {
                    DebugLog.log("voice-ota", "升级文件下载完成: " + firmwarePath);
                }
                if (listener != null) {
                    listener.onDownloadComplete(file);
                }
                // The image is verified before anything reaches the device; a mismatch ends the
                // upgrade with onFileInvalid.
                if (!verifyFirmware(file)) {
                    isUpdating = false;
                    if (listener != null) {
                        listener.onFileInvalid();
                    }
                    return;
                } else if (listener != null) {
                    listener.onPreparing();
                }
                crc = computeCrc(file);
                if (segmentSender != null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("voice-ota", "");
                    }
                    // The sender receives the file length, the CRC and the new version here. The
                    // segment transfer itself begins later, from onDeviceStatus, which calls
                    // startOTAUpdate while isUpdating is true.
                    pendingDone = true;
                    segmentSender.start(file.length(), crc, newVersion);
                } else {
                    // A null sender means onReady was never received, so the device is reported as
                    // disconnected.
                    isUpdating = false;
                    if (listener != null) {
                        listener.onDeviceDisconnected();
                    }
                }
                
            }

            @Override
            public void onFailed() {
                if (DebugLog.enabled) {
                    DebugLog.log("voice-ota", "固件文件下载出错");
                }
                isUpdating = false;
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        };
        FirmwareDownloader.download(KGCommonApplication.getContext(),
                firmwareInfo.getInfo().getUrl(), 
                String.valueOf(fid) + firmwareInfo.getInfo().getVersion() + ".bin",
                downloadCallback);
    }
    
    /**
     * Opens the downloaded file for random access and sends an initial segment with null data;
     * after that, the device's onSegmentResult replies drive sendNextSegment. The isUpdating check
     * skips the send if the upgrade has already been stopped.
     */
    public void startOTAUpdate() {
        if (DebugLog.enabled) {
            DebugLog.log("voice-ota", "startOTAUpdate");
        }
        try {
            firmwareFile = new RandomAccessFile(firmwarePath, "");
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("voice-ota", "读取文件出错：");
            }
            if (listener != null) {
                listener.onFileReadError();
            }
            e.printStackTrace();
        }
        if (!isUpdating) {
            return;
        }
        segmentSender.sendSegment(null);
    }
    
    /**
     * Answers each device request. A failure stops the upgrade; offset 0 with length 0 means every
     * segment has been sent, so the stored CRC follows; any other pair reads that slice of the
     * file and sends it.
     */
    private void sendNextSegment(boolean success, int offset, int len, int progress) {
        if (!isUpdating) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("voice-ota", "nextOTASegment："
                    + "success = " + success
                    + ", offset = " + offset 
                    + ", length = " + len
                    + ", progress = " + progress);
        }
        if (!success) {
            isUpdating = false;
            if (listener != null) {
                listener.onTransferReadError();
            }
            return;
        }
        if (progress != lastProgress) {
            lastProgress = progress;
            if (listener != null) {
                listener.onTransferProgress(progress);
            }
        }
        // 偏移和长度都为 0 表示全部分段已发送
        if (offset == 0 && len == 0) {
            if (DebugLog.enabled) {
                DebugLog.log("voice-ota", "发送固件升级文件完毕，校验文件中");
            }
            if (listener != null) {
                listener.onTransferComplete();
            }
            segmentSender.sendCrc(crc);
            return;
        }
        
        try {
            // The buffer is sized by the device's requested length. Offset 4096 with len 1024, for
            // instance, reads bytes 4096 to 5119.
            byte[] datas = new byte[len];
            firmwareFile.seek(offset);
            len = firmwareFile.read(datas, 0, len);
            // read returns -1 when the offset is at or past the end of the file.
            if (len < 0) {
                isUpdating = false;
                if (DebugLog.enabled) {
                    DebugLog.log("voice-ota", "读取固件文件失败");
                }
                if (listener != null) {
                    listener.onFileReadError();
                }
                return;
            }
            // A short read near the end is trimmed, so if only 300 of 1024 requested bytes remain,
            // a 300-byte array is sent.
            if (len != datas.length) {
                datas = Arrays.copyOf(datas, len);
            }
            segmentSender.sendSegment(datas);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("voice-ota", "文件读取出错");
            }
            e.printStackTrace();
            isUpdating = false;
            if (listener != null) {
                listener.onFileReadError();
            }
        }
    }
    
    /**
     * Accepts the file only when its length equals the server-reported size and its MD5 matches
     * the reported one, ignoring case. The size is checked first, so a file of the wrong length is
     * never hashed.
     */
    private boolean verifyFirmware(File file) {
        if (firmwareInfo == null
                || firmwareInfo.getInfo() == null) {
            return false;
        }
        if (file.length() != firmwareInfo.getInfo().getSize()) {
            return false;
        }
        String md5 = firmwareInfo.getInfo().getMd5();
        String fileMd5 = Md5Utils.getFileMd5(file);
        return md5.equalsIgnoreCase(fileMd5);
    }
    
    /**
     * Streams the file through CRC32 in 4 KB blocks. Exceptions are caught, so the returned value
     * covers only the bytes read before one occurred, and is 0 if none were read.
     */
    private long computeCrc(File file) {
        FileInputStream in = null;
        CRC32 crc = new CRC32();
        int len;
        byte[] b = new byte[4096];
        try {
            in = new FileInputStream(file);
            while ((len = in.read(b)) != -1) {
                crc.update(b, 0, len);
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return crc.getValue();
    }
    
    public boolean isUpgrading() {
        return isUpdating;
    }
    
    /**
     * Clearing isUpdating makes any later segment and status callbacks return early. The sender is
     * told to cancel only if it was started.
     */
    public void cancelUpgrade() {
        isUpdating = false;
        downloadCallback = null;
        if (pendingDone) {
            if (segmentSender != null) {
                segmentSender.cancel();
            }
            pendingDone = false;
        }
    }
    
    /**
     * After release a new checkVersion is needed before another upgrade, because the segment
     * sender is gone; the listener and firmwareInfo are left in place.
     */
    public void release() {
        cancelUpgrade();
        deviceInfo = null;
        transferListener = null;
        segmentSender = null;
    }
    
    /**
     * On a full run the events arrive roughly in this order: current version, new version,
     * download start, download progress, download complete, preparing, transfer progress, transfer
     * complete, verify result. The remaining methods are the ways an upgrade can end early.
     */
    public interface OtaUpdateListener {
        void onNewVersion(int version);
        void onDownloadStart();
        void onDownloadProgress(int progress);
        void onDownloadFailed();
        void onDownloadComplete(File file);
        void onFileInvalid();
        void onPreparing();
        void onCurrentVersion(int version);
        void onDeviceDisconnected();
        void onTransferProgress(int progress);
        void onVerifyResult(boolean success);
        void onTransferReadError();
        void onBatteryLow(int battery);
        void onFileReadError();
        void onTransferComplete();
    }
    
}
