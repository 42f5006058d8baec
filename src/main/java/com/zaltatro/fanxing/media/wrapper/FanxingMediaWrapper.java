// Stand-in for the loader of the live plug-in's media part, which is not part of this code base
// and is not installed (see com.zaltatro.fanxing.delegate.FanxingModule).
package com.zaltatro.fanxing.media.wrapper;

import com.zaltatro.fanxing.media.IFanxingMediaModule;

import rx.Observable;

/** Loads the live plug-in's media part; with the plug-in not installed, the load completes without a module, so no caller's action runs. */
public final class FanxingMediaWrapper {

    /** The version of the loaded media part; 0, as none is installed. */
    public static int pluginVersion;

    private FanxingMediaWrapper() {
    }

    public static Observable<IFanxingMediaModule> loadModule() {
        return Observable.empty();
    }

    private static final FanxingMediaWrapper INSTANCE = new FanxingMediaWrapper();

    public static FanxingMediaWrapper getInstance() {
        return INSTANCE;
    }

    /** Runs the action with the media part once it is loaded: never here, as it isn't installed. */
    public void requestModule(rx.functions.Action1<? super IFanxingMediaModule> action) {
        loadModule().subscribe(action);
    }

    // The same under the names the live pages use.

    public void callModule(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    public void withModule(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    public void subscribeModule(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    public void execute(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    /** As requestModule; onError hears a failed load. */
    public void execute(rx.functions.Action1<? super IFanxingMediaModule> action, rx.functions.Action1<Throwable> onError) {
        loadModule().subscribe(action, onError);
    }

    public void fetch(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    public void subscribe(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }

    public void loadModule(rx.functions.Action1<? super IFanxingMediaModule> action) {
        requestModule(action);
    }
}
