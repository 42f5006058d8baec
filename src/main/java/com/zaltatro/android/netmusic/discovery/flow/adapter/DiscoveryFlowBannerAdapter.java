/*
 * Feeds banner images to a view pager, at most eight banners. For two or three banners the virtual
 * count doubles so the pages can loop. instantiateItem folds the second copy's positions back onto
 * the real items, while it takes the image view for the raw position from imageViews. destroyItem
 * leaves views attached; instantiateItem detaches a view from any old parent before adding it, and
 * each page is 80% of the pager width.
 */
package com.zaltatro.android.netmusic.discovery.flow.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * @desc 发现-流- banner图
 */
public class DiscoveryFlowBannerAdapter extends PagerAdapter {

    /**
     * Static, so every instance shares it; it stays true until the first image load through the
     * else branch.
     */
    private static boolean firstBind = true;

    private Context context;
    private ImageView[] imageViews;
    private ArrayList<BannerData> items;

    @Override
    public int getCount() {
        // Caps the count at eight; a null list counts as zero.
        return items == null ? 0 : Math.min(items.size(), 8);
    }

    public int getVirtualCount() {
        // Two or three banners are doubled, so 3 gives 6; zero, one, or four to eight stay as they
        // are.
        return (getCount() < 4 && getCount() > 1) ? getCount() * 2 : getCount();
    }

    private boolean isLooping() {
        return getCount() != getVirtualCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (DebugLog.isDebug) DebugLog.log("DiscoveryFlowBannerAdapter", "destroyItem position:" + position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        if (DebugLog.isDebug) DebugLog.log("DiscoveryFlowBannerAdapter", "instantiateItem position:" + position);

        // 循环轮播时映射到实际元素位置
        int actualPosition = isLooping()
                ? position >= getCount() ? position - getCount() : position
                : position;

        // While looping with three banners, position 4 maps to item 1.
        final BannerData item = items.get(actualPosition);
        // imageViews is indexed by the raw position, so it needs one slot per virtual position; an
        // empty slot yields null instead of a page.
        final ImageView imgView = imageViews[position];

        if (imgView == null) {
            if (DebugLog.isDebug) DebugLog.log("DiscoveryFlowBannerAdapter", "ImageView item is Null, mImageView.length:" + imageViews.length + " position:" + position);
            return null;
        }

        // A view left attached from an earlier page is detached first, because destroyItem leaves
        // it in place and addView needs a view without a parent.
        if (imgView.getParent() != null) {
            if (DebugLog.isDebug) DebugLog.log("DiscoveryFlowBannerAdapter", "ImageView has parent.");
            container.removeView(imgView);
        }

        String url = DisplayUtils.resolveImageUrl(KGApplication.getContext(), item.getTitle());
        if (!firstBind && position == 0) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.c81)
                    .centerCrop()
                    .error(R.drawable.c81)
                    .into(imgView);
        } else {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.c81)
                    .centerCrop()
                    .error(R.drawable.c81)
                    .into(imgView);

            firstBind = false;
        }


        container.addView(imgView);
        return imgView;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.8 of the pager width, so part of the next page stays in view.
        return 0.8F;
    }

}
