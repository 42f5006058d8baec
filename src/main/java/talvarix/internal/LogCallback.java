package talvarix.internal;

import sdk.SdkMark;

/** Receives each log line of the SDK: its level (android.util.Log's), tag and text. */
@SdkMark(code = 58)
public interface LogCallback {
    void log(int level, String tag, String message);
}
