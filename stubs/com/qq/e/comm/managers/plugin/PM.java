/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm.managers.plugin;

import com.qq.e.comm.pi.POFactory;

/** The ad core's plug-in manager. */
public class PM {
    /** Null: no ad core is loaded. */
    public POFactory getPOFactory() {
        return null;
    }
}
