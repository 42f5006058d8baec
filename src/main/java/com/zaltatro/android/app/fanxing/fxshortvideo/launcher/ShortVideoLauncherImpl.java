package com.zaltatro.android.app.fanxing.fxshortvideo.launcher;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.fanxing.livelist.LiveListNavigator;

/**
 * Opens the works list in the short-video player through LiveListNavigator, marking the entrance
 * it was made for ("KEY_ENTRANCE_FROM") unless the bundle names one.
 */
public class ShortVideoLauncherImpl implements ShortVideoLauncher {
    private final int entranceFrom;

    public ShortVideoLauncherImpl(int entranceFrom) {
        this.entranceFrom = entranceFrom;
    }

    @Override
    public void launch(AbsFrameworkFragment fragment, Bundle bundle) {
        if (fragment == null || bundle == null) {
            return;
        }
        if (!bundle.containsKey("KEY_ENTRANCE_FROM")) {
            bundle.putInt("KEY_ENTRANCE_FROM", entranceFrom);
        }
        LiveListNavigator.openOpusList(fragment, bundle);
    }
}
