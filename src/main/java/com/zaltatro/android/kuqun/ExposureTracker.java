package com.zaltatro.android.kuqun;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The one-time group prompt (KuqunUtils.showPrompt): a dialog that shows the message on the given
 * background picture and closes when it is tapped.
 */
public class ExposureTracker extends Dialog {

    private final TextView messageView;

    public ExposureTracker(Context context, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageView = new TextView(context);
        messageView.setText(msg);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dipToPx(context, 24.0f);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(messageView);
        setCanceledOnTouchOutside(true);
    }

    public void setDrawable(Drawable background) {
        messageView.setBackgroundDrawable(background);
    }
}
