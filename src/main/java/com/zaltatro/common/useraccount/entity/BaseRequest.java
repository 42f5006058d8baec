package com.zaltatro.common.useraccount.entity;

import com.zaltatro.common.network.protocol.AbstractNetRequest;

import org.json.JSONObject;

/**
 * A request to the user server whose body is a JSON object: the subclass fills jsonBody when the
 * body is asked for, with the client time (seconds) of the request inside its encrypted part.
 */
public abstract class BaseRequest extends AbstractNetRequest {

    protected final JSONObject jsonBody = new JSONObject();

    protected final long clientTime = System.currentTimeMillis() / 1000;
}
