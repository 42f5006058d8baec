package com.zaltatro.common.web;

/** Told when the web page comes into view (onPageStart) and when it leaves it (onPageStop). */
public interface WebPageListener {
    void onPageStart();

    void onPageStop();
}
