package com.zaltatro.android.app.flexowebview.entity;

/** Posted when a web page asks the pages behind it to bring their data up to date. */
public class FlexoEvent {
}
