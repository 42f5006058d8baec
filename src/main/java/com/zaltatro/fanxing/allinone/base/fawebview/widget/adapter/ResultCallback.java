/*
 * Delivers one value asynchronously; OriginalChromeClient relays it to the platform ValueCallback.
 */
package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

public interface ResultCallback<T> {
    public void receiveValue(T value);
}
