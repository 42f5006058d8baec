/*
 * A dialog with a detail text and confirm and dismiss buttons that reports a statistics event on
 * show, on cancel and on each click. Every click first goes through onClick, which records it with
 * DataCollector, and then through handleClick, which routes by view id and dismisses the dialog
 * afterwards. Confirm and detail clicks also clear the short-dialog flag in AudioBookPreference,
 * while dismiss leaves it set. show() delegates to showAndTrack, which shows the window, sets the
 * AudioBookDialogGuard suppressed flag and reports exposure.
 */
package com.zaltatro.android.audiobook.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.audiobook.AudioBookPreference;
import com.zaltatro.android.audiobook.helper.AudioBookDialogGuard;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AudioBookDialog extends BaseDialog implements View.OnClickListener {

    private FrameworkActivity activity;

    private TextView detailText;
    private Button confirmButton;
    private Button dismissButton;

    public AudioBookDialog(final FrameworkActivity activity) {
        super(activity, R.style.ew);
        this.activity = activity;
        // initSupport runs before setContentView, and the layout must be set before
        // applyContentPadding and the findViewById calls, because both look up views inside the
        // inflated layout.
        initSupport(activity);
        setContentView(R.layout.a76);
        applyContentPadding();

        dismissButton = (Button) findViewById(R.id.gs8);
        confirmButton = (Button) findViewById(R.id.gs9);
        detailText = (TextView) findViewById(R.id.gs6);
        dismissButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        detailText.setOnClickListener(this);

        // Only a cancel, such as the back key, reaches this listener; the button paths close the
        // dialog through dismiss(), which does not fire OnCancelListener, so cancel and click
        // events stay separate.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StatisticsReporter.report(EasyTraceKeys.AUDIO_BOOK_DIALOG_CANCEL);
            }
        });
    }

    protected void initSupport(Context context) {
        DexFailHandler2.handle(this);
    }

    private void applyContentPadding() {
        // The horizontal padding is the dimension in pixels minus 7dp converted to pixels. For
        // example, with a 20px dimension at density 2, this gives 20 - 14 = 6px on each side. Top
        // and bottom padding are set to zero.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.cj)
                - DisplayUtil.dp2px(getContext(), 7f);
        View content = findViewById(com.zaltatro.common.R.id.dialog_content);
        content.setPadding(padding, 0, padding, 0);
    }

    /**
     * Ids other than the three buttons still fall through to dismiss(), so any click wired to this
     * listener closes the dialog.
     */
    public void handleClick(View v){
        switch (v.getId()) {
            case R.id.gs6:
                onDetailClicked(v);
                break;
            case R.id.gs8:
                onDismissClicked(v);
                break;
            case R.id.gs9:
                onConfirmClicked(v);
                break;
            default:
                break;

        }
        dismiss();
    }



    /**
     * 显示弹窗并上报曝光
     */
    public void showAndTrack() {
        // This calls super.show() rather than show(), because the overridden show() calls this
        // method and would otherwise recurse.
        super.show();
        AudioBookDialogGuard.setSuppressed(true);
        StatisticsReporter.report(EasyTraceKeys.AUDIO_BOOK_DIALOG_SHOW);

    }

    private void onDismissClicked(View view) {
        StatisticsReporter.report(EasyTraceKeys.AUDIO_BOOK_DIALOG_DISMISS_CLICK);

        dismiss();
    }


    private void onConfirmClicked(View view) {
        StatisticsReporter.report(EasyTraceKeys.AUDIO_BOOK_DIALOG_CONFIRM_CLICK);

        // Confirm and detail both turn the short-dialog flag off; only the dismiss button leaves
        // it as it was.
        AudioBookPreference.getInstance().setNeedShowShortDialog(false);
    }

    private void onDetailClicked(View view) {

        StatisticsReporter.report(EasyTraceKeys.AUDIO_BOOK_DIALOG_DETAIL_CLICK);

        AudioBookPreference.getInstance().setNeedShowShortDialog(false);
    }

    @Override
    public void onClick(View v) {
        // Any failure while collecting the click is swallowed, so click routing and dismissal
        // still happen.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable t) {
        }
        handleClick( v);
    }

    @Override
    public void show() {
        showAndTrack();
        try {
            DataCollector.getInstance().collectShow(this);
        } catch (Throwable t) {
        }
    }
}
