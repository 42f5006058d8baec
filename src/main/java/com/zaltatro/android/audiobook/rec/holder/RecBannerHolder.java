/*
 * Base for banner rows. It finds the slide view, its frame and a rounded cover image. When the
 * host fragment implements FragmentHost, it registers itself so the host can start, stop and
 * destroy the slide show, and these lifecycle calls go straight to ImageLoopSlideView. It also
 * offers helpers that turn VIP feature beans or radio banner beans into BannerItem lists, and one
 * that rotates such a list in place.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.FragmentHost;
import com.zaltatro.android.audiobook.banner.LifecycleCallback;
import com.zaltatro.android.audiobook.banner2.AudioRadioBannerItem;
import com.zaltatro.android.audiobook.banner2.VipFeatureItem;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.protocal.AudioRadioBannerEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.common.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecBannerHolder extends AudioBookBaseViewHolder implements LifecycleCallback {

    protected List<BannerItem> items;
    protected Context context;


    protected View view;
    protected ImageLoopSlideView slideView;
    protected FrameLayout frame;
    protected RoundImageView coverImage;

    public RecBannerHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        this.context = fragment.getContext();
        this.view = itemView;
        slideView = view.findViewById(R.id.iwn);
        frame = view.findViewById(R.id.gg);
        frame.setBackgroundResource(R.color.a44);
        coverImage = view.findViewById(R.id.iwo);

        // Only FragmentHost hosts call startRunning, stopRunning and destroy. Under any other
        // fragment, the slide view gets no lifecycle calls through this holder.
        if (fragment instanceof FragmentHost) {
            ((FragmentHost) fragment).addBannerListener(this);
        }
    }

    @Override
    public void startRunning() {
        slideView.startRunning();
    }

    @Override
    public void stopRunning() {
        slideView.stopRunning();
    }

    @Override
    public void destroy() {
        slideView.destroy();
    }

    /**
     * 图片旋转：每次把最后一项移到最前，共 index 次
     */
    protected List<BannerItem> rotateItems(List<BannerItem> bannerItems, int index) {
        // Works in place and returns the same list. Example with [A, B, C]: index 1 gives [C, A,
        // B], index 2 gives [B, C, A], and index 3 gives the starting order again. An empty list
        // with an index above zero fails at get(-1).
        for (int i = 0; i < index; i++) {
            BannerItem lastItem = bannerItems.get(bannerItems.size() - 1);
            for (int j = bannerItems.size() - 2; j >= 0; j--) {
                bannerItems.set(j + 1, bannerItems.get(j));
            }
            bannerItems.set(0, lastItem);
        }

        return bannerItems;
    }

    protected List<BannerItem> toVipItems(List<AudioRecVipDataEntity.DataBean.FeatureBean> items, int categoryId) {
        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (!CollectionUtils.isNotEmpty(items)) return null;

        List<BannerItem> bannerItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            AudioRecVipDataEntity.DataBean.FeatureBean featureBean = items.get(i);
            // Writes the category id into each of the caller's beans before wrapping it, so the
            // input beans are changed.
            featureBean.setType(categoryId);
            VipFeatureItem item = new VipFeatureItem(featureBean, fragment);
            bannerItems.add(item);
        }

        return bannerItems;
    }

    protected List<BannerItem> toBannerItems(List<AudioRadioBannerEntity.DataBean.BannersBean> banners) {
        // Follows the same null-on-empty rule as the VIP conversion. Each bean is wrapped in one
        // AudioRadioBannerItem, in list order.
        if (!CollectionUtils.isNotEmpty(banners)) return null;

        List<BannerItem> bannerItems = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            AudioRadioBannerEntity.DataBean.BannersBean bannersBean = banners.get(i);
            AudioRadioBannerItem item = new AudioRadioBannerItem(bannersBean, fragment);
            bannerItems.add(item);
        }

        return bannerItems;
    }
}
