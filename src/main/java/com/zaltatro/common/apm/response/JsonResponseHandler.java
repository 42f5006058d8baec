package com.zaltatro.common.apm.response;

import com.zaltatro.common.apm.monitor.ApmResponseHandler;

/**
 * A response handler whose answer is a JSON text, handed to the parser through getJsonStr (null
 * without a body or after a failure).
 */
public abstract class JsonResponseHandler extends ApmResponseHandler<Object> {
    public String getJsonStr() {
        return downloadLayout;
    }
}
