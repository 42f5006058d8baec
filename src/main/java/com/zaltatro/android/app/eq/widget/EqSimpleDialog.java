package com.zaltatro.android.app.eq.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.dialog8.DialogManager;

/**
 * A dialog with one slider for a sound effect's strength; each move the user makes goes to the
 * {@link OnEffectChangeListener}.
 */
public class EqSimpleDialog extends Dialog {
    /** Told of each new strength the user sets, or that the user reset the effect. */
    public interface OnEffectChangeListener {
        void onEffectReset();

        void onEffectChanged(int type, int value);
    }

    protected final TextView titleView;
    protected final SeekBar seekBar;
    protected OnEffectChangeListener callback;
    /** The effect type the slider reports: the one-slider effect. */
    public static final int TYPE_SIMPLE = 0;

    public EqSimpleDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        seekBar = new SeekBar(context);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    callback.onEffectChanged(TYPE_SIMPLE, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.getInstance().onDismissed(EqSimpleDialog.this);
            }
        });
    }

    public void setCallback(OnEffectChangeListener callback) {
        this.callback = callback;
    }

    /** Shows the effect's title and its strength {@code progress} of {@code max}. */
    public void setData(String title, int progress, int max) {
        titleView.setText(title);
        seekBar.setMax(max);
        seekBar.setProgress(progress);
    }

    @Override
    public void show() {
        super.show();
        DialogManager.getInstance().onShown(this);
    }
}
