/*
 * A compound title row: it inflates its layout into itself, keeps references to its child views,
 * and exposes them through getters, listener setters and visibility setters. The two tip texts are
 * alternatives: each string setter shows one of them and hides the other. Skin updates restyle
 * only the contribute view, setting its text color and a rounded tinted background.
 */
package com.zaltatro.android.userCenter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.widget.SelectPlaylistSourceView;

public class UserCenterInfoItemTitleView extends FrameLayout implements SkinAware {
    private TextView titleView;
    private View rootView;
    private TextView tipText;
    private TextView tipSecondText;

    private TextView rightTextView;
    private ViewGroup rightLayout;
    private View dividerView;
    private SelectPlaylistSourceView titleSelectView;
    private View titlePlaylistSearchView;
    private TextView cmtContributeView;

    private View extraView;

    public UserCenterInfoItemTitleView(Context context, AttributeSet attrs) {
        // Inflation from XML comes through here, with no default style attribute.
        this(context, attrs, 0);
    }

    public UserCenterInfoItemTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Passing this as the parent attaches the layout as children, so the returned root is this
        // view and the lookups below search it.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bgi, this);
        titleView = rootView.findViewById(com.tencent.talvarix.R.id.title);
        tipText = rootView.findViewById(R.id.jnz);
        tipSecondText = rootView.findViewById(R.id.jo0);
        rightTextView = rootView.findViewById(R.id.jo6);
        rightLayout = rootView.findViewById(R.id.jo5);
        dividerView = rootView.findViewById(R.id.i6_);
        titleSelectView = rootView.findViewById(R.id.jo2);
        titlePlaylistSearchView = rootView.findViewById(R.id.jo3);
        extraView = rootView.findViewById(R.id.jo4);
        cmtContributeView = rootView.findViewById(R.id.jo1);
        // Runs last because it styles the contribute view that was looked up above.
        updateSkin();
    }

    public void setTipNum(int num) {
        // Only sets the text; visibility is left to setTipVisible or the string setters.
        tipText.setText(String.valueOf(num));
    }

    public void setTipStr(String str) {
        // Shows the first tip text and hides the second, so only one tip is visible.
        PlayerUtils.hideViews(tipSecondText);
        PlayerUtils.showViews(tipText);

        tipText.setText(str);
    }

    public void setTipSecondStr(CharSequence txt) {
        // The reverse of setTipStr: the second tip becomes the visible one.
        PlayerUtils.showViews(tipSecondText);
        PlayerUtils.hideViews(tipText);

        tipSecondText.setText(txt);
    }

    public SelectPlaylistSourceView getTitleSelect() {
        return titleSelectView;
    }

    public View getTitlePlaylistSearch() {
        return titlePlaylistSearchView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ViewGroup getRightLayout() {
        return rightLayout;
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightLayoutVisible(boolean visible) {
        rightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTvCmtContributeClickListener(OnClickListener listener) {
        cmtContributeView.setOnClickListener(listener);
    }

    public void setCmtContributeVisible(boolean visible) {
        cmtContributeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTvCmtContributeText(final String text) {
        cmtContributeView.setText(text);
    }

    /**
     * Affects only the first tip text; the second keeps its current visibility.
     */
    public void setTipVisible(final boolean visible) {
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSkin() {
        // The text uses the common widget color at 80% alpha, and the background is filled with
        // the same color at 5% alpha with 25dp rounded corners.
        cmtContributeView.setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.COMMON_WIDGET, 0.8f));
        GradientDrawable drawable = DrawableUtils.createGradientDrawable(0, -1,
                -1, SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.05f));
        drawable.setCornerRadius(DisplayUtils.dp2px(25.0F));
        cmtContributeView.setBackground(drawable);
    }
}
