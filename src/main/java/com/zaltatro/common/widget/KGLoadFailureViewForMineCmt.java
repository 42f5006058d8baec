/*
 * A load-failure view holding only a notice text, coloured with the skin's secondary text colour,
 * which updateSkin reapplies. A failure message goes into the notice text after the base class
 * makes the view visible. A failure without a message leaves the previous text in place.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGLoadFailureViewForMineCmt extends KGLoadFailureCommonViewBase implements SkinAware {
    private TextView noticeView;

    public KGLoadFailureViewForMineCmt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KGLoadFailureViewForMineCmt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflation must come before the lookup, and updateSkin relies on noticeView being set.
        LayoutInflater.from(context).inflate(R.layout.load_failure_view_for_mine_cmt, this, true);
        noticeView = (TextView) findViewById(R.id.refresh_bar_text);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        int textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        noticeView.setTextColor(textColor);
    }

    public void setNoticeText(String msg) {
        noticeView.setText(msg);
    }

    public void setNoticeText(int msg) {
        noticeView.setText(msg);
    }

    @Override
    public void onLoadFailedWithMessage(String msg) {
        // The base call sets the view to VISIBLE before the text changes.
        super.onLoadFailedWithMessage(msg);
        noticeView.setText(msg);
    }
}
