package com.zaltatro.framework.service.ipc.core;

import android.content.Context;

/**
 * The connector of the link between the fore and the support process that ServiceRouter hands
 * out (ServiceRouter.newConnector).
 */
public interface ItemInfo {

    /** Links this process to the other one: binds the service that ServiceRouter names for it. */
    void connect(Context context);
}
