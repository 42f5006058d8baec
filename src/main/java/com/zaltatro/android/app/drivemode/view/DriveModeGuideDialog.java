/*
 * Shows a guide dialog with an image sized from the screen width, records that the guide was
 * shown, and reports statistics when it closes. show goes through showDialog, which sets the shown
 * preference before the dialog appears. Clicks on the image or the close view reach handleClick.
 * An image click marks experienced, dismisses and reports the experience event. Any dismissal not
 * preceded by that click reports the close event instead. The optional external listener is called
 * after this handling.
 */
package com.zaltatro.android.app.drivemode.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * 驾驶模式引导对话框，关闭和点击体验时上报统计
 */

public class DriveModeGuideDialog extends BaseDialog implements View.OnClickListener {
    private ImageView imageView;
    /**
     * Set only by the image click, and checked by dismiss to skip the close report. It is never
     * reset, so later dismissals of the same dialog also skip that report.
     */
    boolean experienced = false;
    private View.OnClickListener clickListener;

    public DriveModeGuideDialog(Context context) {
        super(context, R.style.ew);
        setContentView(R.layout.nc);
        // Touching outside cancels the dialog, which ends in dismiss and therefore reports the
        // close event unless experienced is set.
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.fia);
        // Width is 73.6% of the screen width and height is 1.32 times that width, so a 1080px
        // screen gives 794 by 1048.
        int dialogWidth = (int) (0.736 * DisplayUtils.getScreenWidth(getContext()));
        int dialogHeight = (int) (dialogWidth * 1.32d);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
        imageView.setOnClickListener(this);
        findViewById(R.id.fgd).setOnClickListener(this);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void showDialog() {
        PreferenceManager2.getInstance().setDriveModeGuideShown(true);
        super.show();
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!experienced) {
            StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.DRIVE_MODE_GUIDE)
                    .setSvar1("关闭"));
        }
    }

    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.fgd:
                dismiss();
                break;

            case R.id.fia:
                experienced = true;
                // experienced is set before dismiss so the override skips the close report. The
                // experience report then follows.
                dismiss();
                StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.DRIVE_MODE_GUIDE)
                        .setSvar1("立即体验"));
                break;
        }
        // The external listener runs after the dialog's own handling, for either view and for any
        // other id routed here.
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().onViewClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }

    @Override
    public void show() {
        showDialog();
        try {
            DataCollector.getInstance().onDialogShow(this);
        } catch (Throwable ignored) {
        }
    }
}
