// Stand-in for the loader of the second live-streaming plug-in module, which is not part of this
// code base and is not installed: loading it yields no manager, as a failed load does.
package com.zaltatro.fanxing.delegate;

import rx.Observable;

/**
 * Loads the second live plug-in and hands on its {@link IFanxing2TargetWrapperManager}. The
 * plug-in is not installed, so each load emits null ("not installed"), which callers treat as a
 * failed load.
 */
public final class Fanxing2Module {

    private Fanxing2Module() {
    }

    /** Emits the plug-in's manager once loaded: null, as the plug-in is not installed. */
    public static Observable<IFanxing2TargetWrapperManager> getInstanceAsynchronous() {
        return Observable.just((IFanxing2TargetWrapperManager) null);
    }
}
