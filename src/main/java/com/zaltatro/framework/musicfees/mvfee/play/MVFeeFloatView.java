package com.zaltatro.framework.musicfees.mvfee.play;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;

/**
 * MV付费浮层视图
 *
 */
public class MVFeeFloatView implements MvFeeView2 {
    private View feeRootView;
    private View contentView;
    private View progressView;
    private View errorView;
    private View subtitleView;
    private View noticeView;

    private View primaryButton;
    private View secondaryButton;
    private TextView subtitleText;
    private View subtitleContainer;
    private TextView actionText;

    /**
     * Last offset passed to onOffsetChanged, starting at 0; a repeat of the same value is ignored.
     */
    private int scrollOffset;
    private MVFeePlayDelegate.DismissCallback dismissCallback;
    /**
     * Buffers for getLocationInWindow, allocated once and reused on every click.
     */
    private int[] feeLocation;
    private int[] anchorLocation;

    public MVFeeFloatView(Context context) {
        // Inflated without a parent, so its layout params come from the addView call in attachTo.
        feeRootView = LayoutInflater.from(context).inflate(R.layout.att, null);
        contentView = feeRootView.findViewById(R.id.i6e);
        noticeView = feeRootView.findViewById(R.id.i6n);
        progressView = feeRootView.findViewById(R.id.i6g);
        errorView = feeRootView.findViewById(R.id.i7d);
        subtitleView = feeRootView.findViewById(R.id.i6j);
        primaryButton = feeRootView.findViewById(R.id.i6o);
        secondaryButton = feeRootView.findViewById(R.id.i6l);

        subtitleText = (TextView) feeRootView.findViewById(R.id.i6m);
        subtitleContainer = feeRootView.findViewById(R.id.i6a);
        actionText = (TextView) feeRootView.findViewById(R.id.i6i);

        // errorView starts hidden; showNoCopyrightView is the only method that shows it, and no
        // other state method hides it again.
        errorView.setVisibility(View.GONE);

        // 设置不透传点击事件
        feeRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        feeLocation = new int[2];
        anchorLocation = new int[2];
    }

    /**
     * 显示价格信息
     */
    @Override
    public void bindPriceInfo(View.OnClickListener clickListener, boolean btnTag, String priceValue, String originPriceValue) {
        actionText.setOnClickListener(clickListener);
        if (btnTag) {
            PriceFormatter.setTextOrEmpty(actionText, originPriceValue);
            subtitleContainer.setVisibility(View.GONE);
        } else {
            PriceFormatter.setTextOrEmpty(actionText, priceValue);
            if (TextUtils.isEmpty(originPriceValue)) {
                subtitleContainer.setVisibility(View.GONE);
            } else {
                subtitleContainer.setVisibility(View.VISIBLE);
                subtitleText.setText(originPriceValue);
            }
        }
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showLoading() {
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
    }

    @Override
    public void showNoCopyrightView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
    }

    @Override
    public void showBuyView(boolean overGradeCanListen) {
        progressView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(overGradeCanListen ? View.GONE : View.VISIBLE);
        noticeView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showSuccessView() {
        noticeView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorState() {
        // The error state removes the overlay instead of showing a panel, which also fires the
        // dismiss callback.
        hideView();
    }

    public void setDismissCallback(MVFeePlayDelegate.DismissCallback bindCallback) {
        this.dismissCallback = bindCallback;
    }

    @Override
    public void setContinueListener(View.OnClickListener listener) {
        if (primaryButton != null)
            primaryButton.setOnClickListener(listener);
    }

    @Override
    public void setBackListener(View.OnClickListener listener) {

    }

    @Override
    public void setPlayListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return feeRootView;
    }

    @Override
    public void attachTo(final MvFeeRequest request, ViewGroup group) {
        // The overlay is only added when it has no parent. A second attachTo reuses it and only
        // retags it, and an overlay still inside another parent is not moved.
        if (feeRootView.getParent() == null)
            group.addView(feeRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        feeRootView.setTag(request);
        // The host tip is hidden while the overlay covers it; hideView shows it again.
        setTipVisible(group, false);
        showLoading();
    }

    private void setTipVisible(View group, boolean visible) {

        View tipView = null;
        // Looks up the tip by one id, then by a second id; if neither exists, visibility is left
        // unchanged.
        tipView = group.findViewById(R.id.hfw);
        if (tipView == null)
            tipView = group.findViewById(R.id.i6y);

        if (tipView != null) {
            if (visible)
                tipView.setVisibility(View.VISIBLE);
            else
                tipView.setVisibility(View.GONE);
        }
    }

    private boolean isAttached() {
        return feeRootView != null && feeRootView.getParent() != null;
    }

    @Override
    public void onViewClick(int offset, View clickedView) {
        if (isAttached() && clickedView != null) {
            clickedView.getLocationInWindow(anchorLocation);
            feeRootView.getLocationInWindow(feeLocation);

            // y is the overlay's top minus the clicked view's top, minus offset. For example,
            // overlay at 400, clicked view at 300 and offset 20 give 80.
            int y = (feeLocation[1] - anchorLocation[1]) - offset;
            onOffsetChanged(y, clickedView);
        }
    }

    @Override
    public boolean isStale(MvFeeRequest request) {
        if (feeRootView == null || feeRootView.getTag() != request) {
            return true;
        }

        // Walks up the ancestors. The overlay counts as live only inside a ListView, RecyclerView
        // or StickyLayout, or inside any FrameLayout when isKmaProcess is true. A detached overlay
        // has a null parent, skips the loop and is stale.
        for (ViewParent p = feeRootView.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ListView
                    || p instanceof RecyclerView
                    || p instanceof StickyLayout
                    || (KGCommonApplication.isKmaProcess() && p instanceof FrameLayout)) {
                return false;
            }
        }

        return true;
    }

    private void onOffsetChanged(int offset, View clickedView) {
        // An equal offset means nothing moved, so the removal checks are skipped.
        if (scrollOffset == offset) {
            return;
        }

        scrollOffset = offset;
        // Removed when offset exceeds the clicked view's height, or when offset plus the overlay's
        // height is 10 or less. With a clicked height of 200 and an overlay height of 300: 250
        // removes it, -295 removes it (sum 5), and 80 keeps it.
        if (offset > clickedView.getHeight() || offset + feeRootView.getHeight() <= 10) {
            if (DebugLog.enabled) DebugLog.debug("AbstractMVFeePlayDelegate", "滑动移除");
            hideView(); // 滑动移除
        }
    }

    @Override
    public void hideView() {
        // Acts only while attached, so onDismiss fires once per attachment. Clearing the tag makes
        // isStale true for the removed request.
        if (feeRootView != null && feeRootView.getParent() != null) {
            feeRootView.setTag(null);
            ViewGroup viewGroup = (ViewGroup) feeRootView.getParent();
            setTipVisible(viewGroup, true);
            viewGroup.removeView(feeRootView);
            if (dismissCallback != null) dismissCallback.onDismiss();
        }
    }
}
