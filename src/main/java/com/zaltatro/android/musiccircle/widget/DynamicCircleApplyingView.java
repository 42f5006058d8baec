/*
 * Draws an apply button with two states, chosen by the applying flag: an icon next to "申请", or a
 * centred "已申请" with the icon hidden. The background, icon tint and text colour all come from the
 * COMMON_WIDGET skin colour, and the background uses that colour at 6% alpha. setApplying and
 * updateSkin both end in refreshState, which picks one of the two layouts.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class DynamicCircleApplyingView extends RelativeLayout implements SkinAware {

    private ImageView statusIcon = null;

    private TextView statusText = null;

    /**
     * True means the applied state is shown. It is false until setApplying is called, so a freshly
     * inflated view shows nothing from refreshState until that call.
     */
    private boolean applying = false;

    public DynamicCircleApplyingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DynamicCircleApplyingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cna, this, true);
        statusIcon = (ImageView) findViewById(R.id.mfl);
        statusText = (TextView) findViewById(R.id.mfm);

        // The background is the widget color at 6% alpha with 11dp corners. These colors are set
        // at inflate and re-read in updateSkin.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.06));
        gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(11.0F));
        setBackground(gradientDrawable);

        statusIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        statusText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
    }

    @Override
    public void updateSkin() {
        int widgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(CommentSkinColors.applyAlpha(widgetColor, 0.06));
        gradientDrawable.setCornerRadius(DisplayUtils.dipToPx(11.0F));
        setBackground(gradientDrawable);
        statusIcon.setColorFilter(widgetColor);
        statusText.setTextColor(widgetColor);
        refreshState();
    }

    public void setApplying(boolean applying) {
        this.applying = applying;

        refreshState();
    }

    /**
     * Public so callers can reapply the current state without changing it. It reads only the
     * applying field.
     */
    public void refreshState() {
        if (applying) {
            showApplied();
        } else {
            showApply();
        }
    }

    private void showApplied() {
        statusIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        if (layoutParams != null) {
            // A RIGHT_OF anchor of 0 removes the rule, so the text stops sitting beside the
            // now-gone icon and can centre in the parent.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            statusText.setLayoutParams(layoutParams);
        }
        statusText.setText("已申请");
    }

    private void showApply() {
        statusIcon.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
        if (layoutParams != null) {
            // This re-anchors the text to the right of the visible icon. Here the rules are
            // changed on the existing params object without calling setLayoutParams.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, statusIcon.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        statusText.setText("申请");
    }
}
