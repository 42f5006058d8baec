package com.zaltatro.android.skin;

import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/** Gives a pull-to-refresh header the look of the current skin: the dark loading style on the night skin. */
public final class SkinRefreshHelper {

    private SkinRefreshHelper() {
    }

    public static void applySkin(PullToRefreshBase<?> refreshLayout) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setLoadingLayoutMode(SkinUtils.isNightSkin()
                ? PullToRefreshBase.AnimationStyle.XFRAME_DARK_COLOR : PullToRefreshBase.AnimationStyle.ROTATE);
    }
}
