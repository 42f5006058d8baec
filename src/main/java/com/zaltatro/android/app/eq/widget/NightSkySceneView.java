package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The 星空 scene ("night_sky") of the virtual-surround page. */
public class NightSkySceneView extends AbsVirSurroundSceneView {
    public NightSkySceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getSceneId() {
        return "night_sky";
    }
}
