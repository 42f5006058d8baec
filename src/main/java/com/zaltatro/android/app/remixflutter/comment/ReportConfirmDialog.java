/*
 * Shows a report confirmation dialog with a primary row that is always present and two optional
 * rows chosen by mode. Mode 0 shows the layoutModeZero row, mode 2 shows the layoutModeTwo row,
 * and any other value shows neither. Each row's click first sends a tracking event, ignoring any
 * error from it. It then calls its ConfirmListener method and dismisses the dialog.
 */
package com.zaltatro.android.app.remixflutter.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;

public class ReportConfirmDialog extends BaseDialog {

    private int mode;
    private ConfirmListener listener;
    private LinearLayout layoutPrimary,layoutModeZero,layoutModeTwo;
    private final Activity activity;

    public ReportConfirmDialog(Activity context, int mode, ConfirmListener listener) {
        super(context);

        setTitleVisible(false);

        activity = context;

        this.mode = mode;
        this.listener = listener;

        // applyModeVisibility dereferences the layout fields, so createViews must already have
        // assigned them by this point.
        applyModeVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentArea();
        setupButtonArea();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    private void applyModeVisibility() {
        // Any mode other than 0 or 2, such as 1, hides both optional rows and leaves only the
        // primary one.
        layoutModeZero.setVisibility(mode==0?View.VISIBLE:View.GONE);
        layoutModeTwo.setVisibility(mode==2?View.VISIBLE:View.GONE);
    }

    @Override
    protected View[] createViews() {
        // Inflated without a parent; the view reaches BaseDialog only through the returned array.
        View v = getLayoutInflater().inflate(R.layout.c_y, null);
        layoutPrimary = (LinearLayout) v.findViewById(R.id.mo);
        layoutModeZero = (LinearLayout) v.findViewById(R.id.mb);
        layoutModeTwo = (LinearLayout) v.findViewById(R.id.lot);
        // The primary row calls onPrimary, the mode-zero row calls onThird and the mode-two row
        // calls onSecond. Each listener call runs before dismiss.
        layoutPrimary.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // listener is not checked for null, so a null ConfirmListener throws here on the
                // first click.
                listener.onPrimary();
                dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    // Any Throwable from tracking is caught and ignored, so a tracking failure
                    // cannot stop the action that follows.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        layoutModeZero.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                listener.onThird();
                dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        layoutModeTwo.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                listener.onSecond();
                dismiss();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        return new View[] { v };
    }

    public interface ConfirmListener {
        void onPrimary();
        void onSecond();
        void onThird();
    }
}
