package com.zaltatro.common.web;

/**
 * What every web page host gives its script bridges: loading a url or a "javascript:" call into
 * the page.
 */
public interface WebBaseBridge {
    void loadUrl(String url);
}
