// Stand-in for the loader of the live plug-in's media part, which is not part of this code base
// and is not installed (see com.zaltatro.fanxing.delegate.FanxingModule).
package com.zaltatro.fanxing.media.wrapper;

import com.zaltatro.fanxing.media.IFanxingMediaModule;

import rx.e_2;

/** Loads the live plug-in's media part; with the plug-in not installed, the load completes without a module, so no caller's action runs. */
public final class FanxingMediaWrapper {

    private FanxingMediaWrapper() {
    }

    public static e_2<IFanxingMediaModule> loadModule() {
        return e_2.a();
    }
}
