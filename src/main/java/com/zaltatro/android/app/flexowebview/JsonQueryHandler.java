package com.zaltatro.android.app.flexowebview;

/**
 * The web pages' queries (commands 776 and 840). No code of this version ties a body to them, so
 * they answer as the page's dispatcher default does ("").
 */
public class JsonQueryHandler {

    public String handleQuery(String json) {
        return "";
    }

    public String handleExtraQuery(String json) {
        return "";
    }
}
