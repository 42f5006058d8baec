package com.zaltatro.android.app.flexowebview;

/** A helper of the web page logic that it keeps a field for; the logic calls none of its members. */
public class WebLogicHelper {
}
