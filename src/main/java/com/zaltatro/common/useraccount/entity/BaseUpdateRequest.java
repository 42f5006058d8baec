package com.zaltatro.common.useraccount.entity;

import com.zaltatro.common.network.protocol.AbstractNetRequest;

import java.util.Hashtable;

/**
 * A request to the account server that changes the account (binding, password, status): a POST
 * whose parameters the subclass puts into params from its constructor on, with the client time
 * (seconds) of the request.
 */
public class BaseUpdateRequest extends AbstractNetRequest {

    protected final long clientTime = System.currentTimeMillis() / 1000;

    public BaseUpdateRequest() {
        setParams(new Hashtable<String, Object>());
    }

    @Override
    public String getRequestType() {
        return "POST";
    }
}
