package com.zaltatro.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zaltatro.common.R;

/**
 * Load-failure view with a notice text (failure_notice_tv) and a retry button (failure_retry_btn);
 * the host binds its clicks to retry.
 */
public class KGLoadFailureCommonView2 extends KGLoadFailureCommonViewBase {
    private TextView noticeText;

    public KGLoadFailureCommonView2(Context context) {
        this(context, null);
    }

    public KGLoadFailureCommonView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGLoadFailureCommonView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.load_failure_common_view_2, this, true);
        noticeText = (TextView) findViewById(R.id.failure_notice_tv);
    }

    @Override
    public void onLoadFailedWithMessage(String msg) {
        show(-1, msg);
    }

    @Override
    public void show(int errIconRes, String msg) {
        super.show(errIconRes, msg);
        if (!TextUtils.isEmpty(msg)) {
            noticeText.setText(msg);
        }
    }
}
