/*
 * Holds a single OneShotAdEntity on top of BannerBase through a getter and setter; the field stays
 * null until setTarget is called.
 */
package com.zaltatro.android.splash.oneshot.anim.crop;

import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerBase;

public class AnimTargetHolder extends BannerBase {

    private OneShotAdEntity target;

    public OneShotAdEntity getTarget() {
        return target;
    }

    public void setTarget(OneShotAdEntity target) {
        this.target = target;
    }
}
