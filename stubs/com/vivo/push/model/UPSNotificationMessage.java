/*
 * Stand-in for the vivo push SDK's notification message (com.vivo.push.model): the SDK is not
 * part of this build; the message carries the params the server attached to the notification.
 */
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

public class UPSNotificationMessage {
    private Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
