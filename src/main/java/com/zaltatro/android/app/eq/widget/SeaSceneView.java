package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The 海边 scene ("sea") of the virtual-surround page. */
public class SeaSceneView extends AbsVirSurroundSceneView {
    public SeaSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getSceneId() {
        return "sea";
    }
}
