/*
 * Presents a fee guide dialog on top of BaseFeeDialog, with confirm and close buttons, plus a
 * static check of whether the guide is turned on in config. A show statistic is reported at
 * construction, and each button reports its own statistic. Confirm dismisses the dialog before
 * calling the listener.
 */
package com.zaltatro.android.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class MusicFeeGuideDialog extends BaseFeeDialog implements View.OnClickListener {

    public interface MusicFeeGuideListener {
        void onConfirm();
    }

    public MusicFeeGuideListener listener;
    private View confirmView;
    private View closeView;
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;

    public MusicFeeGuideDialog(Context context) {
        super(context, R.style.ew);

        initViews();
        // Touching outside cancels the dialog without going through handleClick, so that path
        // reports no close statistic.
        setCanceledOnTouchOutside(true);

        StatisticsReporter.report(EasyTraceKeys.MUSIC_FEE_GUIDE_SHOW);
    }

    private void initViews() {
        confirmView = findViewById(R.id.hkn);
        closeView = findViewById(R.id.b64);
        titleView = (TextView) findViewById(R.id.hkm);
        contentView = (TextView) findViewById(com.zaltatro.common.R.id.kg_dialog_content);
        iconView = (ImageView) findViewById(R.id.hkl);

        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Returns the dialog so the listener can be set in a chained call before showDialog or show.
     */
    public MusicFeeGuideDialog setListener(MusicFeeGuideListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ajn;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        this.handleClick(v);
    }

    public void handleClick(View v) {
        switch (v.getId()) {
            // Close reports its statistic before dismissing, while confirm reports after
            // dismissing and notifying the listener.
            case R.id.b64:
                StatisticsReporter.report(EasyTraceKeys.MUSIC_FEE_GUIDE_CLOSE);
                this.dismiss();
                break;
            case R.id.hkn:
                this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                StatisticsReporter.report(EasyTraceKeys.MUSIC_FEE_GUIDE_CONFIRM);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Tracking follows the actual show and drops any Throwable; callers who want no tracking can
     * call showDialog.
     */
    @Override
    public void show() {
        showDialog();
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }

    /**
     * 展示对话框
     */
    public void showDialog() {
        super.show();
    }

    /**
     * 引导是否开启
     */
    public static boolean isGuideEnabled() {
        // Reads the config switch; when the key is absent, the guide counts as disabled.
        return ConfigManager.getInstance().getBoolean(AppConstants.MUSIC_FEE_GUIDE_ENABLED, false);
    }
}
