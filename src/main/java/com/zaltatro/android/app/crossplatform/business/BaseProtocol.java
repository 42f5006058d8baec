/*
 * Abstract base that stores the protocol name given at construction; isSupported passes that name
 * to Utils.isVersion20, and subclasses use the answer to choose between a V2 and a legacy package
 * format.
 */
package com.zaltatro.android.app.crossplatform.business;

import com.zaltatro.android.app.crossplatform.Utils;

/**
 * 基础协议类
 *
 */

abstract class BaseProtocol implements IProtocol {
    private final String protocolName;

    public boolean isSupported() {
        return Utils.isVersion20(this.getProtocolName());
    }

    protected BaseProtocol(String name) {
        protocolName = name;
    }

    public String getProtocolName() {
        return protocolName;
    }
}
