/*
 * Draws its own pull-to-refresh header, driven by the list's state callbacks: pull, release,
 * loading and reset, plus pull-to-end and release-to-end tips taken from an ad header.
 * adLoadingVisible decides whether the loading background appears and whether the release state
 * adds the ad tip. realHeader supplies that tip text. Views are looked up in onFinishInflate, and
 * every show method assumes they were found.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.fanxing.widget.ptr.custom.AdFrameLoadingLayout;

/**
 * 伪刷新Header，跟随列表的下拉状态更新显示
 */

public class KanHomeFakeLoadingHeader extends RelativeLayout {

    private CommonLoadingView loadingView;
    private TextView pullText;
    private TextView loadingText;
    private ImageView loadingBg;
    private boolean adLoadingVisible;
    private AdFrameLoadingLayout realHeader;

    public KanHomeFakeLoadingHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KanHomeFakeLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingBg = (ImageView) findViewById(R.id.fx_comm_loading_bg);
        loadingView = (CommonLoadingView) findViewById(R.id.fx_comm_iv_loading);
        pullText = (TextView) findViewById(R.id.fx_pull_to_refresh_text);
        loadingText = (TextView) findViewById(com.zaltatro.android.remix.R.id.hmu);
    }


    /**
     * The stored flag is also read later by showPullState and showReleaseState.
     */
    public void setAdLoadingVisible(boolean adLoadingVisible) {
        this.adLoadingVisible = adLoadingVisible;
        if (loadingText != null) {
            // 额外广告条可见时隐藏原loading背景
            loadingBg.setVisibility(adLoadingVisible ? GONE : VISIBLE);
        }
    }

    public void setRealHeader(AdFrameLoadingLayout realHeader) {
        this.realHeader = realHeader;
    }

    public void showPullState() {
        loadingView.setVisibility(GONE);
        // The background drawable is chosen from the current skin on every pull, so a skin change
        // shows up on the next pull.
        loadingBg.setImageResource(SkinUtils.useAltLoadingBg() ? com.zaltatro.android.remix.R.drawable.cdn : com.zaltatro.android.remix.R.drawable.cdm);
        // The background is shown only when no ad strip is enabled.
        if (!adLoadingVisible) {
            loadingBg.setVisibility(VISIBLE);
        }
        pullText.setText(com.zaltatro.android.remix.R.string.caa);
        pullText.setVisibility(VISIBLE);
        loadingText.setVisibility(GONE);
    }

    public void showLoadingState() {
        pullText.setVisibility(VISIBLE);
        pullText.setText(com.zaltatro.android.remix.R.string.cad);
        loadingView.setVisibility(VISIBLE);
        loadingBg.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    public void showReleaseState() {
        pullText.setVisibility(VISIBLE);
        pullText.setText(com.zaltatro.android.remix.R.string.caf);
        // The ad tip appears on release only when an ad strip is enabled and a real header is set.
        // The ad header's pull-to-end tip is formatted into a string resource.
        if (adLoadingVisible && realHeader != null) {
            loadingText.setText(getResources().getString(R.string.fx_pull_to_refresh_enter_activity, realHeader.getPullToEndTips()));
            loadingText.setVisibility(VISIBLE);
        }
    }

    /**
     * Reset state with all four widgets gone; the list calls this from onReset.
     */
    public void hideAll() {
        pullText.setVisibility(GONE);
        loadingBg.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    /**
     * Unlike showReleaseToEndTips, this has no null check on adHeader.
     */
    public void showPullToEndTips(AdFrameLoadingLayout adHeader) {
        pullText.setVisibility(VISIBLE);
        loadingText.setText(getResources().getString(R.string.fx_pull_to_refresh_enter_activity, adHeader.getPullToEndTips()));
        loadingText.setVisibility(VISIBLE);

    }

    public void showReleaseToEndTips(AdFrameLoadingLayout adHeader) {
        if (adHeader != null) {
            loadingText.setText(adHeader.getReleaseToEndTips());
            // INVISIBLE rather than GONE keeps the pull text's layout space while the release tip
            // shows.
            pullText.setVisibility(INVISIBLE);
        }
    }
}
