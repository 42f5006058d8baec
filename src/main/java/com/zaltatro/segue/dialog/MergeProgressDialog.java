/*
 * Modal dialog that shows merge progress as a bar and a "正在合成N%" label, resets to 0 on each show
 * and reports the show to DataCollector.
 */
package com.zaltatro.segue.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

public class MergeProgressDialog extends BaseDialog {

    private TextView messageText;
    private ProgressBar progressBar;

    /**
     * Last clamped value shown; starts at 0.
     */
    private int progress;

    public MergeProgressDialog(Activity context) {
        super(context, R.style.Ktv_Dialog);
        setContentView(R.layout.ktv_record_merge_progress_dialog);
        initViews();
    }

    private void initViews() {
        messageText = (TextView) findViewById(R.id.ktv_record_merge_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.ktv_record_merge_progress_bar);
        progressBar.setProgressDrawable(DisplayUtil.createProgressDrawable(Color.parseColor("#e5e5e5")));

        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    public void updateProgress(int progress) {
        // Checked before clamping: on a new dialog, showDialog's updateProgress(0) returns here
        // and leaves the layout's initial label; a dialog shown again after 50 is reset to 0.
        if (this.progress == progress) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        messageText.setText("正在合成" + progress + "%");
        progressBar.setProgress(progress);
        this.progress = progress;
    }

    @Override
    public void show() {
        showDialog();
        try {
            // Errors from reporting are swallowed so the dialog still shows.
            DataCollector.getInstance().onDialogShow(this);
        } catch (Throwable e) {
        }
    }

    public void showDialog(){
        super.show();
        updateProgress(0);
    }

}
