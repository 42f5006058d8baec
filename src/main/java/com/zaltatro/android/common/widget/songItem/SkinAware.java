/*
 * Song-item form of the skinpro SkinAware contract, declaring updateSkin for views that recolor
 * themselves.
 */
package com.zaltatro.android.common.widget.songItem;

public interface SkinAware extends com.zaltatro.common.skinpro.widget.SkinAware {

    public void updateSkin();
}
