package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * Result of a page's prompt dialog, handed to FAWebChromeClient by either web engine.
 */
public interface FAJsPromptResult {
}
