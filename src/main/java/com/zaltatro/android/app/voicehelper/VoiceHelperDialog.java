/*
 * Shows a fixed-width voice-assistant dialog whose text and confirm action callers fill in through
 * setters. The constructor inflates the layout, wires the close view, and sizes the window to 265
 * dp wide with wrapping height. Each close through dismiss() records a dismiss event first, while
 * dismissDialog() closes without recording.
 */
package com.zaltatro.android.app.voicehelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

public class VoiceHelperDialog extends BaseDialog {

    protected Context context;

    private TextView titleView;
    private TextView contentView;
    private TextView hintView;
    private View closeView;
    private Button confirmButton;

    public VoiceHelperDialog(Context context) {
        super(context, R.style.ew);
        setContentView(R.layout.lr);

        this.context = context;

        titleView = (TextView) findViewById(R.id.e38);
        contentView = (TextView) findViewById(R.id.dzp);
        hintView = (TextView) findViewById(R.id.e21);
        closeView = findViewById(R.id.ay_);
        confirmButton = (Button) findViewById(R.id.ko);

        // A tap records a click, then calls dismiss(), so closing here also records the dismiss.
        closeView.setOnClickListener(new View.OnClickListener() {
            public void handleClose(View v) {
                dismiss();
            }

            @Override
            public void onClick(View view) {
                // Tracking failures are swallowed so they never stop the dialog from closing.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {

                }
                handleClose(view);
            }
        });

        Window window = getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // The constructor's context must be an Activity or this cast throws; 265 dp is converted
        // to pixels with its base context.
        params.width = DisplayUtil.dipToPx(((Activity) context).getBaseContext(), 265.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * Replaces any earlier listener; the button does not close the dialog by itself.
     */
    public void setConfirmListener(View.OnClickListener onClickListener){
        confirmButton.setOnClickListener(onClickListener);
    }

    public void dismissDialog() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {

        }
        // Delegates to dismissDialog, so both paths end in the base class's dismiss.
        dismissDialog();
    }
}
