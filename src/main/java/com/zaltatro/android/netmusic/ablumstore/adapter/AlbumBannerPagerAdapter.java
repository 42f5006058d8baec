/*
 * Pager adapter for the album store's banner images. One page view per slot is inflated up front
 * and kept for reuse. When there are two or three banners, the slot count doubles, and each slot
 * past the real count shows the banner one full cycle earlier. Images load through Glide with a
 * placeholder.
 */
package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreBanner;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

/**
 * 专辑商店广告页适配器
 */
public class AlbumBannerPagerAdapter extends PagerAdapter {

    private List<AlbumStoreBanner.BannerItem> banners;
    private Context context;
    private LayoutInflater inflater;
    private ImageView[] imageViews;
    private View[] pageViews;
    private int placeholderRes;
    private Fragment fragment;

    /**
     * The fragment must already be attached, since its activity supplies the layout inflater and
     * every page is inflated here.
     */
    public AlbumBannerPagerAdapter(Fragment fragment, List<AlbumStoreBanner.BannerItem> banners) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.placeholderRes = R.drawable.c81;
        this.banners = banners;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Builds the cached views now; banners added to the list later get no slot, because the
        // arrays are never rebuilt.
        initViews();
    }

    private void initViews() {
        int itemSlotCount = getItemSlotCount();

        // Both arrays are indexed by pager position, so position i always reuses the same page
        // view and image view.
        imageViews = new ImageView[itemSlotCount];
        pageViews = new View[itemSlotCount];
        for (int i = 0; i < itemSlotCount; i++) {
            pageViews[i] = inflater.inflate(R.layout.a3s, null);
            imageViews[i] = (ImageView) pageViews[i].findViewById(R.id.b0v);
        }
    }

    public AlbumStoreBanner.BannerItem getBanner(int position) {
        return banners.get(position);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    /**
     * 当广告页数量为2或3时，按2倍数量展示
     */
    public int getItemSlotCount() {
        // A count of 1 or 4 and up is returned as is; 2 becomes 4 and 3 becomes 6.
        if (getCount() < 4 && getCount() > 1) {
            return getCount() * 2;
        } else {
            return getCount();
        }
    }

    /**
     * 是否处于轮播模式
     */
    private boolean isLooping() {
        // True exactly when getItemSlotCount doubled the count.
        return getCount() != getItemSlotCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pageViews, so the same view is reused when this position is
        // instantiated again.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Without banners there are no slots, and null is returned.
        if (pageViews.length == 0) {
            return null;
        }

        int bannerPos = position;
        // Maps a second-cycle position back to its banner: with 3 banners, position 4 shows banner
        // 1.
        if (isLooping() && position >= getCount()) {
            bannerPos = position - getCount();
        }

        AlbumStoreBanner.BannerItem banner = banners.get(bannerPos);
        View view = pageViews[position];
        ImageView imgView = imageViews[position];
        // A view that still has a parent is already in the pager, so it is neither reloaded nor
        // added twice.
        if (view != null && view.getParent() == null) {
            try {
                String imageUrl = DisplayUtils.getImageUrl(context, banner.imageUrl);
                com.bumptech.glide.Glide.with(fragment)
                        .load(imageUrl)
                        .placeholder(placeholderRes)
                        .into(imgView);
            } catch (OutOfMemoryError localOutOfMemoryError) {
            }

            // An OutOfMemoryError during the image request is caught, so the page is still added
            // and keeps its placeholder.
            container.addView(view);
        }
        return view;
    }
}
