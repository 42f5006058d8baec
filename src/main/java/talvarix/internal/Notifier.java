package talvarix.internal;

import sdk.SdkMark;

/** A service the SDK starts once its remote-call factories are in place. */
@SdkMark(code = 58)
public interface Notifier {
    void start();
}
