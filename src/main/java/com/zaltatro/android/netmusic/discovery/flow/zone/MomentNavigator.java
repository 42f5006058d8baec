package com.zaltatro.android.netmusic.discovery.flow.zone;

import android.os.Bundle;

import com.zaltatro.android.netmusic.discovery.flow.zone.ui.FlowZoneFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Opens a moment of the flow zone that a web page or push names: its type, the moment (dynamic)
 * and the comment to show, on the flow zone page over the given page.
 */
public final class MomentNavigator {
    private MomentNavigator() {
    }

    public static void openMoment(AbsFrameworkFragment fragment, int typeId, int dynamicId, String commentId) {
        if (fragment == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("type_id", typeId);
        args.putInt("dynamic_id", dynamicId);
        args.putString("comment_id", commentId);
        fragment.startFragment(FlowZoneFragment.class, args);
    }
}
