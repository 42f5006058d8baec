/*
 * Drives the fee and error states inside a layout the host page already contains, instead of
 * inflating its own. attachTo must run first: it finds every child view, tags the root with the
 * request and shows the loading state, and the other methods dereference those fields. The show
 * methods switch the sibling panels for each state, and isStale lets the owning delegate drop
 * results for a request that no longer owns this view.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.LoadingImageView;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;

/**
 * MV付费视图，复用页面中已有的布局
 */
public class MVFeeErrorView implements MvFeeView2 {
    private View rootView;
    private View contentView;
    private View errorView;
    private View noticeView;
    private View progressView;
    private View subtitleView;
    private TextView subtitleText;
    private View subtitleContainer;
    private TextView actionText;
    private MVFeeFragmentDelegate.FailureCallback failureCallback;
    private View emptyView;

    private View primaryButton;
    private View secondaryButton;
    private LoadingImageView loadingImage;
    private View retryButton;

    public MVFeeErrorView(MVFeeFragmentDelegate.FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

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
        // Only contentView holds the loading image here; errorView is left untouched, so attachTo
        // hides it separately after calling this.
        contentView.setVisibility(View.VISIBLE);

        progressView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showNoCopyrightView() {
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showBuyView(boolean overGradeCanListen) {
        progressView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(overGradeCanListen ? View.GONE : View.VISIBLE);
        contentView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showSuccessView() {
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        noticeView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorState() {
        contentView.setVisibility(View.GONE);
        noticeView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideView() {
        // Hides the root but keeps its tag, so from then on isStale reports true through the
        // visibility check.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setContinueListener(View.OnClickListener listener) {
        // findViewById returns null when the layout lacks this id, so this button is null-checked,
        // unlike the other buttons.
        if (primaryButton != null)
            primaryButton.setOnClickListener(listener);
    }

    @Override
    public void setBackListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    @Override
    public void setPlayListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void attachTo(MvFeeRequest request, ViewGroup group) {
        // The root, the empty view, the retry button and the message text are searched in the
        // whole group. The rest are searched under the root, so the group must contain the root
        // and those siblings.
        rootView = group.findViewById(R.id.i6c);
        emptyView = group.findViewById(R.id.cn8);
        retryButton = group.findViewById(R.id.mq);

        TextView textView = (TextView) group.findViewById(R.id.aa5);
        textView.setText("对不起，获取MV失败");

        noticeView = rootView.findViewById(R.id.i6n);
        progressView = rootView.findViewById(R.id.i6g);
        errorView = rootView.findViewById(R.id.i7d);
        subtitleView = rootView.findViewById(R.id.i6j);

        contentView = rootView.findViewById(R.id.i6e);
        loadingImage = (LoadingImageView) contentView.findViewById(com.zaltatro.common.R.id.loading_progress);
        loadingImage.setLoadingType(10);

        primaryButton = rootView.findViewById(R.id.i6o);
        secondaryButton = rootView.findViewById(R.id.i6l);

        subtitleText = (TextView) rootView.findViewById(R.id.i6m);
        subtitleContainer = rootView.findViewById(R.id.i6a);
        actionText = (TextView) rootView.findViewById(R.id.i6i);

        // isStale compares this tag by identity, so a later attach with another request makes the
        // earlier request stale.
        rootView.setTag(request);
        rootView.setVisibility(View.VISIBLE);

        showLoading();
        errorView.setVisibility(View.GONE);
    }

    @Override
    public boolean isStale(MvFeeRequest request) {
        // Stale when not attached yet, when bound to a different request object, or when hidden by
        // hideView.
        if (rootView == null || rootView.getTag() != request || rootView.getVisibility() != View.VISIBLE) {
            return true;
        }

        return false;
    }

    @Override
    public void onViewClick(int offset, View clickedView) {

    }
}
