/*
 * Orange red-packet dialog for a VIP gift. Its layout sets 16dp headline and button margins, gives
 * the button its own color, and hides the divider and description. bindData shows a fixed
 * drawable, a headline built from the day count, and the same black-highlighted message as the
 * album dialog. Confirm reports tuHaoInfo through onVipConfirmed and cancel only closes; no rank
 * is shown.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

/**
 * VIP 红包弹窗
 */
public class VipRedPacketDialog extends TuHaoOrangeDialog {

    public VipRedPacketDialog(Context context) {
        super(context);
    }

    /**
     * VIP 布局：调整标题与按钮区域边距，隐藏分割线和描述
     */
    @Override
    protected void applyDefaultLayout() {
        // The base layout runs first, so the margins, button style and hidden views below override
        // it.
        super.applyDefaultLayout();

        // 标题上边距 16dp
        android.widget.RelativeLayout.LayoutParams hp =
                (android.widget.RelativeLayout.LayoutParams) headlineText.getLayoutParams();
        hp.topMargin = DisplayUtils.dp2px(16.0F);
        headlineText.setLayoutParams(hp);

        // 按钮区域上边距 16dp
        android.widget.RelativeLayout.LayoutParams bp =
                (android.widget.RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
        bp.topMargin = DisplayUtils.dp2px(16.0F);
        buttonContainer.setLayoutParams(bp);

        applyButtonStyle(true, 0xFFFF4F5E);

        // 隐藏分割线和描述
        PlayerUtils.hideViews(dividerView, descriptionText);
    }

    @Override
    protected boolean shouldShowRank() {
        return false;
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        if (callback != null) {
            callback.onVipConfirmed(tuHaoInfo);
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
        // 副标题
        subtitleText.setText(buildLabel("来自 %s 的VIP红包", extraText));

        avatarImage.setImageResource(R.drawable.ez6);

        // 标题：x天豪华VIP
        headlineText.setText(String.format(Locale.CHINA, "%d天豪华VIP", tuHaoInfo.getCount()));
        // 消息
        String prefix = "关注并拜师 ";
        SpannableString spannable = new SpannableString(prefix + extraText);
        // The black span covers only extraText, from the prefix length to the end. extraText must
        // be non-null, or length() throws.
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                prefix.length(), prefix.length() + extraText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageText.setText(spannable);

        observeMessageLayout();
    }

}
