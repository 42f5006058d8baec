package com.zaltatro.android.app.flexowebview;

/** A web page's host that can show a text input bar for the page. */
public interface InputBarWebCallback {
    /**
     * Shows the input bar: type of input, maxLength of text (0 for no limit), the placeholder, the
     * bar's mode and the colour of its send button (e.g. "#8846FF").
     */
    void showInputBar(int type, int maxLength, String placeHolder, int mode, String btnColor);
}
