/*
 * Shows a full-width, wrap-height confirmation dialog whose notice and tip texts come from the
 * bean passed at construction. Window sizing is applied in the constructor, while views are looked
 * up in onCreate right after setContentView, so any view access must stay after that point. Every
 * click first goes to the data collector and then to handleClick. The close button just dismisses.
 * The confirm button passes an availability check, reports a statistics event, notifies the
 * optional listener and then dismisses.
 */
package com.zaltatro.android.app.common.comment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class CommentContributeDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Read in bindViews for its notice and val_tip fields, so it must be non-null by the time
     * onCreate runs.
     */
    private CmtContributeBean contributeBean;
    private View closeButton;
    private TextView confirmButton;
    private TextView noticeText;
    private TextView valTipText;
    private OnContributeListener contributeListener;

    public CommentContributeDialog(Context context, CmtContributeBean bean) {
        super(context, R.style.ew);
        this.contributeBean = bean;
        // Runs before onCreate; the null check skips sizing if no window is attached yet.
        setupWindowSize();
    }

    /**
     * Must run after setContentView, otherwise the lookups return null and the setText calls
     * throw.
     */
    private void bindViews() {
        closeButton = findViewById(R.id.b64);
        confirmButton = (TextView) findViewById(R.id.j73);
        noticeText = (TextView) findViewById(R.id.j71);
        valTipText = (TextView) findViewById(R.id.j72);
        noticeText.setText(contributeBean.notice);
        valTipText.setText(contributeBean.val_tip);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    protected void setupWindowSize() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b9s);
        // Touches outside are ignored, so the dialog closes only through the two buttons or by
        // other means such as the back key.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reported on every onStart, so re-showing the same dialog instance reports the show event
        // again.
        StatisticsReporter.reportEvent(EasyTraceKeys.CONTRIBUTE_DIALOG_SHOW);
    }

    public void handleClick(View view) {
        int viewId = view.getId();
        if (R.id.b64 == viewId) {
            dismiss();
        } else if (R.id.j73 == viewId) {
            // A failed check returns early, so nothing is reported, the listener is not called and
            // the dialog stays open.
            if (!MusicZoneUtils.checkAvailable(view.getContext(), true)) {
                return;
            }
            StatisticsReporter.reportEvent(EasyTraceKeys.CONTRIBUTE_DIALOG_CONFIRM);
            // The listener is optional; without one, confirm still reports the event and
            // dismisses.
            if (this.contributeListener != null) {
                this.contributeListener.onConfirmClick(view);
            }
            dismiss();
        }
    }

    public void setOnContributeListener(OnContributeListener listener) {
        this.contributeListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Collection failures of any Throwable are swallowed so they can never prevent the click
        // from being handled.
        try {
            DataCollector.getInstance().onViewClick(view);
        } catch (Throwable e) {
            //ignored
        }
        handleClick(view);
    }

    public interface OnContributeListener {
        void onConfirmClick(View views);
    }
}
