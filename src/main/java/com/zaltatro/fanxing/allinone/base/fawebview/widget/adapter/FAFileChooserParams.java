package com.zaltatro.fanxing.allinone.base.fawebview.widget.adapter;

/**
 * Parameters of a page's file chooser request, handed to FAWebChromeClient by either web engine.
 */
public interface FAFileChooserParams {
}
