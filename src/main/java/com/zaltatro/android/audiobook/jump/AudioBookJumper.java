package com.zaltatro.android.audiobook.jump;

import android.os.Bundle;

import com.zaltatro.android.app.audiobookroute.AudioBookRouter;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

import org.json.JSONObject;

/**
 * Opens an audio book's album page that a web page or push names in its JSON, from the given page
 * or, without one, from the page in front.
 */
public final class AudioBookJumper {
    private AudioBookJumper() {
    }

    public static void openAlbumFromJson(AbsFrameworkFragment fragment, JSONObject json, Bundle bundle) {
        AbsFrameworkFragment from = fragment != null ? fragment : FragmentLauncher.getCurrentFragment();
        AudioBookRouter.openRadioDetailWithSourceAndBundle(from, json, false, bundle);
    }
}
