/*
 * Registers the "common" IPC provider, lazily creating one ServiceLocator with double-checked
 * locking on this instance. No BinderProvider is offered, so getServiceInfo returns null.
 */
package com.zaltatro.common.ipc;

import com.zaltatro.framework.provider.FrameworkIpcProvider;
import com.zaltatro.framework.service.ipc.remote.BinderProvider;
import com.zaltatro.framework.service.ipc.remote.IpcService;
import com.zaltatro.framework.service.ipc.remote.ServiceLocator;

public class CommonIpcProvider implements FrameworkIpcProvider {

	private volatile IpcService ipcService;

	@Override
	public IpcService getIpcService() {
		if (ipcService == null) {
			synchronized (this) {
				if (ipcService == null) {
					ipcService = new ServiceLocator();
				}
			}
		}
		return ipcService;
	}

	@Override
	public String getName() {
		return "common";
	}

	@Override
	public BinderProvider getServiceInfo() {
		return null;
	}
}
