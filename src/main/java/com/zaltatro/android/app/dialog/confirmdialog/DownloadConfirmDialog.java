package com.zaltatro.android.app.dialog.confirmdialog;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;

/**
 * Asks before a song's file is downloaded: it names the file (or, for a batch, how many songs) and
 * its quality; confirming hands the file to the download service for the fragment's page. The fee
 * rules stay: a song that must be bought, or that asks for a VIP the user doesn't hold, is not
 * downloaded, and a toast says so. In MODE_LOCAL_MUSIC the song is one of the device's own (a local
 * program with the flag set) and is named by its local entry.
 */
public class DownloadConfirmDialog extends MessageDialog {

    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCAL_MUSIC = 1;

    /** Told whether the user confirmed the download (after it was handed on) or cancelled it. */
    public interface Callback {
        void onConfirm(KGFile file);

        void onCancel();
    }

    private final DelegateFragment fragment;
    private final int mode;
    private KGFile file;
    private LocalMusic localMusic;
    private Callback callback;
    private int batchSize;
    private String description;
    private boolean batchDownload;
    private boolean altMode;
    private boolean program;
    private boolean standardQuality;

    public DownloadConfirmDialog(DelegateFragment fragment) {
        this(fragment, MODE_NORMAL);
    }

    public DownloadConfirmDialog(DelegateFragment fragment, int mode) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.mode = mode;
        setButtonMode(BaseFragmentDialog.MODE_BOTH);
        setNegativeHint("取消");
        setPositiveHint("下载");
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                confirm();
            }

            @Override
            public void onNegativeClick() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    public void setKGFile(KGFile file) {
        this.file = file;
    }

    public void setLocalMusic(LocalMusic localMusic) {
        this.localMusic = localMusic;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** How many songs the confirmation stands for; more than one names the count instead of the song. */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A download of a whole list: the service files it as one. */
    public void setBatchDownload(boolean batchDownload) {
        this.batchDownload = batchDownload;
    }

    /** The short question that leaves the quality out. */
    public void setAltMode(boolean altMode) {
        this.altMode = altMode;
    }

    /** The local song is a program (an audio book's chapter) rather than a song. */
    public void setFlag(boolean flag) {
        this.program = flag;
    }

    /** The file is downloaded at standard quality whatever quality it carries. */
    public void setStandardQuality(boolean standardQuality) {
        this.standardQuality = standardQuality;
    }

    /** The file keeps the quality it carries (the default). */
    public void setFixedQuality(boolean fixedQuality) {
        if (fixedQuality) {
            this.standardQuality = false;
        }
    }

    /** The download service's mode for the job; the service takes every job the same way. */
    public void setDownloadMode(int downloadMode) {
    }

    @Override
    public void show() {
        if (file == null) {
            return;
        }
        if (standardQuality) {
            file.setQuality(QualityLevel.QUALITY_STANDARD.getValue());
        }
        setTitle(program ? "下载节目" : "下载歌曲");
        setMessage(buildMessage());
        super.show();
    }

    private String buildMessage() {
        StringBuilder sb = new StringBuilder();
        if (batchSize > 1) {
            sb.append("下载").append(batchSize).append("首歌曲");
        } else {
            sb.append("下载《").append(name()).append("》");
        }
        if (!altMode) {
            sb.append("（").append(qualityName(file.getQuality())).append("）");
        }
        if (!TextUtils.isEmpty(description)) {
            sb.append('\n').append(description);
        }
        return sb.toString();
    }

    private String name() {
        if (mode == MODE_LOCAL_MUSIC && localMusic != null && !TextUtils.isEmpty(localMusic.getDisplayName())) {
            return localMusic.getDisplayName();
        }
        return !TextUtils.isEmpty(file.getDisplayName()) ? file.getDisplayName() : file.getSongName();
    }

    private static String qualityName(int quality) {
        QualityLevel level = QualityLevel.fromValue(quality);
        if (level == QualityLevel.QUALITY_SUPER) {
            return "无损音质";
        }
        if (level == QualityLevel.QUALITY_HIGHEST) {
            return "高品音质";
        }
        return "标准音质";
    }

    private void confirm() {
        if (!DownloadManager2.isAvailable()) {
            fragment.showToast("下载服务未就绪，请稍后再试");
            return;
        }
        boolean allowed = MusicFeesChecker2.canDownload(file.getPrivilege(), file.getPayType())
                || (MusicFeeUtils.isVipSong(file.getPrivilege()) && MusicFeeUtils.isVipUser());
        if (!allowed) {
            fragment.showToast("歌曲需要购买后才能下载");
            return;
        }
        FileHolder holder = FileHolderFactory.createDownloadHolder(
                Initiator.create(fragment.getPageKey(), fragment.getSourcePath()));
        DownloadManager2.download(file, holder, false, batchDownload);
        if (callback != null) {
            callback.onConfirm(file);
        }
    }
}
