package talvarix.internal;

import sdk.SdkMark;

/** The connection strategy a SharkManager.Builder may be given; none is set by default. */
@SdkMark(code = 58)
public interface Strategy {
}
