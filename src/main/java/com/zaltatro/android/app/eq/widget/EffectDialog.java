package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.eq.data.EffectParser;

import java.util.List;

/**
 * The shared sound effect dialog of the player page: the effect's title and one button a choice;
 * a tap applies that choice through the listener and closes the dialog, the last button goes back
 * to no shared effect.
 */
public class EffectDialog extends EffectShareDialog {
    private final LinearLayout optionsView;

    public EffectDialog(Context context) {
        super(context);
        optionsView = new LinearLayout(context);
        optionsView.setOrientation(LinearLayout.VERTICAL);
        content.addView(optionsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the effect: {@code id} is its key, {@code name} its name (the title when there is no
     * title), {@code items} its raw choices as they came, {@code type} and {@code level} what it is
     * applied with, {@code options} the parsed choices.
     */
    public void setData(String title, final String id, String name, String items, final int type, final int level,
                        final Object extra, List<EffectParser.Option> options) {
        titleView.setText(title != null && title.length() > 0 ? title : name);
        optionsView.removeAllViews();
        if (options != null) {
            for (final EffectParser.Option option : options) {
                Button button = new Button(getContext());
                button.setText(option.label);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onEffectSelected(id, option.value, level, type, extra);
                        }
                        dismiss();
                    }
                });
                optionsView.addView(button);
            }
        }
        Button reset = new Button(getContext());
        reset.setText(android.R.string.cancel);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onEffectReset();
                }
                dismiss();
            }
        });
        optionsView.addView(reset);
    }
}
