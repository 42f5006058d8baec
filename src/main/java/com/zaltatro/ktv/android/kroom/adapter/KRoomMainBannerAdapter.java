package com.zaltatro.ktv.android.kroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.ktv.android.kroom.entity.KRoomMainBanner;

import java.util.ArrayList;
import java.util.List;

/** The banners of the singing rooms' main page, one picture a page. */
public class KRoomMainBannerAdapter extends PagerAdapter {

    private final Fragment fragment;
    private final List<KRoomMainBanner> banners = new ArrayList<>();

    public KRoomMainBannerAdapter(Fragment fragment, List<KRoomMainBanner> banners) {
        this.fragment = fragment;
        setBanners(banners);
    }

    public void setBanners(List<KRoomMainBanner> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The banner at the position; null past the end. */
    public KRoomMainBanner getBanner(int position) {
        return position >= 0 && position < banners.size() ? banners.get(position) : null;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        KRoomMainBanner banner = getBanner(position);
        if (banner != null && fragment.getActivity() != null) {
            Glide.with(fragment).load(banner.image).into(image);
        }
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
