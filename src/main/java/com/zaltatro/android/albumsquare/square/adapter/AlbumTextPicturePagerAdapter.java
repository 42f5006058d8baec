/*
 * Pages through a list of image sources, creating a fresh center-cropped ImageView for each page
 * and loading it with Glide. One drawable serves as both placeholder and error image. Views are
 * never reused: destroyItem just removes the page from the pager.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;

import java.util.List;

/**
 * 图文详情 图片适配器
 */
public class AlbumTextPicturePagerAdapter extends PagerAdapter {

    /**
     * Held by reference; null yields an empty pager.
     */
    List<String> images;

    public AlbumTextPicturePagerAdapter(List<String> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Positions stay below images.size() because getCount returns that size, so the modulo
        // leaves the position unchanged and only page 0 loads at IMMEDIATE priority. With three
        // images, pages 1 and 2 load at NORMAL.
        if(position % images.size() == 0) {
            com.bumptech.glide.Glide.with(container.getContext())
                    .load(images.get(position % images.size()))
                    .placeholder(R.drawable.y)
                    .error(R.drawable.y)
                    .centerCrop()
                    .priority(com.bumptech.glide.Priority.IMMEDIATE)
                    .into(imageView);
        }else {
            com.bumptech.glide.Glide.with(container.getContext())
                    .load(images.get(position % images.size()))
                    .placeholder(R.drawable.y)
                    .error(R.drawable.y)
                    .centerCrop()
                    .priority(com.bumptech.glide.Priority.NORMAL)
                    .into(imageView);
        }

        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
