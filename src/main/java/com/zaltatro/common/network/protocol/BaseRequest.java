package com.zaltatro.common.network.protocol;

/** The base of the requests that NetworkManager sends; most name their address through getUrl. */
public abstract class BaseRequest extends AbstractNetRequest {
}
