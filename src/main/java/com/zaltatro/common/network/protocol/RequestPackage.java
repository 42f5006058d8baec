package com.zaltatro.common.network.protocol;

/**
 * A request that its caller builds in place by overriding the parts it needs (URL, type, headers,
 * body); it is executed like any other request.
 */
public abstract class RequestPackage extends AbstractNetRequest {
}
