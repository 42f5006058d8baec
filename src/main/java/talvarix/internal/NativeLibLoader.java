package talvarix.internal;

import android.content.Context;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Loads the SDK's native library by name and tells a callback how it went.
 */
@SdkMark(code = 58)
public class NativeLibLoader {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @SdkMark(code = 58)
    public interface LoadCallback {
        void onLoaded(String libName, boolean success);
    }

    public static boolean loadLibrary(Context context, String libName, LoadCallback callback) {
        boolean success = false;
        if (libName != null && libName.length() > 0) {
            try {
                System.loadLibrary(libName);
                success = true;
            } catch (Throwable t) {
                Logger.warn("NativeLibLoader", "load " + libName + " failed", t);
            }
        }
        if (callback != null) {
            callback.onLoaded(libName, success);
        }
        return success;
    }
}
