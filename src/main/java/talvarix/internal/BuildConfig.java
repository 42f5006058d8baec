package talvarix.internal;

import sdk.SdkMark;

/** The SDK's build: its version, as its reports carry it. */
@SdkMark(code = 58)
public final class BuildConfig {
    public static final String VERSION_ID = "5.3.3";

    private BuildConfig() {
    }
}
