package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CmtContributeBean;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The contribution row of a user's comment list: what the comment earned (its value) with the hint
 * beside it; hidden when the comment has no contribution to show.
 */
public class CommentContributionView extends LinearLayout {

    private final TextView valueView;
    private final TextView tipView;

    public CommentContributionView(Context context) {
        this(context, null);
    }

    public CommentContributionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        valueView = new TextView(context);
        tipView = new TextView(context);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setupView(CommentEntity entity) {
        CmtContributeBean bean = entity == null ? null : entity.contributeBean;
        if (bean == null || !bean.isShow()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        valueView.setText(bean.val);
        tipView.setText(bean.val_tip);
        tipView.setVisibility(TextUtils.isEmpty(bean.val_tip) ? GONE : VISIBLE);
    }
}
