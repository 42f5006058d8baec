/*
 * Shows a notice with a song count on top of BaseFeeDialog, with a confirm button and a close
 * button. The show statistic is reported when the dialog is constructed, not when it appears.
 * Confirm dismisses, then notifies the listener, then reports its own statistic; close only
 * dismisses.
 */
package com.zaltatro.android.app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class MusicFeeCountDialog extends BaseFeeDialog implements View.OnClickListener {

    public interface MusicFeeCountListener {
        void onConfirm();
    }

    /**
     * Public and without a setter, so callers assign it directly. When it is null, confirm still
     * dismisses and reports.
     */
    public MusicFeeCountListener listener;
    private View confirmView;
    private View closeView;
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private long songCount;

    public MusicFeeCountDialog(Context context, long songCount) {
        super(context, R.style.ew);
        this.songCount = songCount;
        initViews();
        StatisticsReporter.report(EasyTraceKeys.MUSIC_FEE_COUNT_SHOW);
    }

    private void initViews() {
        // The confirm and close views must exist in the layout, because listeners are attached to
        // them without null checks.
        confirmView = findViewById(R.id.hkn);
        closeView = findViewById(R.id.b64);
        titleView = (TextView) findViewById(R.id.hkm);
        contentView = (TextView) findViewById(com.zaltatro.common.R.id.kg_dialog_content);
        iconView = (ImageView) findViewById(R.id.hkl);

        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // songCount is put into the format resource; for example, a count of 12 fills its
        // placeholder with 12. The placeholder must accept a long.
        setContent(String.format(getContext().getResources().getString(R.string.crx), songCount));
    }

    public MusicFeeCountDialog setContent(String count) {
        contentView.setText(count);
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ajm;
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
            case R.id.b64:
                this.dismiss();
                break;
            case R.id.hkn:
                this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                StatisticsReporter.report(EasyTraceKeys.MUSIC_FEE_COUNT_CONFIRM);
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Tracking runs after showDialog and drops any Throwable; calling showDialog on its own shows
     * the dialog without tracking.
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
}
