package com.zaltatro.framework.musicfees.mvfee.play;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.musicfees.mvfee.purchase.MvFeeRequest;

public interface MvFeeView2 {
    void attachTo(MvFeeRequest mvFeeRequest, ViewGroup container);

    boolean isStale(MvFeeRequest mvFeeRequest);

    void showLoading();

    void onViewClick(int viewType, View viewTag);

    void showNoCopyrightView();

    void showErrorState();

    void showRetryView();

    void showSuccessView();

    void showBuyView(boolean needShowBecomeVip);

    /**
     * 隐藏view
     */
    void hideView();

    /**
     * 设置继续播放
     */
    void setContinueListener(View.OnClickListener onClickListener);

    /**
     * 设置返回播放
     */
    void setBackListener(View.OnClickListener onClickListener);

    /**
     * "播放"点击效果
     */
    void setPlayListener(View.OnClickListener onClickListener);


    /**
     * DefaultMvFeeView uses the flag to choose which of the two price strings is shown.
     */
    void bindPriceInfo(View.OnClickListener onPayLoading, boolean showVip, String vipPrice, String noVipPrice);

    View getView();
}
