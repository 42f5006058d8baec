/*
 * Compact permission dialog built entirely in its constructor. It shows a one-line hint joined
 * from the guide's setting path and action title, and is sized to 73.6% of the screen width. The
 * close and setting controls each dismiss the dialog, then report a negative or positive click to
 * an optional listener.
 */
package com.zaltatro.android.app.lyrictips.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtils;

public class IdentifyBallPermissionDialog extends BaseDialog implements TipsDialog {
    /**
     * Stays null until setOnDialogClickListener is called; clicks before that only dismiss.
     */
    private DialogClickListener listener = null;
    private PermissionGuide info;
    public IdentifyBallPermissionDialog(Context context, PermissionGuide info) {
        super(context, R.style.PopDialogTheme);
        this.info = info;
        setContentView(R.layout.layout_identify_ball_permission_dialog);
        TextView textViewTitle = (TextView) findViewById(R.id.text_view_title);
        textViewTitle.getPaint().setFakeBoldText(true);
        TextView textViewTips = (TextView) findViewById(R.id.text_view_tips);
        // Joins a fixed prefix, the setting path, a ">" separator and the action title into one
        // line.
        String stringBuilder = "操作参考：" + info.getSettingPath() + ">" + info.getActionTitle();
        textViewTips.setText(stringBuilder);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking failures are swallowed so that the click always reaches its handler.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {
                }
                handleCloseClick(view);
            }

            void handleCloseClick(View view) {
                // Dismissal happens before the listener runs, the opposite order from
                // OverlayPermissionDialog.
                dismiss();
                if(listener != null) {
                    listener.onNegativeClick();
                }
            }
        });

        findViewById(R.id.button_setting_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable t) {
                }
                handleSettingClick(view);
            }

            void handleSettingClick(View view) {
                dismiss();
                if(listener != null) {
                    listener.onPositiveClick();
                }
            }
        });

        View view = findViewById(R.id.root_view_layout);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Example: a screen 1080 px wide gives 794.88, truncated to 794 px.
        layoutParams.width = (int) (0.736 * DisplayUtils.getScreenWidth(getContext()));
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void setOnDialogClickListener(DialogClickListener l) {
        // The listener is read at click time, so it can be attached after construction.
        this.listener = l;
    }
}
