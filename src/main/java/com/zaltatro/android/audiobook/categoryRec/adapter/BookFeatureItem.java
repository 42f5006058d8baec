/*
 * Wraps one feature banner bean as a list row with view type 7 and span 12, plus two dp values
 * that BannerHolder uses as the row's margins.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import com.zaltatro.android.audiobook.categoryRec.entity.BookFeatureBean;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class BookFeatureItem implements RadioItem {

    private BookFeatureBean feature;
    /**
     * BannerHolder applies itemWidth as the top margin and itemHeight as the bottom margin, so the
     * defaults give 28 dp on top and 0 dp below.
     */
    private float itemWidth = 28;
    private float itemHeight = 0;

    public BookFeatureBean getFeature() {
        return feature;
    }

    public void setFeature(BookFeatureBean feature) {
        this.feature = feature;
    }

    public void setSize(float width, float height) {
        itemWidth = width;
        itemHeight = height;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public int getSpanSize() {
        return 12;
    }
}
