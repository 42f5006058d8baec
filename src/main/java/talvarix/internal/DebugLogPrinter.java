package talvarix.internal;

import android.util.Log;

import sdk.SdkMark;

/** Prints LogUtil's lines to logcat while debug logging is on. */
@SdkMark(code = 58)
final class DebugLogPrinter extends LogPrinter2 {
    @Override
    void print(int level, String tag, String text) {
        Log.println(level, tag, text);
    }
}
