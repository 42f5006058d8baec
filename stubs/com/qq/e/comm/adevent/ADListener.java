/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.adevent;

public interface ADListener {
    void onADEvent(ADEvent event);
}
