package com.zaltatro.android.app.flexowebview;

/** A callback that the web page logic keeps a field for; the logic calls none of its methods. */
public interface WebDelegateCallback {
}
