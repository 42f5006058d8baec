// Stand-in for the launcher of the short-video plug-in, which is not part of this code base and
// is not installed: loading it yields no plug-in, so its pages do not open.
package com.zaltatro.shortvideo.play;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;

/**
 * Opens the short-video plug-in's pages (the page numbers its callers pass, e.g. 0 the player,
 * 8 a user's works). The plug-in is not installed, so loading completes without a plug-in and no
 * page opens.
 */
public final class SvPlayJumper {

    private static final String TAG = "SvPlayJumper";

    private SvPlayJumper() {
    }

    /** Starts loading the plug-in ahead of use; with no plug-in installed there is nothing to load. */
    public static void asyncInit() {
        DebugLog.d(TAG, "short-video plug-in not installed");
    }

    /** Completes without emitting, as the plug-in is not installed. */
    public static Observable<ISvPlayPluginApp> loadPlugin(boolean showLoading) {
        return Observable.empty();
    }

    public static void start(int page, AbsFrameworkFragment fragment, Bundle args) {
        start(page, fragment == null ? null : fragment.getContext(), args);
    }

    public static void start(int page, Context context, Bundle args) {
        DebugLog.d(TAG, "short-video page " + page + " not opened: plug-in not installed");
    }
}
