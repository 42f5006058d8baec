package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.common.dialog8.popdialogs.PopDialog;

/**
 * The dialog in the middle of the screen: a title, a body from {@link #makeBodyView()}, and a
 * negative and a positive button.
 */
public class BaseDialog2 extends PopDialog {

    private TextView mMessageView;
    private boolean allowDismiss = true;

    public BaseDialog2(Context context) {
        super(context);
    }

    @Override
    protected int defaultButtonMode() {
        return MODE_BOTH;
    }

    @Override
    protected void configWindow(Context context) {
        Window win = getWindow();
        if (win == null) {
            return;
        }
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = Math.min(context.getResources().getDisplayMetrics().widthPixels * 85 / 100, dp(320));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
    }

    /** Shows the text as the body, in place of what the body held. */
    public void setMessage(CharSequence message) {
        if (mMessageView == null) {
            mMessageView = new TextView(getContext());
            mMessageView.setTextColor(TEXT_COLOR);
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mMessageView.setGravity(Gravity.CENTER);
            setBodyView(mMessageView);
        }
        mMessageView.setText(message);
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getText(messageRes));
    }

    /** The listener hears both buttons and the option rows. */
    public void setOnDialogClickListener(DialogClickListener listener) {
        super.setOnDialogClickListener(listener);
    }

    /** Lays the body out in its frame with the given params. */
    public void setBodyLayoutParams(ViewGroup.LayoutParams params) {
        getBodyArea().setLayoutParams(params);
    }

    public boolean isAllowDismiss() {
        return allowDismiss;
    }

    /** false: back and a touch outside leave the dialog open, so a button must answer it. */
    public void setAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
    }
}
