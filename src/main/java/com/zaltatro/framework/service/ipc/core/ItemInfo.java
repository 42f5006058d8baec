package com.zaltatro.framework.service.ipc.core;

/**
 * The connector of the link between the fore and the support process that ServiceRouter hands
 * out (ServiceRouter.newConnector).
 */
public interface ItemInfo {
}
