package com.zaltatro.framework.musicfees.mvfee.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.musicfees.mvfee.price.PriceFormatter;
import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;

public class DefaultMvFeeView implements MvFeeView2 {
    private View rootView;
    private View errorView;
    private View backView;
    private View loadingView;
    private View feeInfoView;
    private View buyView;
    private View hintView;
    private View toggleView;
    private View gotoVipButton;
    private View cancelButton;
    private View playButton;
    private TextView tipText;
    private View subtitleView;
    private TextView priceText;

    public DefaultMvFeeView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.att, null);
        errorView = rootView.findViewById(R.id.cn8);
        backView = rootView.findViewById(R.id.mq);
        ((TextView) rootView.findViewById(R.id.aa5)).setText("对不起，获取MV失败");
        loadingView = rootView.findViewById(R.id.i6e);
        feeInfoView = rootView.findViewById(R.id.i6n);
        buyView = rootView.findViewById(R.id.i6g);
        hintView = rootView.findViewById(R.id.i7d);
        toggleView = rootView.findViewById(R.id.i6j);
        gotoVipButton = rootView.findViewById(R.id.i6o);
        cancelButton = rootView.findViewById(R.id.i6d);
        playButton = rootView.findViewById(R.id.i6l);
        tipText = rootView.findViewById(R.id.i6m);
        subtitleView = rootView.findViewById(R.id.i6a);
        priceText = rootView.findViewById(R.id.i6i);
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        feeInfoView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void showSuccessView() {
        loadingView.setVisibility(View.GONE);
        feeInfoView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void showNoCopyrightView() {
        buyView.setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        feeInfoView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void showBuyView(boolean hideToggle) {
        loadingView.setVisibility(View.GONE);
        feeInfoView.setVisibility(View.GONE);
        buyView.setVisibility(View.VISIBLE);
        toggleView.setVisibility(hideToggle ? View.GONE : View.VISIBLE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void showErrorState() {
        loadingView.setVisibility(View.GONE);
        feeInfoView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    public void showRetryView() {
        loadingView.setVisibility(View.GONE);
        feeInfoView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindPriceInfo(View.OnClickListener onClickListener, boolean isAutoTipVip, String priceVal, String vipPriceVal) {
        priceText.setOnClickListener(onClickListener);
        if (isAutoTipVip) {
            PriceFormatter.setTextOrEmpty(priceText, vipPriceVal);
            subtitleView.setVisibility(View.GONE);
        } else {
            PriceFormatter.setTextOrEmpty(priceText, priceVal);
            if (TextUtils.isEmpty(vipPriceVal)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                tipText.setText(vipPriceVal);
            }
        }
    }

    @Override
    public void hideView() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void setContinueListener(View.OnClickListener listener) {
        if (gotoVipButton != null)
            gotoVipButton.setOnClickListener(listener);
    }

    @Override
    public void setBackListener(View.OnClickListener listener) {
        // Back and cancel share one listener, so both re-run the fee query in the default
        // delegate.
        backView.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void setPlayListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void attachTo(MvFeeRequest mvFeeRequest, ViewGroup container) {
        if (rootView.getParent() == null)
            container.addView(feeInfoView.getRootView(), -1, -1);
        rootView.setTag(mvFeeRequest);
        rootView.setVisibility(View.VISIBLE);
        showLoading();
    }

    @Override
    public boolean isStale(MvFeeRequest mvFeeRequest) {
        return rootView == null || rootView.getTag() != mvFeeRequest || rootView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onViewClick(int viewType, View view) {

    }
}
