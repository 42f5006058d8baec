/*
 * Gathers the parts of a circle list into one object: a banner, the circle list, WellChosenUnit
 * items and one boolean flag. Each setter returns this so calls chain, and any part left unset
 * reads back as null.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleBanner;
import com.zaltatro.android.musiccircle.widget.WellChosenUnit;

import java.util.ArrayList;
import java.util.List;

public class CircleListBuilder {

    private DynamicCircleBanner banner;
    private List<DynamicCircle> circles;
    private List<WellChosenUnit> items;
    /**
     * Starts false, so isFlag reports false unless setFlag(true) is called.
     */
    private boolean flag = false;

    /**
     * Accepts only an ArrayList, though getCircles hands it back typed as List.
     */
    public CircleListBuilder setCircles(ArrayList<DynamicCircle> circles) {
        this.circles = circles;
        return this;
    }

    public List<DynamicCircle> getCircles() {
        return circles;
    }

    public CircleListBuilder setItems(List<WellChosenUnit> items) {
        this.items = items;
        return this;
    }

    public List<WellChosenUnit> getItems() {
        return items;
    }

    public CircleListBuilder setBanner(DynamicCircleBanner banner) {
        this.banner = banner;
        return this;
    }

    public DynamicCircleBanner getBanner() {
        return banner;
    }

    public CircleListBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public boolean isFlag() {
        return flag;
    }
}
