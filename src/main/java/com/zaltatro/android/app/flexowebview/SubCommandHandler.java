package com.zaltatro.android.app.flexowebview;

/** Takes the web page's commands 730 to 745 (their JSON parameters) for a page that handles them. */
public interface SubCommandHandler {
    void onCommand730(String params);

    void onCommand731(String params);

    void onCommand732(String params);

    /** Returns the answer handed back to the page. */
    String onCommand744(String params);

    void onCommand745(String params);
}
