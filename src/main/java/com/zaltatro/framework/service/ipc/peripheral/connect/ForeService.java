package com.zaltatro.framework.service.ipc.peripheral.connect;

import com.zaltatro.framework.service.ipc.core.RemoteConnector;

/**
 * The fore process's end of the link: the service that the support process binds (ServiceRouter
 * names it to the support process, and to the fore process as its own).
 */
public class ForeService extends RemoteConnector.AdhesiveService {
}
