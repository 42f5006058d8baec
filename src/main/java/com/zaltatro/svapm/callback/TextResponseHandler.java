package com.zaltatro.svapm.callback;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Response handler of the svapm HTTP helpers that hands the body on as text: callers implement
 * onSuccess(int, Header[], String) and onFailure(int, Header[], String, Throwable).
 */
public abstract class TextResponseHandler extends TextHttpResponseHandler {
}
