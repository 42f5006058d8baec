/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.adevent;

/** An event from the ad core: its type and its arguments. */
public class ADEvent {
    private final int type;
    private final Object[] paras;

    public ADEvent(int type, Object... paras) {
        this.type = type;
        this.paras = paras == null ? new Object[0] : paras;
    }

    public int getType() {
        return type;
    }

    public Object[] getParas() {
        return paras;
    }
}
