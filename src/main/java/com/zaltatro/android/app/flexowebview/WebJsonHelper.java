package com.zaltatro.android.app.flexowebview;

/**
 * Command 125 of the web pages. No code of this version ties a body to it, so it answers as the
 * page's dispatcher default does ("").
 */
public class WebJsonHelper {

    public static String process(String json) {
        return "";
    }
}
