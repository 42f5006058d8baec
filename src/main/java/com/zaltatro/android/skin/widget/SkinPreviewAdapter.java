package com.zaltatro.android.skin.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.KGImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page for each preview item (an image address or a drawable); page i shows the i-th of the
 * image views that the screen fills.
 */
public class SkinPreviewAdapter extends PagerAdapter {
    private final ArrayList<KGImageView> imageViews;
    private List<?> items = new ArrayList<>();

    public SkinPreviewAdapter(ArrayList<KGImageView> imageViews) {
        this.imageViews = imageViews;
    }

    public void setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        KGImageView view = imageViews.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
