package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * Result of a page's alert, confirm or beforeunload dialog, handed to FAWebChromeClient by either web engine.
 */
public interface FAJsResult {
}
