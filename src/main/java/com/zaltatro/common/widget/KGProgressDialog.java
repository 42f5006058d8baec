package com.zaltatro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The small waiting dialog: a spinner and a line of text in a dark box. */
public class KGProgressDialog extends Dialog {

    private final TextView textView;
    private int loadingType;
    private int loadingId;
    private int pageId;
    private int style;

    public KGProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()));
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(pad / 2f);
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setGravity(Gravity.CENTER);
        box.addView(textView);
        setContentView(box);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }

    public void setLoadingText(int textRes) {
        textView.setText(textRes);
    }

    public TextView getLoadingTextView() {
        return textView;
    }

    /** The kind of waiting, as the loading reports name it. */
    public void setLoadingType(int type) {
        loadingType = type;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public void setLoadingId(int id) {
        loadingId = id;
    }

    public int getLoadingId() {
        return loadingId;
    }

    /** The page the dialog waits on, for the loading reports. */
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
