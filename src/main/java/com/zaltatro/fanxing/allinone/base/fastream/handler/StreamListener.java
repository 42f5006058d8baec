/*
 * Callbacks keyed by stream index; StreamManager implements them by forwarding most of them to
 * that stream's controllers.
 */
package com.zaltatro.fanxing.allinone.base.fastream.handler;

public interface StreamListener {
    void sendCommand(int index, String key, String[] value);
    void onReady();
    int sendData(int index);
    void onStop(int index);
}
