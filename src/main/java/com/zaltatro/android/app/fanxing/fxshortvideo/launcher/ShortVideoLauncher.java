package com.zaltatro.android.app.fanxing.fxshortvideo.launcher;

import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Opens the short-video player over a list of works from a page: the bundle carries the list
 * ("key.videos.list"), the tapped position ("key.position"), the page the list stands at
 * ("key.page.index") and where the tap came from ("key.from").
 */
public interface ShortVideoLauncher {
    void launch(AbsFrameworkFragment fragment, Bundle bundle);
}
