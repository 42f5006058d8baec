/*
 * Builds each page of a cyclic banner pager from PromotionEntity data. A page view is inflated
 * only when none is recycled. The cyclic position is wrapped through getItem2, and the entity's
 * icon is loaded into the image with a placeholder.
 */
package com.zaltatro.android.app.fanxing.category.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.fanxing.allinone.base.image.RequestManager;
import com.zaltatro.fanxing.category.entity.PromotionEntity;

/**
 * 推广 Banner 的循环 Adapter
 */

public class PromotionBannerAdapter extends CyclicPagerAdapter<PromotionEntity> {

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.up, container, false);
        }

        ImageView imageView = convertView.findViewById(R.id.g13);
        PromotionEntity entity = getItem2(position);

        if (entity != null) {
            convertView.setTag(entity);
            // The tag holds the raw cyclic position, not the wrapped one. With 3 items, position 7
            // stores 7 while the entity shown is item 1.
            convertView.setTag(R.id.amt, position);
        }

        if (entity != null) {
            RequestManager.with(convertView.getContext())
                    .load(entity.icon)
                    .setPlaceholderResId(R.drawable.bri)
                    .into(imageView);
        }

        return convertView;
    }

}
