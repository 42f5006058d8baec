/*
 * Shows a fixed layout as a dialog and closes it when one view in it is tapped. When built with
 * postEventOnDismiss true, that tap also posts a CircleDialogClickEvent on the default EventBus,
 * so subscribers elsewhere learn the button was pressed.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.musiccircle.event.CircleDialogClickEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;

import de.greenrobot.event.EventBus;

public class CircleDialog extends BaseDialog {
    private boolean postEventOnDismiss = false;

    public CircleDialog(Context context, boolean postEventOnDismiss) {
        super(context, R.style.ew);

        this.postEventOnDismiss = postEventOnDismiss;

        // Adding the translucent status flag is best effort: any exception from the window is
        // swallowed so construction still finishes.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } catch (Exception ignored) {
        }


        // The content view must be set before bindClickListener, because findViewById only finds
        // views that are already in this layout.
        setContentView(R.layout.cn7);
        bindClickListener();
    }

    private void bindClickListener() {
        findViewById(R.id.mfi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure in tracking is ignored so that handleClick, and with it the dismiss,
                // still runs.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().
                            track(v);
                } catch (Throwable throwable) {

                }
                handleClick(v);
            }

            public void handleClick(View view) {
                if (postEventOnDismiss) {
                    // The event is posted before dismiss, and only if the constructor flag was
                    // true.
                    EventBus.getDefault().post(new CircleDialogClickEvent());
                }
                dismiss();
            }
        });
    }
}
