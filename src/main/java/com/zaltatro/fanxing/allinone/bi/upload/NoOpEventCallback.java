/*
 * An EventCallback whose onEvent does nothing with either argument.
 */
package com.zaltatro.fanxing.allinone.bi.upload;

public class NoOpEventCallback implements EventCallback {
    @Override // com.zaltatro.fanxing.allinone.bi.upload.EventCallback
    public void onEvent(String group, String event) {
    }
}
