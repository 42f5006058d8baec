// Stand-in for the loader of the live-streaming plug-in module, which is not part of this code base
// and is not installed: loading it yields no manager, as a failed load does.
package com.zaltatro.fanxing.delegate;

import rx.Observable;

/**
 * Loads the live plug-in and hands on its {@link IFanxingTargetWrapperManager}. The plug-in is not
 * installed, so each load emits null ("not installed"), which callers treat as a failed load.
 */
public final class FanxingModule {

    private FanxingModule() {
    }

    /** Emits the plug-in's manager once loaded: null, as the plug-in is not installed. */
    public static Observable<IFanxingTargetWrapperManager> getInstanceAsynchronous() {
        return Observable.just((IFanxingTargetWrapperManager) null);
    }
}
