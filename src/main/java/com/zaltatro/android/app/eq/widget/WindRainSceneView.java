package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The 风雨 scene ("windrainv2") of the virtual-surround page. */
public class WindRainSceneView extends AbsVirSurroundSceneView {
    public WindRainSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getSceneId() {
        return "windrainv2";
    }
}
