package com.zaltatro.framework.service.ipc.impl;

import com.zaltatro.framework.service.ipc.core.ItemInfo;

/** The connector that ServiceRouter.newConnector makes for the fore and the support process. */
public class DefaultConnector implements ItemInfo {
}
