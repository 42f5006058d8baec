package com.zaltatro.android.app.eq.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.DialogManager;

/**
 * A dialog that offers a sound effect someone shared: its title over a column of choices that
 * {@link EffectDialog} fills. What the user picks goes to the {@link OnEffectListener}.
 */
public class EffectShareDialog extends Dialog {
    /** Told of the effect the user picked, or that the user went back to no shared effect. */
    public interface OnEffectListener {
        void onEffectReset();

        /**
         * The user picked a choice: {@code key} the effect's key, {@code valueText} the choice's
         * value, {@code param} the effect's level, {@code type} its effect type and {@code extra}
         * the data it is applied with.
         */
        void onEffectSelected(String key, String valueText, int param, int type, Object extra);
    }

    protected final LinearLayout content;
    protected final TextView titleView;
    protected OnEffectListener callback;

    public EffectShareDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.getInstance().onDismissed(EffectShareDialog.this);
            }
        });
    }

    public void setCallback(OnEffectListener callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        super.show();
        DialogManager.getInstance().onShown(this);
    }
}
