package com.zaltatro.common.web;

/** Sets the title of the web page that an account screen was opened from. */
public interface WebTitleCallback {
    void setWebTitle(String title);
}
