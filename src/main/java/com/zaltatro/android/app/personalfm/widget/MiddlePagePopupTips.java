/*
 * A PopupWindow holding one of two inflated tip layouts, with a transparent background,
 * wrap-content width and a fixed height of 36 dp. It is dismissed by tapping its content or by
 * touching outside it. The content width is measured once in the constructor and exposed so that
 * callers can compute their own show offsets; this class does no positioning.
 */
package com.zaltatro.android.app.personalfm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 添加时长提示框、听整首提示框
 */
public class MiddlePagePopupTips extends PopupWindow {

    private TextView contentText;
    private int contentWidth = 0;

    public MiddlePagePopupTips(Context context) {
        // Defaults to the listen-whole layout.
        this(context, LISTEN_WHOLE);
    }

    /**
     * 添加时长
     */
    public static final int LISTEN_ADD_TIME = 1;

    /**
     * 听整首
     */
    public static final int LISTEN_WHOLE = 2;

    public MiddlePagePopupTips(Context context, int tipType) {
        super(context);
        View contentView = null;
        // Any value other than LISTEN_ADD_TIME falls through to the second layout.
        if((tipType == LISTEN_ADD_TIME)) {
            contentView = LayoutInflater.from(context).inflate(R.layout.c92, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.c93, null);
        }
        contentText = contentView.findViewById(R.id.fdb);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                dismiss(v);
            }

            public void dismiss(View v) {
                MiddlePagePopupTips.this.dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                dismiss(v);
            }

            public void dismiss(View v) {
                MiddlePagePopupTips.this.dismiss();
            }
        });
        setContentView(contentView);
        // A transparent drawable, so only the inflated layout's own drawing is visible around the
        // content.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(DisplayUtil.dpToPx(context, 36));
        // Measured with UNSPECIFIED once the content is set; getContentWidth returns this value
        // and it is never refreshed afterwards.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        contentWidth = contentView.getMeasuredWidth();

        // Touches outside the popup dismiss it, in addition to a tap on the content.
        setOutsideTouchable(true);
    }

    // 获取实际宽度，可用于手动定位
    public int getContentWidth() {
        return contentWidth;
    }
}
