/*
 * Receives an event together with the group it belongs to, both as text.
 */
package com.zaltatro.fanxing.allinone.bi.upload;

public interface EventCallback {
    void onEvent(String group, String event);
}
