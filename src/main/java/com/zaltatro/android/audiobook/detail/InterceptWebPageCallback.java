package com.zaltatro.android.audiobook.detail;

import android.content.Intent;
import android.graphics.Rect;

/**
 * A web page shown over another page to intercept it (a fee check before play): the web logic
 * hands it the page's close request and layout, and asks it for the intent that opened it.
 */
public interface InterceptWebPageCallback {

    /** The intent that opened the intercept, with the data the page shows. */
    Intent getInterceptIntent();

    /** The page asks to close; type says how, isError 1 when it closes on a failure. */
    void onClosePage(int type, int isError);

    /** The area the page draws in. */
    void onLayoutRect(Rect rect);

    /** The padding the page asks for. */
    void onPaddingRect(Rect rect);

    /** A call of the page failed with the error code. */
    void onCallError(int type, int errorCode);
}
