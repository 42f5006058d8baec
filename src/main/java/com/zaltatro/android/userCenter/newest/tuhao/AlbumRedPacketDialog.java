/*
 * Blue red-packet dialog for an album gift. applyDefaultLayout runs the base layout, then shows
 * the description and divider, moves the headline and button area, and styles the button. bindData
 * fills the texts and avatar from tuHaoInfo and extraText. Confirm reports tuHaoInfo through
 * onAlbumConfirmed and then closes the dialog, cancel only closes it, and the rank is not shown.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 专辑红包弹窗
 */
public class AlbumRedPacketDialog extends TuHaoBlueDialog {

    public AlbumRedPacketDialog(Context context) {
        super(context);
    }

    /**
     * 专辑红包布局：显示描述与分割线，调整标题与按钮区域位置
     */
    @Override
    protected void applyDefaultLayout() {
        // The base layout runs first, so the margins, rule and text style set below override
        // whatever it applied.
        super.applyDefaultLayout();
        PlayerUtils.showViews(new View[]{descriptionText, dividerView});

        // 标题上边距 14dp
        android.widget.RelativeLayout.LayoutParams hp =
                (android.widget.RelativeLayout.LayoutParams) headlineText.getLayoutParams();
        hp.topMargin = DisplayUtils.dp2px(14.0F);
        headlineText.setLayoutParams(hp);

        // 按钮区域位于 R.id.jjk 下方
        android.widget.RelativeLayout.LayoutParams bp =
                (android.widget.RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
        // The BELOW rule only resolves if a view with id jjk is a sibling inside the same
        // RelativeLayout.
        bp.addRule(RelativeLayout.BELOW, R.id.jjk);
        bp.topMargin = DisplayUtils.dp2px(15.0F);
        buttonContainer.setLayoutParams(bp);

        applyButtonStyle(true, 0xFF0090FF);
        headlineText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        headlineText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        // callback may be unset, so it is null-checked; the dialog dismisses either way, after the
        // callback has run.
        if (callback != null) {
            callback.onAlbumConfirmed(tuHaoInfo);
        }
        dismiss();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        dismiss();
    }

    @Override
    public void bindData() {
        subtitleText.setText(buildLabel("来自 %s 专辑红包", extraText));

        com.bumptech.glide.Glide.with(getContext())
                .load(tuHaoInfo.getImageUrl())
                .placeholder(R.drawable.ez_)
                .into(avatarImage);

        headlineText.setText(tuHaoInfo.getName());
        descriptionText.setText(tuHaoInfo.getAvatar());

        String prefix = "关注并拜师 ";
        SpannableString spannable = new SpannableString(prefix + extraText);
        // Only extraText is black. For extraText "abc" the span covers [6, 9), just after the
        // six-character prefix. A null extraText throws at length().
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                prefix.length(), prefix.length() + extraText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(spannable);

        observeMessageLayout();
    }

    @Override
    protected boolean shouldShowRank() {
        return false;
    }
}
