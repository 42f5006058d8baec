package com.zaltatro.android.netmusic.discovery.flow.ui.subview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;

/** The feed's header row inside its list (the adapter's header entry): a slot the page fills. */
public class FlowContentPresenter implements BannerContract.ContentPresenter, AdProcessReleasable {
    private FrameLayout contentView;

    @Override
    public void attach(BannerContract.PlayFlowListener host, ListView listView, RequestManager glide) {
        contentView = new FrameLayout(listView.getContext());
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void updateSkin() {
        if (contentView != null) {
            contentView.invalidate();
        }
    }

    @Override
    public void release() {
        if (contentView != null) {
            contentView.removeAllViews();
        }
    }
}
