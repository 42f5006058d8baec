package com.zaltatro.android.app.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The player page's tip that the sound effects of the given types (EqHelper's types) need a
 * music membership; it closes with its one button.
 */
public class EqTipsDialog extends Dialog {

    private final int effectType;
    private final int fallbackType;

    public EqTipsDialog(Context context, int effectType, int fallbackType) {
        super(context);
        this.effectType = effectType;
        this.fallbackType = fallbackType;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setText("当前音效为会员特权，开通音乐会员后可继续使用");
        content.addView(message);
        Button ok = new Button(context);
        ok.setText("知道了");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(ok);
        setContentView(content);
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

    public int getEffectType() {
        return effectType;
    }

    public int getFallbackType() {
        return fallbackType;
    }
}
