package com.zaltatro.common.network.protocol;

/**
 * The base of the requests that NetworkManager sends; most name their address through getUrl. Each
 * is a RequestPackage, so that a NetConfig task can execute it too.
 */
public abstract class BaseRequest extends RequestPackage {
}
