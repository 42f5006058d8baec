/*
 * Guide mask that cuts a rounded hollow out of a coloured overlay over a spot in the tab bar and
 * points a coloured tip bubble at it. initView sets the sizes first, then places the hollow, then
 * lines up the bubble's arrow under the hollow's centre. showAtLocation and dismiss notify an
 * optional StateListener after the window call completes.
 */
package com.zaltatro.android.download.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zaltatro.android.app.guide.HollowView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 下载入口的引导遮罩弹窗，镂空高亮入口并显示提示气泡
 */
public class DownloadGuidePopup extends BasePopupWindow {
    private HollowView hollowView;
    private KGGuideArrowTipsView tipsView;
    private int hollowWidth;
    private int hollowHeight;
    private int cornerRadius;
    private int edgeMargin; // 箭头距文字气泡右侧的边距
    private int arrowWidth;

    public StateListener stateListener;

    public DownloadGuidePopup(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        // These run inside the base constructor's initView call and must come before
        // initTipsLayout and updateTipsPosition, which read them.
        hollowWidth = DisplayUtils.dp(60.0F);
        hollowHeight = DisplayUtils.dp(34.0F);
        cornerRadius = DisplayUtils.dp(17.0F);
        edgeMargin = DisplayUtils.dp(60.0F);
        arrowWidth = DisplayUtils.dp(10.0F);
        initHollowView();
        initTipsLayout();
        initTips();
    }

    private void initHollowView() {
        View hollowLayout = contentView.findViewById(R.id.h7s);
        DisplayUtils.setMargins(hollowLayout, context, 0, 0, 0, 0, 0);
    }

    private void initTipsLayout() {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int tabHeight = context.getResources().getDimensionPixelSize(R.dimen.a67);
        int hollowColor = context.getResources().getColor(R.color.be);
        // Example with screenWidth 1080, dp(100) = 300 and hollowWidth = dp(60) = 180: margin =
        // (1080 - 600) / 2 = 240, so hollowX = 540 + (240 - 180) / 2 = 570; hollowY centres the
        // hollow vertically within the tab height.
        int margin = (screenWidth - DisplayUtils.dp(100.0F) * 2) / 2;
        int hollowX = screenWidth / 2 + (margin - hollowWidth) / 2;
        int hollowY = (tabHeight - hollowHeight) / 2;
        hollowView = contentView.findViewById(R.id.h7t);
        hollowView.setRecRoundCorner(cornerRadius);
        hollowView.setHollowWidth(hollowWidth);
        hollowView.setHollowHeight(hollowHeight);
        hollowView.setHollowX(hollowX);
        hollowView.setHollowY(hollowY);
        hollowView.setBackgroundColor(hollowColor);
        hollowView.invalidate();
    }

    private void initTips() {
        int bgColor = Color.parseColor("#009eff");
        tipsView = contentView.findViewById(R.id.h7u);
        tipsView.setArrowViewBackground(bgColor);
        tipsView.setTextViewBackground(bgColor);
        tipsView.setGuideTips("在这查看已下载的歌曲、视频、伴奏");
        updateTipsPosition();
    }

    public void updateTipsPosition() {
        // Distance from the screen's right edge to the arrow's right edge that puts the arrow's
        // centre under the hollow's centre. With hollowX 570, hollowWidth 180 and arrowWidth 30
        // this is 1080 - 570 - 90 - 15 = 405. The text then gets right margin 405 - 180 = 225, and
        // the arrow sits 180 in from the text's right edge.
        int arrowMargin = DisplayUtils.getScreenWidth(context) - hollowView.getHollowX() - hollowWidth / 2 - arrowWidth / 2;
        int tipsMargin = edgeMargin;
        tipsView.alignRight(arrowMargin - tipsMargin, tipsMargin);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (stateListener != null) {
            stateListener.onShown();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (stateListener != null) {
            stateListener.onDismissed();
        }
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    int layoutId() {
        return R.layout.af0;
    }

    public interface StateListener {
        void onShown();

        void onDismissed();
    }
}
