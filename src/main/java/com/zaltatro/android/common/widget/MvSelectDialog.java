package com.zaltatro.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.ksplugin.horn.LoadReportBean;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.widget.KGBottomDialog;

/**
 * The picture-quality choice of an MV download: one row for each quality that the MV offers
 * (MvSelectEntity), with its size, or its state once downloaded or in the download list. A choice
 * asks for the sign-in first, then for the purchase unless the download is free, then starts it
 * (SelectCallback).
 */
public class MvSelectDialog extends KGBottomDialog {

    /**
     * The qualities an MV offers for download (a positive size each, from LE to RQ as
     * MV.getSizeOf gives them) and the download state of each (CacheClearer's STATE_ values).
     */
    public static class MvSelectEntity {
        public String genre;
        public long leSize;
        public long sdSize;
        public long hdSize;
        public long sqSize;
        public long rqSize;
        public int leState;
        public int sdState;
        public int hdState;
        public int sqState;
        public int rqState;
        /** The files of the qualities on this device (addSource), by quality value. */
        private final String[] sources = new String[AudioQuality.RQ.getValue() + 1];

        /** Whether some quality can be downloaded. */
        public boolean hasQuality() {
            return leSize > 0 || sdSize > 0 || hdSize > 0 || sqSize > 0 || rqSize > 0;
        }

        public long getSize(AudioQuality quality) {
            switch (quality) {
                case LE:
                    return leSize;
                case SD:
                    return sdSize;
                case HD:
                    return hdSize;
                case SQ:
                    return sqSize;
                case RQ:
                    return rqSize;
                default:
                    return 0;
            }
        }

        public int getState(AudioQuality quality) {
            switch (quality) {
                case LE:
                    return leState;
                case SD:
                    return sdState;
                case HD:
                    return hdState;
                case SQ:
                    return sqState;
                case RQ:
                    return rqState;
                default:
                    return CacheClearer.STATE_NONE;
            }
        }

        /** The quality's download state; an unknown quality is passed over. */
        public void setDownloadState(int state, AudioQuality quality) {
            if (quality == null) {
                return;
            }
            switch (quality) {
                case LE:
                    leState = state;
                    break;
                case SD:
                    sdState = state;
                    break;
                case HD:
                    hdState = state;
                    break;
                case SQ:
                    sqState = state;
                    break;
                case RQ:
                    rqState = state;
                    break;
                default:
                    break;
            }
        }

        /** Every offered quality counts as downloaded. */
        public void markDownloaded() {
            for (AudioQuality quality : offered()) {
                setDownloadState(CacheClearer.STATE_DOWNLOADED, quality);
            }
        }

        /** Whether every offered quality is downloaded (false when none is offered). */
        public boolean isAllDownloaded() {
            return countWith(CacheClearer.STATE_DOWNLOADED) == offered().length && hasQuality();
        }

        /** Whether every offered quality is downloaded or in the download list: nothing is left to add. */
        public boolean isAllInDownloadList() {
            return hasQuality() && countWith(CacheClearer.STATE_NONE) == 0;
        }

        /** A small screen plays no more than the others: the quality of getSizeSq (leSize) goes. */
        public void limitForSmallScreen() {
            leSize = 0;
        }

        /** The file of the quality on this device. */
        public void addSource(String path, AudioQuality quality) {
            if (quality != null && quality.getValue() >= 0 && quality.getValue() < sources.length) {
                sources[quality.getValue()] = path;
            }
        }

        /** Whether the device holds the MV only in HD or above. */
        public boolean isHighOnly() {
            return hasSources(true) && !hasSources(false);
        }

        /** Whether the device holds the MV only below HD. */
        public boolean isLowOnly() {
            return hasSources(false) && !hasSources(true);
        }

        private boolean hasSources(boolean high) {
            for (int i = 0; i < sources.length; i++) {
                if (sources[i] != null && (i >= AudioQuality.HD.getValue()) == high) {
                    return true;
                }
            }
            return false;
        }

        /** The offered qualities, lowest first. */
        public AudioQuality[] offered() {
            java.util.List<AudioQuality> list = new java.util.ArrayList<AudioQuality>();
            for (int i = AudioQuality.LE.getValue(); i <= AudioQuality.RQ.getValue(); i++) {
                AudioQuality quality = AudioQuality.fromValue(i);
                if (getSize(quality) > 0) {
                    list.add(quality);
                }
            }
            return list.toArray(new AudioQuality[list.size()]);
        }

        private int countWith(int state) {
            int count = 0;
            for (AudioQuality quality : offered()) {
                if (getState(quality) == state) {
                    count++;
                }
            }
            return count;
        }
    }

    /** Hears the choice: a download to start (true when it started), a sign-in or a purchase needed first. */
    public interface SelectCallback {
        boolean onSelect(AudioQuality quality);

        void onNeedLogin();

        void onNeedPay(AudioQuality quality);
    }

    private final MvSelectEntity entity;
    private final boolean free;
    private final boolean fullScreen;
    private final int[] anchor;
    private final DownloadTraceModel trace;
    private final LinearLayout panel;
    private boolean autoDismiss;
    private SelectCallback callback;
    private Fragment fragment;
    private LoadReportBean loadReport;
    /** The quality chosen before the sign-in that it waits for. */
    private AudioQuality waitingQuality;

    /**
     * free: the qualities may be downloaded without a purchase; fullScreen shows the dialog beside
     * anchor (its x on the screen) rather than across the bottom; autoDismiss closes it after a
     * choice; trace records the choice (may be null).
     */
    public MvSelectDialog(Context context, MvSelectEntity entity, boolean free, boolean fullScreen, boolean autoDismiss,
            int[] anchor, OnDialogChangeListener listener, DownloadTraceModel trace) {
        super(context, listener);
        this.entity = entity == null ? new MvSelectEntity() : entity;
        this.free = free;
        this.fullScreen = fullScreen;
        this.autoDismiss = autoDismiss;
        this.anchor = anchor;
        this.trace = trace;
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        panel.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(this.entity.genre == null || this.entity.genre.length() == 0 ? "下载" : this.entity.genre);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        panel.addView(title);
        for (final AudioQuality quality : this.entity.offered()) {
            TextView row = new TextView(context);
            row.setPadding(0, dp(12), 0, dp(12));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int state = this.entity.getState(quality);
            String size = Formatter.formatFileSize(context, this.entity.getSize(quality));
            row.setText(quality.getDisplayName() + "  " + (state == CacheClearer.STATE_DOWNLOADED ? "已下载"
                    : state == CacheClearer.STATE_DOWNLOADING ? "下载中" : size));
            row.setEnabled(state == CacheClearer.STATE_NONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(quality);
                }
            });
            panel.addView(row);
        }
        setContentView(panel);
    }

    public void setSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /** The background colour of the dialog's panel (the skin's dialog colour). */
    public void setSkinColor(int color) {
        panel.setBackgroundColor(color);
    }

    /** The page that shows the dialog: a choice made after the page has gone only closes it. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The ad service is not part of this app (see AdInfo): no ad is handed out, so the dialog
     * keeps no ad callback and shows no ad.
     */
    public void setAdCallback(Object callback) {
    }

    public void showAd(com.zaltatro.android.ad.entity.AdInfo ad) {
    }

    /** The load report of the MV's data that the page got while the dialog shows. */
    public void setLoadReport(LoadReportBean report) {
        this.loadReport = report;
    }

    public LoadReportBean getLoadReport() {
        return loadReport;
    }

    @Override
    public void showFromBottom() {
        super.showFromBottom();
        Window window = getWindow();
        if (fullScreen && window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.START);
            window.setLayout(getContext().getResources().getDisplayMetrics().widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.x = anchor == null ? 0 : Math.max(0, anchor[0] - params.width / 2);
            window.setAttributes(params);
        }
    }

    private void choose(AudioQuality quality) {
        if (entity.getState(quality) != CacheClearer.STATE_NONE) {
            return;
        }
        if (trace != null) {
            trace.setSelected(true);
            trace.setPaid(!free);
        }
        if (callback == null || (fragment != null && !fragment.isAdded())) {
            dismiss();
            return;
        }
        if (!UserPrefs.hasValidUser()) {
            waitingQuality = quality;
            callback.onNeedLogin();
            return;
        }
        waitingQuality = null;
        if (!free) {
            callback.onNeedPay(quality);
            if (autoDismiss) {
                dismiss();
            }
            return;
        }
        if (callback.onSelect(quality)) {
            entity.setDownloadState(CacheClearer.STATE_DOWNLOADING, quality);
            if (autoDismiss) {
                dismiss();
            }
        }
    }

    /** Whether a choice waits for the user to sign in. */
    public boolean isWaitingLogin() {
        return waitingQuality != null;
    }

    /** The user signed in: the choice that waited for it goes on. */
    public void verifyCanDownload() {
        if (waitingQuality != null && UserPrefs.hasValidUser()) {
            choose(waitingQuality);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
