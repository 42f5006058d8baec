package com.zaltatro.android.app.tabting.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** The scrolling frame of the launcher's icons: a skin change reaches the views inside it. */
public class LauncherScrollView extends ScrollView implements SkinAware {

    public LauncherScrollView(Context context) {
        super(context);
    }

    public LauncherScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSkin() {
        for (int i = 0; i < getChildCount(); i++) {
            SkinManager2.updateSkin(getChildAt(i));
        }
    }
}
