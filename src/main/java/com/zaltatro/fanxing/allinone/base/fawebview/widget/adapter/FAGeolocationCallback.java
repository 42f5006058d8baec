package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * Answer to a page's geolocation permission request, handed to FAWebChromeClient by either web engine.
 */
public interface FAGeolocationCallback {
}
