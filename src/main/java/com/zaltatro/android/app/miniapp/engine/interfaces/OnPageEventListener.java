package com.zaltatro.android.app.miniapp.engine.interfaces;

import org.json.JSONObject;

/** Handles a page call of a mini app (navigateTo, redirectTo, navigateBack...); true when it was handled. */
public interface OnPageEventListener {
    boolean onPageEvent(String event, JSONObject params, IJSCallback callback);
}
